/*
 * Declares the data-access contract for YxtYycdk records; all operations come from BaseDao.
 */
package cn.com.tortalix.ecare.gzsrm.dao;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.gzsrm.model.YxtYycdk;

public interface YxtYycdkDao extends BaseDao<YxtYycdk> {

}
