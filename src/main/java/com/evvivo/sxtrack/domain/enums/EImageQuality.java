/*
 * Three constants, High, Normal and Low, with no fields or methods.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EImageQuality
{
	High,
	Normal,
	Low
}
