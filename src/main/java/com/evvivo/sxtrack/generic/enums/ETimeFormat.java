/*
 * Two time format choices, T24 and T12, with ordinals 0 and 1.
 */
package com.evvivo.sxtrack.generic.enums;

public enum ETimeFormat {
	T24, T12
}
