/*
 * Shows a no-title message dialog with a header, body text and an optional clickable link line, in
 * three forms. The first is an upgrade notice built from a ShopItem, whose link opens an activity
 * class. The second is a plain message with the link hidden. The third is a message whose link
 * runs a listener given by the caller. Render wires only the close button, which dismisses without
 * any callback.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.domain.ShopItem;
import com.evvivo.sxtrack.generic.WtsDialog;

public class InfoTextWithLinkDialog extends WtsDialog{
	
	final WtsDialog self= this;
	final Context context;
	/**
	 * Only the ShopItem constructor sets this field; the other two leave it null.
	 */
	ShopItem item;
	
	
	
	
	
	public InfoTextWithLinkDialog(final Context context, String header, ShopItem item, final boolean finishContextIfUpgradeComplete) {
		super(context);
		this.context = context;
		this.item = item;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infotextlinkdialog);
		
		TextView(R.id.lblHeader).setText(header);
		TextView(R.id.txtOne).setText(this.item.UpgradeCompletedText);
		
		// The link shows only when both the link text and the target class are set; otherwise the
		// link view is hidden.
		if (this.item.UpgradeCompleLinkText == null || this.item.UpgradeCompleLinkClass == null)
			TextView(R.id.txtLink).setVisibility(View.GONE);
		
		else{
			TextView(R.id.txtLink).setText(this.item.UpgradeCompleLinkText);
			
			TextView(R.id.txtLink).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,InfoTextWithLinkDialog.this.item.UpgradeCompleLinkClass);
				    // FLAG_ACTIVITY_NEW_TASK allows the activity to be started from a context that
				    // is not an Activity.
				    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(i);
				    
				    dismiss();
				    
				    // When finishContextIfUpgradeComplete is true, the context is cast to
				    // Activity, so in that case it must be one.
				    if (finishContextIfUpgradeComplete)
				    	((Activity)context).finish();
				}
			});
		}
		
		
		
		
		Render();
	}
	
	
	
	public InfoTextWithLinkDialog(Context context, String header, String message) {
		super(context);
		this.context = context;
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infotextlinkdialog);
		
		TextView(R.id.lblHeader).setText(header);
		TextView(R.id.txtOne).setText(message);
		
		
		TextView(R.id.txtLink).setVisibility(View.GONE);
		
		
		
		
		Render();
	}
	
	
	
	public InfoTextWithLinkDialog(Context context, String header, String message, String textViewText, View.OnClickListener onClickListener) {
		super(context);
		this.context = context;
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infotextlinkdialog);
		
		TextView(R.id.lblHeader).setText(header);
		TextView(R.id.txtOne).setText(message);
		
		
		TextView(R.id.txtLink).setText(textViewText);
		TextView(R.id.txtLink).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// The link runs the caller's listener as given. The dialog is not dismissed on a link
		// click unless that listener dismisses it.
		TextView(R.id.txtLink).setOnClickListener(onClickListener);
		
		
		
		
		Render();
	}
	
	
	
	
	public void show(){
		super.show();

	}
	
	
	private void Render(){
		
		ImageButton(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
