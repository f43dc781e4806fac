/*
 * Edits one text value held in a WtsString. show() loads wstring.Value into the field each time
 * the dialog opens. Done writes the field back into that same WtsString, copies it into an
 * optional target TextView, then runs the OK and close callbacks before dismissing; Cancel leaves
 * the value untouched. The shorter constructors all delegate to the five-argument one. The
 * ShowDialogAndKeyboard overloads let one instance be reused with a new header, WtsString or
 * target view. A WtsString must be set before show, because show reads its Value.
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

public class TextDialog extends WtsDialog
{
	final TextDialog self = this;
	final Context _context;

	public TextDialog_OkClicked	callback;
	WtsString					wstring;
	DialogClosed				Callback_Closed;
	/**
	 * Optional view that Done updates with the confirmed text; it is set by the
	 * ShowDialogAndKeyboard overloads or directly by callers.
	 */
	public TextView				textView;

   public TextDialog(Context context, DialogClosed onClosed)
   {
      this(context, null, null, null, onClosed);
   }

	public TextDialog(Context context, String headerText, WtsString wstring, TextDialog_OkClicked callback)
	{
		this(context, headerText, wstring, callback, null);
	}
	
	public TextDialog(Context context, DialogClosed onClosed, TextDialog_OkClicked callback)
	{
		this(context, null, null, callback, onClosed);
	}
	
	/**
	 * MASTER Constructor with DialogClosed callback
	 */
	public TextDialog(Context context, String headerText, WtsString wstring, TextDialog_OkClicked callback, DialogClosed onClosed)
	{
		super(context);
		
		_context = context;

		this.callback = callback;
		Callback_Closed = onClosed;
		this.wstring = wstring;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		SetGravityTop(50);
		
		this.setContentView(R.layout.text_dialog);

		TextView(R.id.text_dialog_lblHeader).setText(headerText);

	    Render();
	}

   /**
    * setLines fixes the field height and setMaxLines caps growth at the same count. For one line,
    * setSingleLine also stops wrapping and turns Enter into an editor action instead of a newline.
    */
   public void SetLines(final int numOfLines)
   {
      final EditText txtEdit = EditText(R.id.text_dialog_txt);

      txtEdit.setLines(numOfLines);
      txtEdit.setMaxLines(numOfLines);

      if (numOfLines == 1)
         txtEdit.setSingleLine();

   }

	/**
	 * Opens or hides the on-screen keyboard for the text field.
	 * @param visible
	 *    true to show the keyboard, false to hide it.
	 */
	public void ShowKeyboard(boolean visible)
	{
		final EditText editText = EditText(R.id.text_dialog_txt);
		final InputMethodManager inputManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (visible)
		{
			editText.requestFocus();
	        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
		else
		{
			editText.clearFocus();
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		
	}

   public void ShowDialogAndKeyboard()
   {
      this.show();
      this.ShowKeyboard(true);
   }

	public void ShowDialogAndKeyboard(final TextView textViewArg)
	{
		textView = textViewArg;

		EditText(R.id.text_dialog_txt).setText(wstring.Value);
		
		show();
		
		ShowKeyboard(true);
	}
	
	/**
	 * Shows dialog and keyboard.
	 *
	 * @param headerText
	 *    Header text for the dialog.
	 * @param wstringArg
	 *    Custom wstring to modify value.
	 * @param textViewArg
	 *    Optional TextView to update.
	 */
	public void ShowDialogAndKeyboard(final String headerText, final WtsString wstringArg, final TextView textViewArg)
	{
		TextView(R.id.text_dialog_lblHeader).setText(headerText);
		
		// Rebinding the WtsString lets one dialog edit a different value; the next Done writes
		// into this new object.
		wstring = wstringArg;
		textView = textViewArg;
		
		EditText(R.id.text_dialog_txt).setText(wstring.Value);
		
		show();
		
		ShowKeyboard(true);
	}
	
	@Override
	public void show()
	{
		// Reloading on each show means edits left behind by a Cancel are dropped the next time the
		// dialog opens.
		EditText(R.id.text_dialog_txt).setText(wstring.Value);
		
		super.show();
	}
	
	private void Render()
	{
		
		// Done Button
		ImageButton(R.id.text_dialog_btnEdit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
			    self.ShowKeyboard(false);

				// The value is stored before the target view and callbacks run, so they all see
				// the new text.
				wstring.Value = EditText(R.id.text_dialog_txt).getText().toString();
				
				if (textView != null)
					textView.setText(wstring.Value);					
				
				if (callback != null)
					callback.OkClicked(wstring);
					
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();					

				self.dismiss();
				
			}
		});
		
		// Cancel Button
		ImageButton(R.id.text_dialog_btnCancel).setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View view) 
			{
		    	self.ShowKeyboard(false);
				
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();					
				
				self.dismiss();
			}
		});
		
	}
}
