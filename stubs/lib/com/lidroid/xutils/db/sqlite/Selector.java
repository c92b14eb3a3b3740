// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.db.sqlite;

/**
 * A query of DbUtils.findAll: the rows of one entity class, at most limit of them.
 */
public class Selector {

	private final Class<?> entityType;
	/**
	 * xUtils's Selector also takes where, orderBy and offset.
	 */
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The row limit, or -1 for all rows. */
	public int getLimit() {
		return limit;
	}
}
