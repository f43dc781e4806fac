/*
 * Displays one recorded session read-only, filling a fixed layout section by section in the
 * constructor. Each section hides itself when its session field is empty. The partner-specific
 * sections (options, positions, the Custom1 property and orgasm) also hide when the session has no
 * partner. Property labels come from the application model's PropertyList. The edit button opens
 * EditActivity for the session, and both buttons dismiss the dialog and then call the callback's
 * Close.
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
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.SexSessionM;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsCalendar;
import com.evvivo.sxtrack.generic.WtsCallbackInterface;
import com.evvivo.sxtrack.generic.WtsDialog2;

public class ImageDialog extends WtsDialog2 {
	
	final ImageDialog self= this;
	final Nelly application;
	final Context context;
	public WtsCalendar CalenderToUpdate;
	final SexSessionM session;
	private boolean isSelf;
	private WtsCallbackInterface callback;
	
	public ImageDialog(Context context, SexSessionM session, Nelly application, Activity activity, WtsCallbackInterface callback) {
		super(activity, R.layout.view_screen);
		this.context = context;
		this.application = application;
		this.session = session;
		this.callback = callback;
		// A PartnerId of 0 marks a session without a partner, and this flag hides four of the
		// sections below.
		this.isSelf = session.PartnerId == 0;

		
		TextView(R.id.view_txtPartner).setText(session.Partner);
		
		
		
		// When Settings.Dev_ShowIds is on, the session Id is appended to the date text.
		TextView(R.id.view_txtDate).setText(session.Date.ToDate() + (Settings.Dev_ShowIds ? "    SessionId: " + session.Id : ""));

		if (Evvivo.IsEmptyString(session.Categories))
			View(R.id.view_divCategory).setVisibility(View.GONE);
		else 
			TextView(R.id.view_txtCategory).setText(session.Categories);

		
		
		
		// Unlike the other sections, this one hides only when SubCategories equals the empty
		// string, rather than going through IsEmptyString.
		if ("".equals(session.SubCategories))
			View(R.id.view_divSubCategories).setVisibility(View.GONE);
		else{
			TextView(R.id.view_txtSubCategories).setText(session.SubCategories);
			TextView(R.id.view_txtSubCategories).setMovementMethod(new ScrollingMovementMethod());
		}
		
		
		
		
		if (Evvivo.IsEmptyString(session.Options) || isSelf)
			View(R.id.view_divOptions).setVisibility(View.GONE);
		else{
			// The section label comes from the model's "Option" entry rather than from a string
			// resource.
			DataList prop = application.model.PropertyList.get("Option");
			
			TextView(R.id.lblOptions).setText(prop.Name);
			
			TextView(R.id.view_txtOptions).setText(session.Options);
		}

		
		
		
		if (Evvivo.IsEmptyString(session.Positions) || isSelf)
			View(R.id.view_divPositions).setVisibility(View.GONE);
		else{
			TextView(R.id.view_txtPositions).setText(session.Positions);
		}

		
		

		// This entry is fetched before the checks, so "Custom1" is read even for sessions without
		// a partner. A disabled entry hides the section, and an enabled one supplies the label
		// text.
		DataList prop = application.model.PropertyList.get("Custom1");
		if (Evvivo.IsEmptyString(session.Hardness) || isSelf || !prop.Enabled)
			View(R.id.view_divHardness).setVisibility(View.GONE);
		else{
			TextView(R.id.lblHardness).setText(prop.Name);
			
			TextView(R.id.view_txtHardness).setText(session.Hardness);
		}

		
		
		
		if (Evvivo.IsEmptyString(session.Orgasm) || isSelf)
			View(R.id.view_divOrgasm).setVisibility(View.GONE);
		else{
			TextView(R.id.lblOrg).setText(context.getString(R.string.orgsm));
			
			TextView(R.id.view_txtOrgasm).setText(session.Orgasm);
		}

		
		if (Evvivo.IsEmptyString(session.Notes))
			View(R.id.view_divNotes).setVisibility(View.GONE);
		else{
			TextView(R.id.view_txtNotes).setMovementMethod(new ScrollingMovementMethod());
			TextView(R.id.view_txtNotes).setText(session.Notes);
		}
		
		
		
		// Stars
		if (session.Score <= 0){
			View(R.id.view_divScore).setVisibility(View.GONE);
		}
		else{
			LinearLayout panel_stars = LinearLayout(R.id.view_divStars);
			
			// Adds one star image per score point. For example, a Score of 3 gives three stars,
			// each with 4 px of right padding.
			for (int i=0;  i<session.Score;  i++){
				ImageView iv = new ImageView(context);
			    iv.setPadding(0, 0, 4, 0);
				iv.setImageResource(R.drawable.star_filly50);
			    
				panel_stars.addView(iv);
			}
		}
		
		

		ImageButton(R.id.view_btnEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		        Intent intent = new Intent(context, EditActivity.class);
		        // EditActivity receives the session Id under the extra key "DATA".
		        intent.putExtra("DATA", session.Id);
		        context.startActivity(intent);
		        dismiss();
		        // On both buttons Close runs after dismiss, so the caller is notified once the
		        // dialog has gone.
		        callback.Close();
			}
		});
		
		
		
		ImageButton(R.id.view_btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				callback.Close();
			}
		});
	}
}
