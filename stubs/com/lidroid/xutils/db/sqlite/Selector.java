/* Stand-in for xUtils 2 (com.lidroid.xutils): Selector, the query of DbUtils.findFirst/findAll. */
package com.lidroid.xutils.db.sqlite;

/**
 * A query over one entity class: an optional WhereBuilder and ORDER BY columns. DbUtils reads it through
 * getEntityType(), getWhereBuilder() and getOrderBy().
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			whereBuilder = WhereBuilder.b(columnName, op, value);
		} else {
			whereBuilder.and(columnName, op, value);
		}
		return this;
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		if (orderBy.length() > 0) {
			orderBy.append(", ");
		}
		orderBy.append(WhereBuilder.quote(columnName)).append(desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	/**
	 * The ORDER BY list without the keywords, or "" when none was given.
	 */
	public String getOrderBy() {
		return orderBy.toString();
	}
}
