/*
 * Three date format choices, ISO, EU and USA, with ordinals 0 to 2.
 */
package com.evvivo.sxtrack.generic.enums;

public enum EDateFormat {
	ISO, EU, USA
}
