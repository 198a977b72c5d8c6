/*
 * SQLiteOpenHelper calls onCreate the first time the database is opened and onUpgrade when the
 * version passed in rises. Both walk the modelClasses array given to the constructor. Table and
 * column names come from the same two static helpers that BaseDaoImpl uses.
 */
package cn.com.tortalix.ecare.gzsrm.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.tortalix.ecare.gzsrm.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates one table per entity class: a column per declared field, same name. A field "id" becomes
 * the autoincrement key; whole-number fields are INTEGER, the rest TEXT.
 */
public class MyDBHelper extends SQLiteOpenHelper {

	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion,
			Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			// For a class Foo with fields Long id, String name and int age, this builds CREATE
			// TABLE Foo (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER).
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(getTableName(clazz)).append(" (");
			List<Field> fields = getColumns(clazz);
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				Class<?> type = field.getType();
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(field.getName());
				// The id check comes first, so a field named id becomes the key whatever its type.
				if ("id".equals(field.getName())) {
					sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
					sql.append(" INTEGER");
				} else {
					sql.append(" TEXT");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	/**
	 * The tables hold only cached server data, so an upgrade starts them afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		// Every table is rebuilt empty, so all rows are lost on any upgrade.
		onCreate(db);
	}

	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/**
	 * The instance fields of the entity, each one a column.
	 */
	public static List<Field> getColumns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			// Static and synthetic fields are skipped. setAccessible lets BaseDaoImpl read private
			// fields with Field.get.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
