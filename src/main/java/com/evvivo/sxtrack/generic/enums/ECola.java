/*
 * Three constants, None, All and Latest, with ordinals 0 to 2.
 */
package com.evvivo.sxtrack.generic.enums;

public enum ECola {
	None, All, Latest
}
