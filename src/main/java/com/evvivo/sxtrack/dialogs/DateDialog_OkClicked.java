/*
 * Callback through which DateDialog and DateTimeDialog return the edited WtsDate on OK.
 */
package com.evvivo.sxtrack.dialogs;

import com.evvivo.sxtrack.generic.WtsDate;

public interface DateDialog_OkClicked {
    public void OkClicked(WtsDate date);
}
