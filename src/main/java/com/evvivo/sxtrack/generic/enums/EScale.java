/*
 * Two scale constants, Year and Month, with ordinals 0 and 1.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EScale {
	Year, Month
}
