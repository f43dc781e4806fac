/*
 * Receives the comma-separated text of the entries chosen in SelectMultiDialog.
 */
package com.evvivo.sxtrack.dialogs;

public interface SelectMultiDialog_OkClicked {
	public void OkClicked(String result);
}
