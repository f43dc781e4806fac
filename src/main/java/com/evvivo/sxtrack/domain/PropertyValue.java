/*
 * A plain id and name pair with a flag marking the default choice.
 */
package com.evvivo.sxtrack.domain;

public class PropertyValue {

	public int Id;

	public String Name;

	public boolean IsDefault;

	public PropertyValue() {
	}

	public PropertyValue(int iId, String iName) {
		Id = iId;
		Name = iName;
	}
}
