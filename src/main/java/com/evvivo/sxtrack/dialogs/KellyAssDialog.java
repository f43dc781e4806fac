/*
 * Shows a no-title dialog with a password field and OK and cancel buttons, reporting the choice
 * through two DialogClosed callbacks before dismissing. ShowKeyboard either focuses the password
 * field and forces the soft keyboard open, or clears focus and hides the keyboard. The typed text
 * is not read in this class.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDialog;

public class KellyAssDialog extends WtsDialog {
	
	final WtsDialog self= this;
	final Context context;
	/**
	 * ok_callback is called without a null check, so it has to be supplied. cancel_callback may be
	 * null.
	 */
	DialogClosed ok_callback, cancel_callback;
	public TextView textView;
	
	
	public KellyAssDialog(Context context, DialogClosed ok_callback, DialogClosed cancel_callback) {
		super(context);
		this.context = context;
		this.ok_callback = ok_callback;
		this.cancel_callback = cancel_callback;
		
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kelly_ass_dialog);
		
		Render();
	}
	
	
	
	
	public void ShowKeyboard(boolean isShown){
		EditText edittext = EditText(R.id.txtPassword);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (isShown){
			edittext.requestFocus();
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the false
			// branch does through the field's window token.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		
		else{
			edittext.clearFocus();
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}
	
	
	
	
	private void Render(){
		
		Button(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ok_callback.OnClosed();
				
				dismiss();
			}
		});
		
		
		
		
		Button(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cancel_callback != null)
					cancel_callback.OnClosed();
				
				dismiss();
			}
		});
	}
}
