// Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.Selector): a query over one entity's table
// with an optional single where condition and an optional order, for DbUtils.findAll.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

import com.lidroid.xutils.exception.DbException;

public class Selector {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=");

	private final Class<?> entityType;
	private String whereColumn;
	private String whereOp;
	private Object whereValue;
	private String orderColumn;
	private boolean orderDesc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereColumn = columnName;
		whereOp = op;
		whereValue = value;
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderColumn = columnName;
		orderDesc = desc;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * The SELECT statement for the table; the where value is added to bindArgs and appears in
	 * the statement only as a "?" placeholder.
	 */
	public String toSql(Table table, List<String> bindArgs) throws DbException {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append('"');
		if (whereColumn != null) {
			checkColumn(table, whereColumn);
			String op = whereOp == null ? "" : whereOp.trim();
			if (!OPERATORS.contains(op)) {
				throw new DbException("unsupported operator: " + whereOp);
			}
			sql.append(" WHERE \"").append(whereColumn).append("\" ");
			if (whereValue == null) {
				if ("=".equals(op)) {
					sql.append("IS NULL");
				} else if ("!=".equals(op) || "<>".equals(op)) {
					sql.append("IS NOT NULL");
				} else {
					throw new DbException("null value with operator " + op);
				}
			} else {
				sql.append(op).append(" ?");
				if (whereValue instanceof Boolean) {
					bindArgs.add(((Boolean) whereValue).booleanValue() ? "1" : "0");
				} else {
					bindArgs.add(String.valueOf(whereValue));
				}
			}
		}
		if (orderColumn != null) {
			checkColumn(table, orderColumn);
			sql.append(" ORDER BY \"").append(orderColumn).append('"').append(orderDesc ? " DESC" : " ASC");
		}
		return sql.toString();
	}

	private static void checkColumn(Table table, String columnName) throws DbException {
		if (table.column(columnName) == null) {
			throw new DbException("no column " + columnName + " in " + table.name);
		}
	}
}
