/*
 * Edits several labelled single-line texts in one dialog. For each label it adds a grey caption
 * and an EditText, prefilled from customTexts, to a container. Done copies every field back into
 * the caller's customTexts array, then fires the OK and close callbacks. Cancel fires only the
 * close callback. Reset asks for confirmation and then refills the fields from defaultTexts
 * without saving them. The three arrays are indexed together, so customTexts and defaultTexts must
 * be at least as long as labels. updateTexts swaps the arrays and rebuilds the fields while the
 * button listeners stay wired.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDialog;
import com.evvivo.sxtrack.generic.WtsString;

public class Text5Dialog extends WtsDialog
{
	final Text5Dialog self = this;
	final Context _context;
	
	String[] customTexts, defaultTexts, labels;
	
	/**
	 * A maxlen of zero or less means no length limit. size caches labels.length and bounds every
	 * loop over editText.
	 */
	int maxlen = -1, size;
	
	TextDialog_OkClicked callback;
	DialogClosed Callback_Closed;
	
	EditText[] editText;

	public Text5Dialog(Context context, String headerText, final String description, 
					   String[] labels, String[] customTexts, String[] defaultTexts, int maxlenArg, 
					   TextDialog_OkClicked callback, DialogClosed closeCallback)
	{
		super(context);
		
		_context = context;
		
		this.callback = callback;
		Callback_Closed = closeCallback;
		this.labels = labels;
		this.customTexts = customTexts;
		this.defaultTexts = defaultTexts;
		this.maxlen = maxlenArg;
		
		// size is assigned in the same expression, so the field array and every later loop share
		// one length.
		editText = new EditText[size = labels.length];

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.text5_dialog);

		TextView(R.id.text5_dialog_lblHeader).setText(headerText);

		if (description == null)
			TextView(R.id.text5_dialog_description).setVisibility(View.GONE);
		else
			TextView(R.id.text5_dialog_description).setText(description);
		
	    Render();
	}
	
	/**
	 * Opens or hides the on-screen keyboard for the first text field.
	 * @param visible
	 *    true to show the keyboard, false to hide it.
	 */
	public void ShowKeyboard(boolean visible)
	{
		// Only the first field gets focus and the keyboard, so at least one label is expected.
		InputMethodManager inputManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (visible)
		{
			editText[0].requestFocus();
	        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
		else
		{
			editText[0].clearFocus();
			inputManager.hideSoftInputFromWindow(editText[0].getWindowToken(), 0);
		}
	}
	
	/**
	 * The keyboard is requested after show so that the field already sits in a visible window when
	 * it takes focus.
	 */
	public void ShowDialogAndKeyboard(String headerText)
	{
		this.TextView(R.id.text5_dialog_lblHeader).setText(headerText);
		
		show();
		ShowKeyboard(true);
	}
	
	@Override
	public void show()
	{
		super.show();
	}
	
	public void updateTexts(String[] labels, String[] customTexts, String[] defaultTexts)
	{
		// Old views are removed first; otherwise the rebuilt captions and fields would be appended
		// below the previous set.
		LinearLayout(R.id.text5_dialog_divFields).removeAllViews();
		
		this.labels = labels;
		this.customTexts = customTexts;
		this.defaultTexts = defaultTexts;
		
		editText = new EditText[size = labels.length];
		
		RenderTextFields();
		
	}
	
	private void RenderTextFields()
	{
		LinearLayout div = LinearLayout(R.id.text5_dialog_divFields);
		
		final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
		final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
		
		ViewGroup.LayoutParams lpWrapContent = new ViewGroup.LayoutParams(WC, WC);		
		ViewGroup.LayoutParams lpTextView = new ViewGroup.LayoutParams(MP, WC);		
		
		// One length filter array is built once and shared by every field.
		InputFilter[] FilterArray = null;
		
		if (maxlen > 0)
			FilterArray = new InputFilter[] { new InputFilter.LengthFilter(maxlen) };

		// py starts at -1 to mark the paddings as not yet captured. The first EditText's default
		// left, right and bottom paddings are then reused for all fields with a top padding of 0.
		// For example, defaults of 12, 12 and 8 give every field padding (12, 0, 12, 8).
		int px=0, py=-1, pr=0;
		
		for (int i=0; i<size; i++)
		{			
			TextView lblLabel = new TextView(_context);
	
			lblLabel.setText(labels[i]);
			lblLabel.setTextColor(Color.GRAY);

			// Layout
			lblLabel.setLayoutParams(lpWrapContent);
		
			div.addView(lblLabel);
			
			// EditText
			final EditText txtEdit = new EditText(_context);
			editText[i] = txtEdit;
			
			// Take the default paddings from the first field
			if (py < 0)
			{
				py = txtEdit.getPaddingBottom();
				pr = txtEdit.getPaddingRight();
				px = txtEdit.getPaddingLeft();
			}
			
			txtEdit.setPadding(px, 0, pr, py);
			
			txtEdit.setText(customTexts[i]);
			txtEdit.setTextColor(Color.BLACK);

			txtEdit.setLayoutParams(lpTextView);
			
			txtEdit.setSingleLine();
			
			// The last field shows a Done key and the others a Next key, so the keyboard steps
			// through the fields in order. With size 3, indexes 0 and 1 get Next and index 2 gets
			// Done.
			if (i == size-1)
				txtEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			else
				txtEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			
			if (maxlen > 0)
				txtEdit.setFilters(FilterArray);
			
			div.addView(txtEdit);
		}
	}
	
	private void Render()
	{
		RenderTextFields();
		
		// Done Button
		ImageButton(R.id.text5_dialog_btnEdit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
			    self.ShowKeyboard(false);
				
				for (int i=0; i<size; i++)
				{
					// Writes into the caller's array in place, so the caller reads the edited
					// values through the same reference it passed in.
					customTexts[i] = editText[i].getText().toString();
				}
				
				if (callback != null)
					callback.OkClicked(new WtsString());
				
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();					

				self.dismiss();
				
			}
		});
		
		// Cancel Button
		ImageButton(R.id.text5_dialog_btnCancel).setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View view) 
			{		    	
		    	self.ShowKeyboard(false);
				
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();					
				
				self.dismiss();
			}
		});
		
		// Reset Button
		ImageButton(R.id.text5_dialog_btnReset).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				self.ShowKeyboard(false);
				
			   AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			   
			   // Because setCancelable(false) is set, the confirmation closes only through its yes
			   // or no button.
			   builder.setMessage(R.string.confirmRestoreDefaultTexts)
			   		.setCancelable(false)
			   		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	
			   			@Override
			   			public void onClick(DialogInterface dialog, int id) 
			   			{
			   				// Only the visible fields change here; customTexts keeps its values
			   				// until Done copies the fields.
			   				for (int i=0; i<size; i++)
			   					editText[i].setText(defaultTexts[i]);
			   				
			   				dialog.cancel();
			   			}
			   		})
			   		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	
			   			@Override
			   			public void onClick(DialogInterface dialog, int id)  {
			   				dialog.cancel();
			   			}
			   		});
			   builder.show();
			}
		});
		
		
	}
}
