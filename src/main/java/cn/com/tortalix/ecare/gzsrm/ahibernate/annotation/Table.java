/*
 * MyDBHelper.getTableName reads this at runtime, and both table creation and BaseDaoImpl take the
 * SQL table name from there.
 */
package cn.com.tortalix.ecare.gzsrm.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table name of an entity; without it the table takes the class's simple name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
