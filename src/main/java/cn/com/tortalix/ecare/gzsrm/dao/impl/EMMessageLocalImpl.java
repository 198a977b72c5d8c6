/*
 * All behavior comes from BaseDaoImpl bound to the EMMessageLocal table. Each instance opens its
 * own DBHelper built from the given context.
 */
package cn.com.tortalix.ecare.gzsrm.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.gzsrm.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.gzsrm.model.EMMessageLocal;
import cn.com.tortalix.ecare.gzsrm.utils.DBHelper;

public class EMMessageLocalImpl extends BaseDaoImpl<EMMessageLocal> implements EMMessageLocalDao {

	public EMMessageLocalImpl(Context context) {
		super(new DBHelper(context), EMMessageLocal.class);
	}

}
