/*
 * Shows a no-title dialog whose whole layout is picked by the caller through a layout resource id,
 * with a header label and a close button. Closing calls Callback_Closed, if it is set, before
 * dismissing.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDialog;

public class InfoTextDialog extends WtsDialog{
	
	final WtsDialog self= this;
	final Context context;
	DialogClosed Callback_Closed;
	public DialogClosed Callback_TakeBackup;
	
	
	
	
	
	/**
	 * message goes to setContentView, so it is a layout id rather than text. That layout is
	 * expected to hold lblHeader and btnCancel.
	 */
	public InfoTextDialog(Context context, String title, int message, DialogClosed closed) {
		super(context);
		this.context = context;
		Callback_Closed = closed;
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(message);
		
		TextView(R.id.lblHeader).setText(title);
		Render();
	}
	
	
	
	public void show(){
		super.show();

	}
	
	
	private void Render(){
		
		ImageButton(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();
				
				dismiss();
			}
		});
	}




	/**
	 * Forwards to Callback_TakeBackup, a public field the caller assigns. Nothing happens while it
	 * is null.
	 */
	public void OnTakeBackup(View v) {
		if (Callback_TakeBackup != null)
			Callback_TakeBackup.OnClosed();
	}
}
