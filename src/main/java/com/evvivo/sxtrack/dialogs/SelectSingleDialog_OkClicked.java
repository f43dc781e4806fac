/*
 * Callback contract through which the single-select dialog returns the chosen domain object.
 */
package com.evvivo.sxtrack.dialogs;

import com.evvivo.sxtrack.domain.DomainObject;

public interface SelectSingleDialog_OkClicked 
{
	void ValueSelected(DomainObject t);
}
