/*
 * Tells the user that a feature needs an upgrade and offers a way to the shop. show(EUpgrade)
 * picks the message for the requested feature before displaying the dialog. The link text and the
 * confirm button share one listener that dismisses the dialog, optionally finishes the hosting
 * screen, and starts ShopActivity. Cancel only dismisses.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.activity.ShopActivity;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.generic.WtsDialog;

public class UpgradeDialog extends WtsDialog
{
	final WtsDialog self = this;
	final Context _context;
	/**
	 * When true, the context is cast to Activity and finished, so the context must then be an
	 * Activity.
	 */
	private boolean closeMyScreen;
	
	public TextView textView;

	public UpgradeDialog(Context context, boolean closeMyScreen)
	{
		super(context);
		
		_context = context;
		
		this.closeMyScreen = closeMyScreen;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.upgrade_dialog);
		
	    Render();
	}
	
	public void show(EUpgrade eUpgrade)
	{
		String text; 
		
		// Enum values other than these three get a fixed fallback text.
		if (eUpgrade == EUpgrade.MultiParter)
			text = _context.getString(R.string.upgradeNeeded_multiPartner);
		else if (eUpgrade == EUpgrade.CustomProperties)
			text = _context.getString(R.string.upgradeNeeded_customProperties);
		else if (eUpgrade == EUpgrade.Security)
			text = _context.getString(R.string.upgradeNeeded_security);
		else
			text = "Whops!";
		
		TextView(R.id.txtText).setText(text);
		
		super.show();
	}
	
	private void Render()
	{
		// Done Button
		View.OnClickListener OAL = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				self.dismiss();
				
				if (closeMyScreen)
					((Activity) _context).finish();
				
				// start Shop
				Intent intent = new Intent(_context, ShopActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_context.startActivity(intent);
			}
		};
		
		TextView(R.id.txtLink).setOnClickListener(OAL);
		
		ImageButton(R.id.text_dialog_btnEdit).setOnClickListener(OAL);
		
		ImageButton(R.id.text_dialog_btnCancel).setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View view)  {		    	
				
				self.dismiss();
			}
		});
		
	}
}
