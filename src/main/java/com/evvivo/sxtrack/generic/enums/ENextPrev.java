/*
 * Two direction constants, Next and Prev, with ordinals 0 and 1.
 */
package com.evvivo.sxtrack.generic.enums;

public enum ENextPrev {
	Next,
	Prev
}
