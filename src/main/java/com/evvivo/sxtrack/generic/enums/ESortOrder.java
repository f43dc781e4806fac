/*
 * Four sort orders; Index is declared last, with ordinal 3.
 */
package com.evvivo.sxtrack.generic.enums;

public enum ESortOrder {
	NameAZ, NameZA, LargestValueFirst,
	Index
}
