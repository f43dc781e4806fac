/*
 * Contract for objects that write themselves into the given SQLite database.
 */
package com.evvivo.sxtrack.domain;

import android.database.sqlite.SQLiteDatabase;

public interface SavableObject {
	void Save(SQLiteDatabase iDb);
}
