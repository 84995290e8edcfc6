// Stand-in for xUtils 2 table mapping (used by com.lidroid.xutils.DbUtils and Selector): one table
// per entity class, one column per public non-static, non-transient field of a plain type, the
// int/long field "id" being the INTEGER PRIMARY KEY AUTOINCREMENT.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {

	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	/** Table name: the entity's class name with '.' and '$' turned into '_'. */
	public final String name;
	/** All mapped fields, the id field included. */
	public final List<Field> columns;
	/** The primary key field, or null when the entity has no int/long "id" field. */
	public final Field idField;

	private Table(Class<?> type) {
		name = type.getName().replace('.', '_').replace('$', '_');
		List<Field> list = new ArrayList<Field>();
		Field id = null;
		for (Field field : type.getFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
				continue;
			}
			field.setAccessible(true);
			list.add(field);
			if ("id".equals(field.getName()) && (field.getType() == int.class || field.getType() == long.class)) {
				id = field;
			}
		}
		columns = Collections.unmodifiableList(list);
		idField = id;
	}

	public static synchronized Table get(Class<?> type) {
		Table table = TABLES.get(type);
		if (table == null) {
			table = new Table(type);
			TABLES.put(type, table);
		}
		return table;
	}

	/** The mapped field of that column name, or null. */
	public Field column(String columnName) {
		for (Field field : columns) {
			if (field.getName().equals(columnName)) {
				return field;
			}
		}
		return null;
	}

	public String createSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
		for (int i = 0; i < columns.size(); i++) {
			Field field = columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(field.getName()).append("\" ");
			if (field == idField) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(field.getType()));
			}
		}
		return sql.append(')').toString();
	}

	/** SQLite column type for a field type, or null when the type is not stored. */
	public static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		return null;
	}
}
