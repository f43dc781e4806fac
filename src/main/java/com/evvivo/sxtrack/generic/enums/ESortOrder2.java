/*
 * Two sort choices, Id and LargestValueFirst, with ordinals 0 and 1.
 */
package com.evvivo.sxtrack.generic.enums;

public enum ESortOrder2 {
	Id, LargestValueFirst
}
