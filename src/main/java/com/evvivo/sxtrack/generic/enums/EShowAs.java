/*
 * Three display modes; their declaration order gives them ordinals 0 to 2.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EShowAs {
	Cunt, Average, Percent
}
