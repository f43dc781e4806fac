/*
 * Six plain constants; reordering them changes the ordinals of later ones.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EImageFilter
{
	All,
	Session,
	Diary,
	Other,
	Partner,
	Partner2,
}
