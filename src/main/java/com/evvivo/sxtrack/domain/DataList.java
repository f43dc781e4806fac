/*
 * Describes one configurable data property: its key, display name, storage table or session
 * column, editor class, rule, and the default, range and keypad options used for custom fields.
 */
package com.evvivo.sxtrack.domain;

public class DataList {
	public String Key;
	public String Name;
	
	public String SessionColumnOrTable;
	
	public String DbTable;
	public Class<?> Editor;
	
	public boolean NameCanBeChanged;
	public boolean Enabled;	
	public String Rule;
	public boolean EnableDefaultValue;
	public String DataTypeDescription;
	public boolean RequireCustomizUpgrade; 
	
	// Stat boxes.
	public boolean EnableStats;

	// Keypad Input Values.
	public boolean EditWithKeypad;

	// Custom Field Values.
	public int IntDefaultValue;
	
	public int IntMinValue;
	public int IntMaxValue;

	public boolean BoolDefaultValue;

	public DataList(String key, String name, boolean enabled, boolean nameCanBeChanged, Class<?> editor, String dbTable, String sessionColumnOrTable, String rule, boolean enableDefaultValue, String dataTypeDescription, boolean RequireCustomizUpgrade) {
		// Fields outside the parameter list start at these defaults: stats enabled, keypad off,
		// all integer values 0.
		EnableStats = true;
		BoolDefaultValue = false;
		IntDefaultValue = 0;
		IntMaxValue = 0;
		IntMinValue = 0;
		EditWithKeypad = false;
		DataTypeDescription = "";
		this.RequireCustomizUpgrade = false;
		
		// A null name falls back to the key, so Name is only null when the key is too.
		if (name == null)
			name = key;

		Key  		  = key;
		Name 		  = name;		
		Enabled 	  = enabled;
		Editor 		  = editor;
		DbTable		  = dbTable;
		NameCanBeChanged = nameCanBeChanged;
		Rule = rule;
		SessionColumnOrTable = sessionColumnOrTable;
		EnableDefaultValue = enableDefaultValue;
		DataTypeDescription = dataTypeDescription;	
		this.RequireCustomizUpgrade = RequireCustomizUpgrade;
	}
}
