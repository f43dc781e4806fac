/*
 * Edits a WtsString through a text dialog that uses the string's current Value as the field's
 * hint. The public constructors inflate the layout and call Render. The ShowDialogAndKeyboard
 * variants pick the string and an optional TextView to mirror into, then show the dialog and raise
 * the keyboard. OK writes the field text into the WtsString, copies it to the TextView, and calls
 * the OK callback and then the closed callback before dismissing. Cancel hides the keyboard, calls
 * only the closed callback and dismisses.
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
import com.evvivo.sxtrack.generic.WtsString;

public class LetterDialog extends WtsDialog {
	
	protected final WtsDialog self= this;
	protected final Context context;
	protected TextDialog_OkClicked callback;
	protected DialogClosed Callback_Closed;
	protected WtsString wstring;
	public TextView textView;
	
	
	
	/**
	 * For subclasses: stores only the context, without setting a content view or wiring the
	 * buttons.
	 */
	protected LetterDialog(Context context) {
		super(context);
		this.context = context;
	}


	
	public LetterDialog(Context context, String header, WtsString wstring, TextDialog_OkClicked callback) {
		this(context, header, wstring, callback, null);
	}
	
	
	
	public LetterDialog(Context context, DialogClosed callback) {
		// wstring starts null here. A string must therefore be supplied through
		// ShowDialogAndKeyboard(header, wstring, textView) before show, because show reads
		// wstring.Value.
		this(context, null, null, null, callback);
	}
	
	
	
	public LetterDialog(Context context, String header, WtsString wstring, TextDialog_OkClicked callback, DialogClosed callback_Closed) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.Callback_Closed = callback_Closed;
		this.wstring = wstring;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.letter_dialog);
		
		TextView(R.id.letter_dialog_lblHeader).setText(header);
		Render();
	}
	
	
	
	
	
	public void ShowKeyboard(boolean isShown){
		EditText edittext = EditText(R.id.letter_dialog_txt);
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
	
	
	
	
	
	/**
	 * Help for customizing the dialog
	 * @param header
	 * @param wstring
	 * @param textView
	 */
	public void ShowDialogAndKeyboard(String header, WtsString wstring, TextView textView){
		
		TextView(R.id.letter_dialog_lblHeader).setText(header);
		this.wstring = wstring;
		
		this.textView = textView;
		
		
		EditText(R.id.letter_dialog_txt).setHint(wstring.Value);
		
		show();
		ShowKeyboard(true);
	}
	
	
	@Override
	public void show(){
		// The hint is refreshed on every show, so it reflects the latest Value.
		EditText(R.id.letter_dialog_txt).setHint(wstring.Value);
		super.show();
	}
	
	
	
	public void ShowDialogAndKeyboard(TextView textView){
		this.textView = textView;
		
		// Clearing the field leaves only the hint visible. Pressing OK without typing then stores
		// an empty string, not the hinted value.
		EditText(R.id.letter_dialog_txt).setText("");
		EditText(R.id.letter_dialog_txt).setHint(wstring.Value);
		
		show();
		ShowKeyboard(true);
	}
	
	
	
	
	protected void Render(){
		
		ImageButton(R.id.letter_dialog_btnEdit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowKeyboard(false);
				// The WtsString is changed in place, so any holder of the same object sees the new
				// Value even without a callback.
				wstring.Value = EditText(R.id.letter_dialog_txt).getText().toString();
				
				if (textView != null)
					textView.setText(wstring.Value);
				
				if (callback != null)
					callback.OkClicked(wstring);
				
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();
				
				dismiss();
			}
		});
		
		
		
		
		ImageButton(R.id.letter_dialog_btnCancel).setOnClickListener(new View.OnClickListener() {
			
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
