// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The converters of the field types DbUtils stores: int, long, boolean (0/1), double, float,
 * String, Date (ms) and the registered ones.
 */
public class ColumnConverterFactory {

	private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS = new HashMap<Class<?>, ColumnConverter<?>>();

	static {
		// Only these seven types get a converter in this stub; xUtils's factory also covers byte,
		// short, char, byte[] and java.sql.Date.
		Class<?>[][] types = { { int.class, Integer.class }, { long.class, Long.class },
				{ boolean.class, Boolean.class }, { double.class, Double.class }, { float.class, Float.class },
				{ String.class, String.class }, { Date.class, Date.class } };
		for (Class<?>[] t : types) {
			CONVERTERS.put(t[0], new Basic(t[1]));
			CONVERTERS.put(t[1], CONVERTERS.get(t[0]));
		}
	}

	private ColumnConverterFactory() {
	}

	public static synchronized void registerColumnConverter(Class<?> columnType, ColumnConverter<?> converter) {
		CONVERTERS.put(columnType, converter);
	}

	/** The converter of a field type, or null when the type is not stored. */
	public static synchronized ColumnConverter<?> getColumnConverter(Class<?> columnType) {
		return CONVERTERS.get(columnType);
	}

	/** Converter of the built-in types; type is the boxed class. */
	private static class Basic implements ColumnConverter<Object> {

		private final Class<?> type;

		Basic(Class<?> type) {
			this.type = type;
		}

		@Override
		public Object getFieldValue(Cursor cursor, int index) {
			// No isNull check is made, so a NULL column comes back through getInt, getLong and the
			// like rather than as null, which xUtils's converters give.
			if (type == Integer.class) {
				return cursor.getInt(index);
			} else if (type == Long.class) {
				return cursor.getLong(index);
			} else if (type == Boolean.class) {
				return cursor.getInt(index) == 1;
			} else if (type == Double.class) {
				return cursor.getDouble(index);
			} else if (type == Float.class) {
				return cursor.getFloat(index);
			} else if (type == Date.class) {
				return new Date(cursor.getLong(index));
			}
			return cursor.getString(index);
		}

		@Override
		public Object getFieldValue(String s) {
			if (s == null || type == String.class) {
				return s;
			} else if (type == Integer.class) {
				return Integer.valueOf(s);
			} else if (type == Long.class) {
				return Long.valueOf(s);
			} else if (type == Boolean.class) {
				return "1".equals(s) || "true".equalsIgnoreCase(s);
			} else if (type == Double.class) {
				return Double.valueOf(s);
			} else if (type == Float.class) {
				return Float.valueOf(s);
			}
			return new Date(Long.parseLong(s));
		}

		@Override
		public Object fieldValue2ColumnValue(Object fieldValue) {
			if (fieldValue instanceof Boolean) {
				return (Boolean) fieldValue ? 1 : 0;
			} else if (fieldValue instanceof Date) {
				return ((Date) fieldValue).getTime();
			}
			return fieldValue;
		}

		@Override
		public ColumnDbType getColumnDbType() {
			if (type == String.class) {
				return ColumnDbType.TEXT;
			}
			return type == Double.class || type == Float.class ? ColumnDbType.REAL : ColumnDbType.INTEGER;
		}
	}
}
