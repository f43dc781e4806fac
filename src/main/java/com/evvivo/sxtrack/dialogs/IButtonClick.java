/*
 * Callback for an OK click that receives a sender object and a text value.
 */
package com.evvivo.sxtrack.dialogs;

public interface IButtonClick {
	public void OkClicked(Object sender, String letter_dialog_txt);
}
