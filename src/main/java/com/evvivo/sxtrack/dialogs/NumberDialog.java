/*
 * Asks for a whole number in a no-title dialog, optionally limited by a min and a max. show(int)
 * or ShowDialogAndKeyboard fills in a default, which is also passed to the parser. OK parses the
 * text; a value outside the limits triggers an alert and leaves the dialog open. An accepted value
 * hides the keyboard, calls the OK callback, then the closed callback, then dismisses. Cancel
 * skips the OK callback.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDialog;

public class NumberDialog extends WtsDialog {
	
	final WtsDialog self= this;
	final Context context;
	NumberDialog_OkClicked callback;
	/**
	 * Either limit may be null to leave that side open. Both limits are inclusive.
	 */
	private Integer min, max;
	WtsAlert wtsAlert= null;
	/**
	 * Stays 0 until show(int) sets it.
	 */
	private int defaultValue;
	DialogClosed Callback_Closed;
	
	
	
	
	
	public NumberDialog(Context context, String header, Integer min, Integer max, NumberDialog_OkClicked callback){
		this(context, header, min, max, callback, null);
		
	}
	
	
	
	
	public NumberDialog(Context context, String header, Integer min, Integer max, NumberDialog_OkClicked callback, DialogClosed callback_Closed) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.Callback_Closed = callback_Closed;
		this.min = min;
		this.max = max;
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.number_dialog);
		
		Render();
	}
	
	
	
	
	public void ShowKeyboard(boolean isShown){
		EditText edittext = EditText(R.id.text_dialog_txt);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (isShown){
			edittext.requestFocus();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		
		else{
			edittext.clearFocus();
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}
	
	
	
	
	public void show(int defaultValue) {
		
		this.defaultValue = defaultValue;
		EditText(R.id.text_dialog_txt).setText("" + defaultValue);
		super.show();
	}

	
	
	
	
	
	public void ShowDialogAndKeyboard(int value){
		show(value);
		ShowKeyboard(true);
	}
	
	
	
	
	private void Render(){
		
		ImageButton(R.id.text_dialog_btnEdit);
		
		
		ImageButton(R.id.text_dialog_btnEdit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sValue = EditText(R.id.text_dialog_txt).getText().toString();
				// defaultValue, the number last shown, is passed as ParseInt's second argument.
				int nValue = Evvivo.ParseInt(sValue, defaultValue);
				
				
				// Example: with min 1 and max 10, an entry of 0 shows the minimum message with 1
				// and returns, leaving the dialog and keyboard up. An entry of 10 passes both
				// checks.
				if (min != null && nValue < min){
					WtsAlert.Show(context.getString(R.string.minValueIs) + " " + String.valueOf(min), context);
					return;
				}
				
				if (max != null && nValue > max){
					WtsAlert.Show(context.getString(R.string.maxValueIs) + " " + String.valueOf(max), context);
					return;
				}
					
				// The keyboard is hidden only after the value is accepted, so a rejected entry can
				// be corrected straight away.
				ShowKeyboard(false);
				
				if (callback != null)
					callback.OkClicked(nValue);
				
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();
				
				dismiss();
			}
		});
		
		
		
		
		ImageButton(R.id.text_dialog_btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowKeyboard(false);
				
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();
				
				dismiss();
			}
		});
	}
}
