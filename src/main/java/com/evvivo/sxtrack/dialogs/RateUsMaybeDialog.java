/*
 * Asks for a one-to-five star rating and stores it once in Settings. Moving the stars shows a
 * matching text under them. OK records the first rating and persists it through
 * Settings.WriteRatingSetting, and for four or five stars it also offers to open the store listing
 * via GoToGoogle. Once Settings.Rating is set, OK just closes the dialog.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.WtsDialog;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

public class RateUsMaybeDialog extends WtsDialog {
	final Context context;
	final WtsDialog self = this;
	final Activity activity;
	final Nelly application;

	public RateUsMaybeDialog(final Context context, Activity activity, Nelly application, final boolean ShowCheckbox) {
		super(context);
		this.context = context;
		this.activity = activity;
		this.application = application;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rateusnow3);

		// The rating text stays hidden until the user first moves the stars.
		TextView(R.id.txtRating).setVisibility(View.GONE);
		if (!ShowCheckbox)
			TextView(R.id.txtNeverSayNeverAgain).setVisibility(View.GONE);

		final RatingBar ratingBar = (RatingBar) this.findViewById(R.id.starsRating);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// The float rating is truncated, so a half-star value such as 3.5 shows the text
				// for 3.
				int rate = (int) rating;

				final TextView textview = TextView(R.id.txtRating);
				textview.setVisibility(View.VISIBLE);

				if (rate == 1)
					textview.setText(R.string.Rating1);
				if (rate == 2)
					textview.setText(R.string.Rating2);
				if (rate == 3)
					textview.setText(R.string.Rating3);
				if (rate == 4)
					textview.setText(R.string.Rating4);
				if (rate == 5)
					textview.setText(R.string.Rating5);
			}
		});

		ImageButton(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.dismiss();
			}
		});

		ImageButton(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int rating = (int) ((RatingBar) RateUsMaybeDialog.this.findViewById(R.id.starsRating)).getRating();

				// -1 means no rating has been stored yet, and only then is the choice recorded. A
				// rating of zero shows a hint and keeps the dialog open.
				if (Settings.Rating == -1) {
					if (rating <= 0) {
						WtsGuiHelper.ShowToast(context.getString(R.string.ClickToRate), context);
						return;
					}

					Settings.Rating = rating;

					// Four or five stars open a yes/no prompt for the store that can't be
					// cancelled, while 1 to 3 stars set AskedForRating instead. Both branches then
					// persist the settings, and this dialog closes while the prompt stays up.
					if (Settings.Rating >= 4) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(R.string.DoYouWantToRateUsOnGoogle)
								.setCancelable(false)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										GoToGoogle();
										dialog.cancel();
									}
								})
								.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else
						Settings.AskedForRating = true;

					Settings.WriteRatingSetting(application);
				}
				self.dismiss();
			}
		});
	}

	/**
	 * Same store launch as in RateUsDialog: the market scheme first, then the web listing when no
	 * app handles it.
	 */
	public void GoToGoogle() {
		final String appPackageName = context.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			activity.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	@Override
	public void show() {
		super.show();
	}

	private void Render() {
	}
}
