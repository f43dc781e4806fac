/*
 * Shows a rating prompt in which OK closes the dialog and opens the app's store listing through
 * GoToGoogle, while Cancel only closes it. The four-argument constructor uses a layout with plain
 * buttons. The five-argument one uses a layout with image buttons plus a tappable link line that
 * opens the listing without closing the dialog.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.domain.ShopItem;
import com.evvivo.sxtrack.generic.WtsDialog;

public class RateUsDialog extends WtsDialog {
	final Context context;
	final WtsDialog self = this;
	final Activity activity;
	ShopItem item;

	public RateUsDialog(final Context context, String title, String text, Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rateusnow2);

        TextView(R.id.lblHeader).setText(title);
        TextView(R.id.txtOne).setText(text);

		Button(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.dismiss();
				GoToGoogle();
			}
		});
		
		Button(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.dismiss();				
			}
		});
	}
	
	public RateUsDialog(final Context context, String title, String text, String linkText, Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rateusnow);

        TextView(R.id.lblHeader).setText(title);
        TextView(R.id.txtOne).setText(text);
        TextView(R.id.txtLink).setText(linkText);
        
        // Sets the link size to 18 scaled pixels, so it follows the user's font scale.
        TextView(R.id.txtLink).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        TextView(R.id.txtLink).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GoToGoogle();
			}
		});
        ImageButton(R.id.btnOk).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				self.dismiss();
				GoToGoogle();				
			}
		});
        
		ImageButton(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.dismiss();
			}
		});
	}

	/**
	 * Builds a market-scheme view intent for this app's package. NO_HISTORY keeps the store screen
	 * out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT open it in its own task. If no
	 * app handles that scheme, the same listing opens as a web page instead, with no further
	 * fallback.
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
