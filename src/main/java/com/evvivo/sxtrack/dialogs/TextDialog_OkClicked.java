/*
 * Callback that receives the WtsString holding text confirmed in a dialog.
 */
package com.evvivo.sxtrack.dialogs;

import com.evvivo.sxtrack.generic.WtsString;

public interface TextDialog_OkClicked
{
	void OkClicked(WtsString value);
}
