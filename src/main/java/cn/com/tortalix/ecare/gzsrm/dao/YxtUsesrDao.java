/*
 * Declares the data-access contract for YxtUserzb records; all operations come from BaseDao.
 */
package cn.com.tortalix.ecare.gzsrm.dao;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;

public interface YxtUsesrDao extends BaseDao<YxtUserzb> {

}
