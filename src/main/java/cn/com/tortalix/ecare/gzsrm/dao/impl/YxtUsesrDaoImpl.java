/*
 * Implements YxtUsesrDao by handing BaseDaoImpl a DBHelper and the YxtUserzb entity class, so all
 * storage logic lives in the base class.
 */
package cn.com.tortalix.ecare.gzsrm.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.gzsrm.dao.YxtUsesrDao;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.utils.DBHelper;

public class YxtUsesrDaoImpl extends BaseDaoImpl<YxtUserzb> implements YxtUsesrDao {

    public YxtUsesrDaoImpl(Context context) {
        // Each instance builds its own DBHelper from the supplied Context.
        super(new DBHelper(context), YxtUserzb.class);
    }

}
