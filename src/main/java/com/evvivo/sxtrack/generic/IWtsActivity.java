/*
 * Lets callers get the running application object typed as a Nelly.
 */
package com.evvivo.sxtrack.generic;

import com.evvivo.sxtrack.Nelly;

public interface IWtsActivity {
	Nelly WtsApplication();
}
