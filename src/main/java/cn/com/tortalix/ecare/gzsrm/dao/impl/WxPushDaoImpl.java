/*
 * Implements WxPushDao by handing BaseDaoImpl a DBHelper and the WxPush entity class, so all
 * storage logic lives in the base class.
 */
package cn.com.tortalix.ecare.gzsrm.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.gzsrm.dao.WxPushDao;
import cn.com.tortalix.ecare.gzsrm.model.WxPush;
import cn.com.tortalix.ecare.gzsrm.utils.DBHelper;

public class WxPushDaoImpl extends BaseDaoImpl<WxPush> implements WxPushDao {

    public WxPushDaoImpl(Context context) {
        // Each instance builds its own DBHelper from the supplied Context.
        super(new DBHelper(context), WxPush.class);
    }

}
