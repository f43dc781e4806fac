/*
 * Shows a no-title dialog for editing an hours-and-minutes duration. The constructor inflates the
 * layout, sets the header and calls Render, which fills in the two fields and wires the buttons.
 * Pressing OK, or the keyboard's done action on the minutes field, parses both fields into the
 * duration object and hands it to the callback. Cancel just closes.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDialog;
import com.evvivo.sxtrack.generic.WtsDuration;

public class DurationDialog extends WtsDialog{
	
	final WtsDialog self= this;
	final Context context;
	DurationDialog_OkClicked callback;
	/**
	 * This is the same object the caller passed in. OK overwrites its Hours and Minutes in place,
	 * and cancel leaves it untouched.
	 */
	WtsDuration duration;
	
	
	public DurationDialog(Context context, String header, WtsDuration value, DurationDialog_OkClicked callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.duration = value;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.duration_dialog);
		
		TextView(R.id.duration_dialog_lblHeader).setText(header);
		Render();
		
	    // Keeps the soft keyboard open while the dialog shows, so the hour and minute fields can
	    // be typed into at once.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
	private void Render(){
		
		EditText txtHours = EditText(R.id.duration_dialog_txtHours);
		// A zero value leaves its field empty instead of showing 0. For example, 2 h 0 min fills
		// only the hours field.
		if (this.duration.Hours > 0)
			txtHours.setText("" + this.duration.Hours);
		
		EditText txtMinutes = EditText(R.id.duration_dialog_txtMinutes);
		if (this.duration.Minutes > 0)
			txtMinutes.setText("" + this.duration.Minutes);
		
		
		// "Done" on the keyboard acts like the OK button
		txtMinutes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    boolean handled = false;
			    // Any other editor action returns false, so the default handling still applies to
			    // it.
			    if (actionId == 6) {
				ImageButton(R.id.duration_dialog_btnEdit).callOnClick();
				handled = true;
			    }
			    return handled;
			}
		});

		
		ImageButton(R.id.duration_dialog_btnEdit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String sHours = EditText(R.id.duration_dialog_txtHours).getText().toString();
				String sMin = EditText(R.id.duration_dialog_txtMinutes).getText().toString();
				
				duration.Hours = Evvivo.ParseInt(sHours);
				duration.Minutes = Evvivo.ParseInt(sMin);
				
				// The callback receives the same, now changed, object before the dialog is
				// dismissed.
				callback.ValueSelected(duration);
				dismiss();
			}
			
		});
		
		ImageButton(R.id.duration_dialog_btnCancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
