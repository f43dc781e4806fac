/*
 * Four lowercase constants; valueOf matches these exact names case-sensitively.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EFileType
{
	jpg,
	png,
	webp,
	other
}
