// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small object store over SQLite: one table per entity class (@Table name, else the class
 * name), one column per stored field (@Column name, else the field name; static, @Transient and
 * unconvertible fields left out), the key from @Id, else a field named id or _id. An int or long
 * key that is 0 on saving is given the next row id. Tables are created when first used; values
 * always go as parameters.
 */
public class DbUtils {

	/** Told when the database file has another version than the one asked for. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;
	private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** Opens (or creates) the database dbName of the application. */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		// Each call opens a new instance; xUtils 2 hands back one instance cached per database
		// name.
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// With no listener the tables are kept; xUtils 2 drops them all when an existing
			// database's version changes.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	/** Runs each write in a transaction, so a list is saved whole or not at all. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Logs each SQL statement. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void close() {
		database.close();
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The rows of the selector's class, in row order; an empty list when there are none. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// This gives an empty list even when the table is new, since table() creates it; xUtils 2
		// answers null when the table does not exist.
		List<T> result = new ArrayList<T>();
		try {
			TableInfo table = table(selector.getEntityType());
			// Only the selector's limit reaches the SQL; xUtils 2 also applies its where clause,
			// order and offset.
			String sql = "SELECT * FROM " + quote(table.name) + (selector.getLimit() >= 0 ? " LIMIT ?" : "");
			log(sql);
			Cursor cursor = database.rawQuery(sql,
					selector.getLimit() >= 0 ? new String[] { String.valueOf(selector.getLimit()) } : null);
			try {
				Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
				constructor.setAccessible(true);
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Col col : table.cols) {
						int index = cursor.getColumnIndex(col.name);
						Object value = index < 0 || cursor.isNull(index) ? null : col.converter.getFieldValue(cursor, index);
						if (value != null || !col.field.getType().isPrimitive()) {
							col.field.set(entity, value);
						}
					}
					result.add((T) entity);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	public void save(final Object entity) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				insert(entity, false);
			}
		});
	}

	public void saveAll(final List<?> entities) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				for (Object entity : entities) {
					insert(entity, false);
				}
			}
		});
	}

	/** Saves the entity and writes the row id it was given into its int or long key. */
	public void saveBindingId(final Object entity) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				saveBindingIdNow(entity);
			}
		});
	}

	/** Replaces the row with the entity's key, or saves it with a new id when the key is unset. */
	public void saveOrUpdate(final Object entity) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				saveOrUpdateNow(entity);
			}
		});
	}

	public void saveOrUpdateAll(final List<?> entities) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				for (Object entity : entities) {
					saveOrUpdateNow(entity);
				}
			}
		});
	}

	/** Deletes the row with the entity's key. */
	public void delete(final Object entity) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				TableInfo table = table(entity.getClass());
				if (table.id == null) {
					throw new DbException("no key in " + entity.getClass().getName());
				}
				exec("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.name) + " = ?",
						new Object[] { table.id.columnValue(entity) });
			}
		});
	}

	public void delete(final Class<?> entityType, final WhereBuilder where) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				exec("DELETE FROM " + quote(table(entityType).name) + " WHERE " + where, new Object[] { where.getValue() });
			}
		});
	}

	public void deleteAll(final Class<?> entityType) throws DbException {
		write(new Work() {
			@Override
			public void run() throws Exception {
				exec("DELETE FROM " + quote(table(entityType).name), new Object[0]);
			}
		});
	}

	private interface Work {
		void run() throws Exception;
	}

	/** Runs the work, in a transaction if allowed; its failures come out as DbException. */
	private synchronized void write(Work work) throws DbException {
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			work.run();
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	private void saveOrUpdateNow(Object entity) throws Exception {
		TableInfo table = table(entity.getClass());
		if (table.id == null || !table.isUnset(entity)) {
			insert(entity, true);
		} else {
			saveBindingIdNow(entity);
		}
	}

	private void saveBindingIdNow(Object entity) throws Exception {
		TableInfo table = table(entity.getClass());
		long rowId = insert(entity, false);
		if (table.autoId && table.isUnset(entity)) {
			Class<?> type = table.id.field.getType();
			table.id.field.set(entity, type == int.class || type == Integer.class ? Integer.valueOf((int) rowId)
					: Long.valueOf(rowId));
		}
	}

	/** Inserts (or replaces) the entity's row and answers its row id; an unset auto key is left out. */
	private long insert(Object entity, boolean replace) throws Exception {
		TableInfo table = table(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Col col : table.cols) {
			if (col == table.id && table.autoId && table.isUnset(entity)) {
				continue;
			}
			names.append(names.length() > 0 ? ", " : "").append(quote(col.name));
			marks.append(marks.length() > 0 ? ", ?" : "?");
			args.add(col.columnValue(entity));
		}
		String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + quote(table.name) + " (" + names
				+ ") VALUES (" + marks + ")";
		log(sql);
		SQLiteStatement statement = database.compileStatement(sql);
		try {
			for (int i = 0; i < args.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
			}
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	private void exec(String sql, Object[] args) {
		log(sql);
		database.execSQL(sql, args);
	}

	private void log(String sql) {
		if (debug) {
			LogUtils.d(sql);
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** The table of an entity class, created in the database at its first use. */
	private synchronized TableInfo table(Class<?> type) {
		TableInfo table = tables.get(type);
		if (table == null) {
			table = new TableInfo(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
			for (Col col : table.cols) {
				sql.append(col == table.cols.get(0) ? "" : ", ").append(quote(col.name)).append(' ');
				if (col == table.id) {
					sql.append(table.autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : col.converter.getColumnDbType() + " PRIMARY KEY");
				} else {
					sql.append(col.converter.getColumnDbType());
				}
			}
			exec(sql.append(")").toString(), new Object[0]);
			tables.put(type, table);
		}
		return table;
	}

	/** A stored field. */
	private static class Col {
		final Field field;
		final String name;
		@SuppressWarnings("rawtypes")
		final ColumnConverter converter;

		Col(Field field, String name, ColumnConverter<?> converter) {
			this.field = field;
			this.name = name;
			this.converter = converter;
		}

		@SuppressWarnings("unchecked")
		Object columnValue(Object entity) throws IllegalAccessException {
			Object value = field.get(entity);
			return value == null ? null : converter.fieldValue2ColumnValue(value);
		}
	}

	/** The table and columns of an entity class. */
	private static class TableInfo {
		final String name;
		final List<Col> cols = new ArrayList<Col>();
		Col id;
		final boolean autoId;

		TableInfo(Class<?> type) {
			Table annotation = type.getAnnotation(Table.class);
			name = annotation != null ? annotation.name() : type.getName().replace('.', '_');
			Col named = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(field.getType());
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
							|| field.isAnnotationPresent(Transient.class) || converter == null) {
						continue;
					}
					field.setAccessible(true);
					Column column = field.getAnnotation(Column.class);
					Col col = new Col(field, column != null ? column.column() : field.getName(), converter);
					cols.add(col);
					if (field.isAnnotationPresent(Id.class)) {
						id = col;
					} else if (named == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
						named = col;
					}
				}
			}
			if (id == null) {
				id = named;
			}
			Class<?> idType = id == null ? null : id.field.getType();
			autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
		}

		/** Whether the entity's key is null or 0. */
		boolean isUnset(Object entity) throws IllegalAccessException {
			Object value = id.field.get(entity);
			return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
		}
	}
}
