/*
 * Dialog with one checkbox bound to Settings.Stats_EnableGestures. The caller supplies the content
 * layout, which must contain the header, checkbox and cancel button ids used here. The box starts
 * from the stored setting. Pressing the cancel button writes the box state back, saves the
 * settings with the passed object, runs the optional close callback and dismisses.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.WtsDialog;

public class StatsGestureDialog extends WtsDialog
{
	final WtsDialog self = this;
	final Context _context;
   final Nelly _nellyfitta;
	
	public DialogClosed Callback_TakeBackup;
	DialogClosed Callback_Closed;
	
   public StatsGestureDialog(Context context, String headerText, int contentLayout, DialogClosed onClosed, Nelly nellyfitta)
	{
		super(context);
		
		_context = context;

		_nellyfitta = nellyfitta;
		Callback_Closed = onClosed;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(contentLayout);

		TextView(R.id.lblHeader).setText(headerText);
		
	    Render();
	}
   
   @Override
   public void show()
   {
      super.show();
   }
	
	private void Render()
	{
		
		CheckBox(R.id.chkEnable).setChecked(Settings.Stats_EnableGestures);
		
		ImageButton(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
            // Even though the button is labelled cancel, it commits the checkbox state, so
            // toggling the box and leaving through this button persists the change.
            Settings.Stats_EnableGestures = CheckBox(R.id.chkEnable).isChecked();
            Settings.SaveSettings_Normal(_nellyfitta);
				if (Callback_Closed != null)
					Callback_Closed.OnClosed();
				self.dismiss();
			}
		});
		
	}
}
