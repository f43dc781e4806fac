/*
 * Shows a password-change form where the new password must be typed twice. The two entries are
 * compared when the edit button is pressed, or when Done is pressed on the keyboard. On a match,
 * the text is written into the shared WtsString holder and mirrored into an optional TextView. The
 * OK and closed callbacks then fire and the dialog dismisses. On a mismatch, both fields are
 * cleared, an alert is shown and the dialog stays open. The holder must be set before show,
 * because show fills the first field from wstring.Value.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDialog;
import com.evvivo.sxtrack.generic.WtsString;

public class PasswordChangeDialog extends WtsDialog
{	
	// Callbacks
	TextDialog_OkClicked      callback;
	/**
	 * Invoked both after a confirmed change and on cancel, always before dismiss; null means no
	 * notification.
	 */
	DialogClosed              Callback_Closed;

	/**
	 * Holder shared with the caller: its Value seeds the password field on every show and receives
	 * the confirmed password.
	 */
	WtsString     wstring;
	/**
	 * Optional view that gets the confirmed password as its text; null skips that step.
	 */
	public TextView textView;

	final WtsDialog _this  = this;
	final Context   _context;

	public PasswordChangeDialog (Context context, String headerText, WtsString wstring, TextDialog_OkClicked callback)
	{
		this (context, headerText, wstring, callback, null);
	}

	public PasswordChangeDialog (Context context, DialogClosed closed)
	{
		this (context, null, null, null, closed);
	}
	
	/**
	 * The header text is placed on the label as given. Render is called last, so the button
	 * handlers are attached only after the layout is inflated.
	 */
	public PasswordChangeDialog (Context context, String headerText, WtsString wstring, TextDialog_OkClicked callback, DialogClosed closedCallback)
	{
		super (context);

		_context = context;
		this.callback = callback;

		Callback_Closed = closedCallback;
		this.wstring    = wstring;

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.password_change_dialog);

		TextView (R.id.text_dialog_lblHeader).setText (headerText);

		CheckBox (R.id.chkShowPassword).setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener ()
		{ 
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) 
			{ 
				EditText editText = EditText (R.id.txtPassword);
				// The visible-password variation shows the typed characters, while the password
				// variation masks them. Both are combined with the text class so the field stays a
				// plain text input.
				if (isChecked)
					editText.setInputType (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				else
					editText.setInputType (InputType.TYPE_TEXT_VARIATION_PASSWORD      |  InputType.TYPE_CLASS_TEXT);
				// Puts the caret back at the end of the existing text after the input type
				// changes.
				editText.setSelection (editText.getText ().length ());
			}
		});

		EditText (R.id.txtPassword).setOnEditorActionListener (new TextView.OnEditorActionListener ()
		{
			@Override 
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Treats Done the same as pressing the edit button, so the same comparison runs.
				// Returning true consumes only that action; other actions fall through to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					ImageButton (R.id.text_dialog_btnEdit).callOnClick ();
					handled = true;
				}
				return (handled);
			}
		});

		Render ();
	}
	
	public void SetLines (int count)
	{
		EditText editText = EditText (R.id.text_dialog_txt);
		editText.setLines (count);
		editText.setMaxLines (count);
	}

	/**
	 * Showing focuses the password field first so the forced soft input targets it. Hiding uses
	 * that field's window token.
	 */
	public void ShowKeyboard (boolean show)
	{
		EditText editText = EditText (R.id.txtPassword);

		InputMethodManager inputMethodManager = (InputMethodManager) _context.getSystemService (Context.INPUT_METHOD_SERVICE);
		if (show)
		{
			editText.requestFocus ();
			inputMethodManager.toggleSoftInput (InputMethodManager.SHOW_FORCED, 0);
		}
		else
		{
			editText.clearFocus ();
			inputMethodManager.hideSoftInputFromWindow (editText.getWindowToken (), 0);
		}
	}

	/**
	 * Replaces the header, the holder and the target view before showing. The overridden show then
	 * fills the password field from the new holder.
	 */
	public void ShowDialogAndKeyboard (String headerText, WtsString wstring, TextView textView)
	{
		TextView (R.id.text_dialog_lblHeader).setText (headerText);
		this.wstring = wstring;
		this.textView = textView;
		EditText (R.id.text_dialog_txt).setText (wstring.Value);

		show ();

		ShowKeyboard (true);
	}

	@Override
	public void show ()
	{
		// Filled before super.show, so every showing starts from the holder's current value.
		EditText (R.id.txtPassword).setText (wstring.Value);
		super.show ();
	}

	public void ShowDialogAndKeyboard (TextView textView)
	{
		this.textView = textView;
		EditText (R.id.text_dialog_txt).setText (wstring.Value);

		show ();

		ShowKeyboard (true);
	}

	private void Render ()
	{
		ImageButton (R.id.text_dialog_btnEdit).setOnClickListener (new View.OnClickListener () 
		{
			@Override 
			public void onClick (View view)
			{
				ShowKeyboard (false);

				String text1 = EditText (R.id.txtPassword).getText ().toString ();
				String text2 = EditText (R.id.txtPassword2).getText ().toString ();

				// On a mismatch, both fields are emptied so the user retypes both, and the dialog
				// is not dismissed.
				if (!Evvivo.Equals (text1, text2))
				{
					EditText (R.id.txtPassword).setText  ("");
					EditText (R.id.txtPassword2).setText ("");
					
					WtsAlert.Show (_context.getString (R.string.wrongPassword2), _context);
				}
				else
				{
					// The holder is updated before the callbacks, so OkClicked receives the new
					// value. The order is: target view, OK callback, closed callback, then
					// dismiss.
					wstring.Value = text1;
					if (textView != null)
						textView.setText (wstring.Value);

					if (callback != null)
						callback.OkClicked (wstring);
					if (Callback_Closed != null)
						Callback_Closed.OnClosed ();

					dismiss ();
				}

			}
		});

		ImageButton (R.id.text_dialog_btnCancel).setOnClickListener (new View.OnClickListener () 
		{
			@Override 
			public void onClick (View view)
			{
				// Cancel leaves the holder and the target view unchanged.
				ShowKeyboard (false);
				
				if (Callback_Closed != null)
					Callback_Closed.OnClosed ();
				
				dismiss ();
			}
		});
	}
}
