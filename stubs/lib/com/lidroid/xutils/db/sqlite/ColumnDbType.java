// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.db.sqlite;

/**
 * SQLite column types of DbUtils tables.
 */
public enum ColumnDbType {
	/**
	 * xUtils also has BLOB.
	 */
	INTEGER, REAL, TEXT
}
