/*
 * Callback that DurationDialog calls with the edited duration when OK is pressed.
 */
package com.evvivo.sxtrack.dialogs;

import com.evvivo.sxtrack.generic.WtsDuration;

public interface DurationDialog_OkClicked {
	
	public void ValueSelected(WtsDuration sender);
	
}
