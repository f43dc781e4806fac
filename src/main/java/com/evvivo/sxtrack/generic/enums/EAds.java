/*
 * Declares four constants: Disabled, Enabled, Debug and DebugGreen, with ordinals 0 to 3.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EAds {
	Disabled, Enabled, Debug, DebugGreen
}
