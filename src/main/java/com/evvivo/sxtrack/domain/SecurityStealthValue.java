/*
 * Pairs a stealth setting value with its alias text and an int rId, all set once by the
 * constructor.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.Settings;

public class SecurityStealthValue {

	public String Alias;

	public Settings.ESecurityStealth Value;

	public int rId;

	public SecurityStealthValue(int iRid, String iAlias, Settings.ESecurityStealth iValue) {
		rId = iRid;
		Alias = iAlias;
		Value = iValue;
	}
}
