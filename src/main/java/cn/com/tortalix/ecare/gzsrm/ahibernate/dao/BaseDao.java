package cn.com.tortalix.ecare.gzsrm.ahibernate.dao;

import java.util.List;
import java.util.Map;

/**
 * Data access for one entity class and its table.
 */
public interface BaseDao<T> {

	/**
	 * Inserts the entity's non-null fields; returns the new row id, or -1.
	 */
	long insert(T entity);

	/**
	 * Runs a statement that returns no rows, binding the ? placeholders to bindArgs.
	 */
	void execSql(String sql, Object[] bindArgs);

	/**
	 * Runs a query; each row is a map from column name to the value as text.
	 */
	List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);
}
