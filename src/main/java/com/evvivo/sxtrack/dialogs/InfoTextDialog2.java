/*
 * Shows a no-title dialog with a header and one block of text, both passed as strings, plus a
 * close button. Show replaces both texts before showing, so one instance can be reused for several
 * messages. Closing calls Callback_Closed, if it is set, before dismissing.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDialog;

public class InfoTextDialog2 extends WtsDialog{
	
	final WtsDialog self= this;
	final Context context;
	DialogClosed Callback_Closed;
	public DialogClosed Callback_TakeBackup;
	
	
	
	
	
	public InfoTextDialog2(Context context, String header, String infoText ,boolean isLinksClickable, DialogClosed closed) {
		super(context);
		this.context = context;
		this.Callback_Closed = closed;
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infotextdialog2);
		
		TextView(R.id.lblHeader).setText(header);
		TextView(R.id.txtOne).setText(infoText);
		
		TextView(R.id.txtOne).setLinksClickable(isLinksClickable);
		
		Render();
	}
	
	
	
	
	/**
	 * Updates the header and body of an existing dialog, then shows it. The clickable-links flag
	 * from the constructor stays as it was.
	 */
	public void Show(String header, String text){
		TextView(R.id.lblHeader).setText(header);
		TextView(R.id.txtOne).setText(text);
		
		show();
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
}
