/*
 * Callback with no arguments, used by ConfirmDangerDialog for both its confirm and its cancel
 * outcome.
 */
package com.evvivo.sxtrack.dialogs;

public interface DialogClosed
{
    public void OnClosed();
}
