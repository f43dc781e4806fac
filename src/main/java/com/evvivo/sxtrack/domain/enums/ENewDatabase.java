/*
 * Four constants with no other members; name() returns each exactly as spelled.
 */
package com.evvivo.sxtrack.domain.enums;

public enum ENewDatabase {
	Empty,
	Default,
	Backup,
	Dev,
}
