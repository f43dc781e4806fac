/*
 * Weekdays starting on Monday, so Monday has ordinal 0 and Sunday has ordinal 6.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EDay {
	Monday,
	Tuesday,
	Wednesday,
	Thursday,
	Friday,
	Saturday,
	Sunday
}
