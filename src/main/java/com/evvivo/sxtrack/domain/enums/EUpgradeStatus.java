/*
 * Three constants, NotOwned, Owned and Pregnant; no fields or methods here.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EUpgradeStatus {
	NotOwned,
	Owned,
	Pregnant,
}
