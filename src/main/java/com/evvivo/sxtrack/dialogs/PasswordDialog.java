/*
 * Gates an action behind the stored security password. The typed text is compared with
 * Settings.Security_Password. A match hides the keyboard, calls the callback with null and
 * dismisses. A mismatch only reveals the error label, and the dialog stays open. Each show clears
 * the field and hides the error again.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDialog;
import com.evvivo.sxtrack.generic.WtsDuration;

public class PasswordDialog extends WtsDialog
{	
	/**
	 * Called only after a correct entry, and without a null check, so a callback must be supplied.
	 */
	Dialog_OkClicked callback;
	WtsDuration      duration;

	final WtsDialog _this  = this;
	final Context   _context;

	public PasswordDialog (Context context, Dialog_OkClicked callback)
	{
		super (context);
		 
		_context = context;
		this.callback = callback;
		this.duration = duration;

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.password_dialog);

		EditText (R.id.txtPassword).setOnEditorActionListener (new TextView.OnEditorActionListener ()
		{
			@Override 
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					// Done on the keyboard triggers the OK button's click handler, so the same
					// check runs.
					ImageView (R.id.btnOk).callOnClick ();
					handled = true;
				}
				return (handled);
			}
		});

		Render ();
		
		// Asks for the soft keyboard to be shown whenever the dialog window gets focus.
		getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void show ()
	{
		super.show ();
		// Reset after super.show, so a previous wrong attempt leaves neither text nor error
		// visible.
		EditText (R.id.txtPassword).setText ("");
		TextView (R.id.lblError).setVisibility (TextView.INVISIBLE);
	}
	
	private void Render ()
	{
		ImageButton (R.id.btnOk).setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{
				String text1 = EditText (R.id.txtPassword).getText ().toString ();

				// Only an exact match passes; the field keeps its text after a failure, and only
				// the error label changes.
				if (Evvivo.Equals (text1, Settings.Security_Password))
				{
					HideKeyboard (_context);
					callback.OkClicked (null);
					dismiss ();
				}
				else
					TextView (R.id.lblError).setVisibility (TextView.VISIBLE);
			}
		});

		ImageButton (R.id.btnCancel).setOnClickListener (new View.OnClickListener () 
		{
			@Override 
			public void onClick (View view)
			{
				// Cancel dismisses without invoking the callback.
				HideKeyboard (_context);
				dismiss ();
			}
		});
	}
}
