/*
 * Three constants, Auto, Header and FirstRow, with ordinals 0 to 2.
 */
package com.evvivo.sxtrack.generic.enums;

public enum ELongestCell {
	Auto, Header, FirstRow
}
