/*
 * Shows one stored session read-only in the view_screen dialog layout, filling each section from
 * the SexSessionM fields and hiding any section whose value is empty. The options, positions,
 * hardness and orgasm sections are also hidden when the session's PartnerId is 0, and hardness
 * further depends on the Custom1 property being enabled. The edit and image buttons start another
 * activity with the session id, then dismiss the dialog and call the callback's Close, as the
 * cancel button does.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.activity.EditActivity;
import com.evvivo.sxtrack.activity.ImageListActivity;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.SexSessionM;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsCalendar;
import com.evvivo.sxtrack.generic.WtsCallbackInterface;
import com.evvivo.sxtrack.generic.WtsDialog2;

public class ViewDialog2 extends WtsDialog2 {

	final ViewDialog2 _this = this;
	final Nelly _application;
	final SexSessionM _session;
	final Context _context;
	public WtsCalendar 	CalenderToUpdate;
	private WtsCallbackInterface callback;
	/**
	 * Read by the edit and image click handlers when they fire, so a later change to this public
	 * field still takes effect.
	 */
	public boolean NoImageNoDelete;

	private boolean isSelf;
	private int images;


	public ViewDialog2(final Context context, final SexSessionM session, final Nelly application, Activity host, boolean noImageNoDelete, WtsCallbackInterface callback)
	{
		super(host, R.layout.view_screen);

		_context = context;
		_application = application;
		_session = session;
		this.callback  = callback;
		this.NoImageNoDelete = noImageNoDelete;

		// A PartnerId of 0 marks a session without a partner; the partner-only sections below test
		// this flag.
		isSelf = session.PartnerId == 0;
	
		TextView(R.id.view_txtPartner).setText(session.Partner);

		// With Settings.Dev_ShowIds on, the session id is appended after four spaces, e.g. the
		// date followed by "    SessionId: 12".
		TextView(R.id.view_txtDate).setText(session.Date.ToDate() + (Settings.Dev_ShowIds ? "    SessionId: " + session.Id : ""));

		if (Evvivo.IsEmptyString(session.Categories)) {
			View(R.id.view_divCategory).setVisibility(View.GONE);
		} else {
			TextView(R.id.view_txtCategory).setText(session.Categories);
		}

		if (Evvivo.IsEmptyString(session.SubCategories)) {
			View(R.id.view_divSubCategories).setVisibility(View.GONE);
		} else {
			TextView(R.id.view_txtSubCategories).setText(session.SubCategories);
			TextView(R.id.view_txtSubCategories).setMovementMethod(new ScrollingMovementMethod());
		}

		if (Evvivo.IsEmptyString(session.Options) || isSelf) {
			View(R.id.view_divOptions).setVisibility(View.GONE);
		} else {
			// The section label comes from the configurable name of the "Option" property rather
			// than a fixed string.
			DataList p = application.model.PropertyList.get("Option");

			TextView(R.id.lblOptions).setText(p.Name);
			TextView(R.id.view_txtOptions).setText(session.Options);
		}

		if (Evvivo.IsEmptyString(session.Positions) || isSelf) {
			View(R.id.view_divPositions).setVisibility(View.GONE);
		} else {
			TextView(R.id.view_txtPositions).setText(session.Positions);
		}

		// Looked up before the test because the property's Enabled flag is part of the hide
		// condition; its Name is also used as the label.
		DataList p = application.model.PropertyList.get("Custom1");

		if (Evvivo.IsEmptyString(session.Hardness) || isSelf || p.Enabled == false) {
			View(R.id.view_divHardness).setVisibility(View.GONE);
		} else {

			TextView(R.id.lblHardness).setText(p.Name);
			TextView(R.id.view_txtHardness).setText(session.Hardness);
		}

		if (Evvivo.IsEmptyString(session.Orgasm) || isSelf) {
			View(R.id.view_divOrgasm).setVisibility(View.GONE);
		} else {
			TextView(R.id.lblOrg).setText(context.getString(R.string.orgsm));
			TextView(R.id.view_txtOrgasm).setText(session.Orgasm);
		}

		if (Evvivo.IsEmptyString(session.Notes)) {
			View(R.id.view_divNotes).setVisibility(View.GONE);
		} else {
			TextView(R.id.view_txtNotes).setMovementMethod(new ScrollingMovementMethod());
			TextView(R.id.view_txtNotes).setText(session.Notes);
		}

		// A score of 0 or less hides the row; otherwise one star image is added per point, so a
		// score of 3 yields three ImageViews, each with 4 pixels of right padding as spacing.
		if (session.Score <= 0) {
			View(R.id.view_divScore).setVisibility(View.GONE);
		} else {
			LinearLayout v = LinearLayout(R.id.view_divStars);

			for (int i = 0; i < session.Score; i++) {
				ImageView star = new ImageView(_context);

				star.setPadding(0, 0, 4, 0);
				star.setImageResource(R.drawable.star_filly50);

				v.addView(star);
			}

		}

		ImageButton(R.id.view_btnEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(_context, EditActivity.class);
				i.putExtra("DATA", session.Id);
				// The flag is only added when set, so otherwise the receiver finds it absent
				// rather than false.
				if (NoImageNoDelete)
					i.putExtra("NoImageNoDelete", true);
				_context.startActivity(i);
				dismiss();
				callback.Close();
			}
		});

		ImageButton(R.id.view_btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.Close();
			}
		});

		ImageView(R.id.iwShowImages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(_context, ImageListActivity.class);
				i.putExtra("SessionId", session.Id);
				
				// Set before the image list is opened so the main gallery reloads its image ids
				// afterwards.
				if (NoImageNoDelete)
					application.model.imageIds_needRefresh_onMainGallery = true; // forces a refresh of the main gallery

				_context.startActivity(i);
				dismiss();
				callback.Close();
			}
		});

		// The images row is only ever made visible here, never hidden, so its starting visibility
		// comes from the layout.
		images = application.CountImages(session.Id);
		if (images > 0) {
			LinearLayout(R.id.divImages).setVisibility(View.VISIBLE);
		}
	}
	
}
