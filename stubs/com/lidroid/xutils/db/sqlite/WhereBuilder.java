/* Stand-in for xUtils 2 (com.lidroid.xutils): WhereBuilder, the WHERE part of DbUtils queries, updates and deletes. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions joined with AND. Each value goes to the statement as a bound argument ("?"); a null value compared with
 * "=" becomes IS NULL. toString() gives the clause, getBindArgs() its arguments, in the same order.
 */
public class WhereBuilder {
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=", "LIKE");

	private final StringBuilder clause = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder wb = new WhereBuilder();
		wb.append(columnName, op, value);
		return wb;
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		append(columnName, op, value);
		return this;
	}

	private void append(String columnName, String op, Object value) {
		String operator = op.trim().toUpperCase();
		if (!OPERATORS.contains(operator)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		clause.append(quote(columnName));
		if (value == null && "=".equals(operator)) {
			clause.append(" IS NULL");
		} else if (value == null) {
			clause.append(" IS NOT NULL");
		} else {
			clause.append(' ').append(operator).append(" ?");
			args.add(value instanceof Boolean ? Integer.valueOf(((Boolean) value) ? 1 : 0) : value);
		}
	}

	/**
	 * The bound arguments of the clause as text (SQLite compares them by the column's affinity). Used by DbUtils.
	 */
	public String[] getBindArgs() {
		String[] result = new String[args.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = String.valueOf(args.get(i));
		}
		return result;
	}

	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	@Override
	public String toString() {
		return clause.toString();
	}
}
