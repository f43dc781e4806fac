/*
 * Declares three constants in the order A, B, C, with ordinals 0 to 2.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EStats4SubType {
	A, B, C
}
