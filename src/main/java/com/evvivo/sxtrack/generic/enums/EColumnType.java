/*
 * Column kinds Text, BarChart and Hidden, with ordinals 0 to 2.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EColumnType {
	Text, BarChart, Hidden
}
