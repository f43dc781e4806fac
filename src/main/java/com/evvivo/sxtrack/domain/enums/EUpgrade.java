/*
 * Four constants carrying no data; valueOf needs these exact case-sensitive names.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EUpgrade {
	MultiParter,
	Security,
	NoAds,
	CustomProperties,
}
