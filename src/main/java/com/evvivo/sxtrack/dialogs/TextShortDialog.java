/*
 * LetterDialog variant that uses the textshort_dialog layout. It fills the inherited callback,
 * close callback and WtsString fields, sets the header text, then calls the inherited Render to
 * wire that layout.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.Window;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsString;

public class TextShortDialog extends LetterDialog
{
	public TextShortDialog(Context context, String headerText, WtsString wstring, TextDialog_OkClicked callback, DialogClosed onClosed)
	{
		super(context);
		
		this.callback = callback;
		Callback_Closed = onClosed;
		this.wstring = wstring;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.textshort_dialog);

		TextView(R.id.letter_dialog_lblHeader).setText(headerText);
		
	    Render();
	}	
}
