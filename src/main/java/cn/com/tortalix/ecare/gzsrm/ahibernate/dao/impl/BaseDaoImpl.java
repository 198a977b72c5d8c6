/*
 * The constructor resolves the table name and column fields once, using MyDBHelper's reflection
 * helpers, so inserts and table creation agree on names. insert turns each non-null field into
 * text keyed by its field name. The two SQL methods pass straight through to the database.
 */
package cn.com.tortalix.ecare.gzsrm.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.gzsrm.ahibernate.util.MyDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDaoImpl<T> implements BaseDao<T> {

	private MyDBHelper dbHelper;
	private String tableName;
	private List<Field> columns;

	public BaseDaoImpl(MyDBHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.tableName = MyDBHelper.getTableName(clazz);
		this.columns = MyDBHelper.getColumns(clazz);
	}

	public long insert(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns) {
				Object value = field.get(entity);
				// Null fields, the id among them, are left to the column default.
				if (value != null) {
					// Values go in as strings; SQLite's INTEGER column affinity stores numeric
					// text as numbers.
					values.put(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be inserted.
		return dbHelper.getWritableDatabase().insert(tableName, null, values);
	}

	public void execSql(String sql, Object[] bindArgs) {
		dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
	}

	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// getString gives null for SQL NULL, so a map can hold null values. A query
					// with no rows returns an empty list.
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
