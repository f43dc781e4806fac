/*
 * Two alignment choices, Left and Right, with ordinals 0 and 1.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EAlignment {
	Left, Right
}
