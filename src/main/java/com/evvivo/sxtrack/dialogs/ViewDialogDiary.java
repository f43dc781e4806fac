/*
 * Shows one diary entry read-only in the view_screen_diary layout: its date, partner and note,
 * plus edit, close and image buttons. Edit and close dismiss the dialog and call the callback's
 * Close; opening the images leaves the dialog open.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.activity.EditActivity;
import com.evvivo.sxtrack.activity.ImageListActivity;
import com.evvivo.sxtrack.domain.DiaryM;
import com.evvivo.sxtrack.generic.WtsCalendar;
import com.evvivo.sxtrack.generic.WtsCallbackInterface;
import com.evvivo.sxtrack.generic.WtsDialog2;

public class ViewDialogDiary extends WtsDialog2 {

	final ViewDialogDiary _this = this;
	final Nelly _application;
	final DiaryM _diary;
	final Context _context;
	public WtsCalendar 	CalenderToUpdate;
	private WtsCallbackInterface callback;

	private boolean isSelf;
	private int images;


    public ViewDialogDiary(final Context context, final DiaryM diary, final Nelly application, Activity host, WtsCallbackInterface callback) {
		super(host, R.layout.view_screen_diary);

		_context = context;
		_application = application;
		_diary = diary;
		this.callback  = callback;

		isSelf = diary.PartnerId == 0;
	
		TextView(R.id.view_txtDate).setText(diary.Date.ToDate() + (Settings.Dev_ShowIds ? "    DiaryId: " + diary.Id : ""));

		// Only negative ids hide the partner row; a PartnerId of 0 still shows it, with whatever
		// name diary.Partner holds.
		if (diary.PartnerId < 0)
		{
			View(R.id.view_divPartner).setVisibility(View.GONE);
		}
		else
			TextView(R.id.view_txtPartner).setText(diary.Partner);

		TextView(R.id.view_txtNotes).setMovementMethod(new ScrollingMovementMethod());
		TextView(R.id.view_txtNotes).setText(diary.Note);

		// The id goes under the same "DATA" key the session dialog uses, with IsDiary set true to
		// tell the two apart.
		ImageButton(R.id.view_btnEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(_context, EditActivity.class);
				i.putExtra("DATA", diary.Id);
                i.putExtra("IsDiary", true);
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

		// Unlike edit and close, this neither dismisses the dialog nor calls the callback.
		ImageView(R.id.iwShowImages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(_context, ImageListActivity.class);
				i.putExtra("DiaryId", diary.Id);
				_context.startActivity(i);
			}
		});

		// Counts images stored against the diary id; the images row is shown only when at least
		// one exists.
		images = application.CountImagesDiary(diary.Id);
		if (images > 0) {
			LinearLayout(R.id.divImages).setVisibility(View.VISIBLE);
		}
	}
	
}
