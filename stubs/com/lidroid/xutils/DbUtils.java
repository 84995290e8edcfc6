// Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils): keeps entity objects in the app's Android
// SQLite database (one table per entity class, see db.sqlite.Table), all values bound as
// parameters. The app stores only entitys.ATParams.Command with it.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.Table;
import com.lidroid.xutils.exception.DbException;

/**
 * Maps entity objects to rows by reflection in one private database opened per create call. table
 * creates each entity's table once per instance and records it in createdTables. values turns
 * fields into ContentValues. read fills a new instance through its no-argument constructor. The
 * public methods are synchronized, so calls on one instance take turns using createdTables.
 */
public class DbUtils {

	private static final String DB_NAME = "xUtils.db";

	private final SQLiteDatabase database;
	private final Set<Table> createdTables = new HashSet<Table>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}

	/** Inserts the entity as a new row and puts the row's new id into its id field. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		insert(table(entity.getClass()), entity);
		return true;
	}

	/** Updates the row with the entity's id; inserts it when the id is 0 or no such row exists. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		long id = idOf(table, entity);
		if (id != 0) {
			try {
				int rows = database.update("\"" + table.name + "\"", values(table, entity, false),
						"\"" + table.idField.getName() + "\" = ?", new String[] { String.valueOf(id) });
				if (rows > 0) {
					return;
				}
			} catch (SQLException e) {
				throw new DbException(e);
			}
		}
		insert(table, entity);
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		Table table = table(type);
		List<String> args = new ArrayList<String>();
		String sql = selector.toSql(table, args);
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				result.add(read(table, type, cursor));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private Table table(Class<?> type) throws DbException {
		Table table = Table.get(type);
		if (!createdTables.contains(table)) {
			if (table.columns.isEmpty()) {
				throw new DbException("no columns in " + type.getName());
			}
			try {
				database.execSQL(table.createSql());
			} catch (SQLException e) {
				throw new DbException(e);
			}
			createdTables.add(table);
		}
		return table;
	}

	private void insert(Table table, Object entity) throws DbException {
		long rowId;
		try {
			rowId = database.insertOrThrow("\"" + table.name + "\"", null, values(table, entity, idOf(table, entity) != 0));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		if (table.idField != null) {
			try {
				if (table.idField.getType() == int.class) {
					table.idField.setInt(entity, (int) rowId);
				} else {
					table.idField.setLong(entity, rowId);
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
	}

	private static long idOf(Table table, Object entity) throws DbException {
		if (table.idField == null) {
			return 0;
		}
		try {
			return ((Number) table.idField.get(entity)).longValue();
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static ContentValues values(Table table, Object entity, boolean withId) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field field : table.columns) {
				if (field == table.idField && !withId) {
					continue;
				}
				String name = field.getName();
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value).booleanValue() ? 1 : 0);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else if (value instanceof Float) {
					values.put(name, (Float) value);
				} else {
					// In this stub any other field type is cast to String, whereas xUtils converts
					// further types, such as Date, through its column converters.
					values.put(name, (String) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	private static <T> T read(Table table, Class<T> type, Cursor cursor) throws DbException {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : table.columns) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> t = field.getType();
				if (t == int.class || t == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (t == double.class || t == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (t == float.class || t == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else {
					field.set(entity, cursor.getString(index));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}
}
