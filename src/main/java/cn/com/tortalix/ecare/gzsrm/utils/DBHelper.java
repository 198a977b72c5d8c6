/*
 * Sets the app's SQLite database file name and schema version, and passes the three model classes
 * YxtYycdk, WxPush and EMMessageLocal to MyDBHelper.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.content.Context;

import cn.com.tortalix.ecare.gzsrm.ahibernate.util.MyDBHelper;
import cn.com.tortalix.ecare.gzsrm.model.EMMessageLocal;
import cn.com.tortalix.ecare.gzsrm.model.WxPush;
import cn.com.tortalix.ecare.gzsrm.model.YxtYycdk;

public class DBHelper extends MyDBHelper {

	private static final String DBNAME = "EcaregzAndroid.db";
	private static final int DBVERSION = 1;
	private static final Class<?>[] clazz = { YxtYycdk.class,WxPush.class,EMMessageLocal.class};

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
