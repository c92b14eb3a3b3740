// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.db.sqlite;

/**
 * A where clause "column op ?"; the value is passed as a parameter.
 */
public class WhereBuilder {

	private final String sql;
	private final Object value;

	private WhereBuilder(String sql, Object value) {
		this.sql = sql;
		this.value = value;
	}

	/** op is an SQL comparison such as "=", "<" or "like". */
	public static WhereBuilder b(String columnName, String op, Object value) {
		// One condition only; xUtils's WhereBuilder also chains and() and or().
		return new WhereBuilder("\"" + columnName + "\" " + op + " ?", value);
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return sql;
	}
}
