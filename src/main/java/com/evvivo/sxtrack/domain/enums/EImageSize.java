/*
 * Three constants, Full, Normal and Small; no fields, constructors or methods.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EImageSize
{
	Full,
	Normal,
	Small,
}
