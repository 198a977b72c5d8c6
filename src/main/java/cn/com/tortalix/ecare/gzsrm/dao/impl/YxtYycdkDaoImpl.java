/*
 * Implements YxtYycdkDao by handing BaseDaoImpl a DBHelper and the YxtYycdk entity class, so all
 * storage logic lives in the base class.
 */
package cn.com.tortalix.ecare.gzsrm.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.gzsrm.dao.YxtYycdkDao;
import cn.com.tortalix.ecare.gzsrm.model.YxtYycdk;
import cn.com.tortalix.ecare.gzsrm.utils.DBHelper;

public class YxtYycdkDaoImpl extends BaseDaoImpl<YxtYycdk> implements YxtYycdkDao {

    public YxtYycdkDaoImpl(Context context) {
        // Each instance builds its own DBHelper from the supplied Context.
        super(new DBHelper(context), YxtYycdk.class);
    }

}
