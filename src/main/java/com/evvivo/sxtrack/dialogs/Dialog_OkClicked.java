/*
 * Callback with an untyped argument: the cola dialogs pass 6, and CreateNewDatabaseDialog passes
 * its ENewDatabase choice.
 */
package com.evvivo.sxtrack.dialogs;

public interface Dialog_OkClicked {
    public void OkClicked(Object origin);
}
