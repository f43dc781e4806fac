/*
 * Four chart kinds; their declaration order gives Column ordinal 0 and Line ordinal 3.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EChartType {
	Column, Bar, Pie, Line
}
