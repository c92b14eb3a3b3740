// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

/**
 * Stores a field type in a column: reads the field value from a row, and gives the column value.
 */
public interface ColumnConverter<T> {

	T getFieldValue(Cursor cursor, int index);

	T getFieldValue(String fieldStringValue);

	Object fieldValue2ColumnValue(T fieldValue);

	ColumnDbType getColumnDbType();
}
