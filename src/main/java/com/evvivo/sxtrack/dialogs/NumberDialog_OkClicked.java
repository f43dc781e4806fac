/*
 * Receives the range-checked integer that NumberDialog accepts when its OK button is pressed.
 */
package com.evvivo.sxtrack.dialogs;

public interface NumberDialog_OkClicked {
	public void OkClicked(int output);
}
