/*
 * Declares the data-access contract for EMMessageLocal records; all operations come from BaseDao.
 */
package cn.com.tortalix.ecare.gzsrm.dao;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.gzsrm.model.EMMessageLocal;

public interface EMMessageLocalDao extends BaseDao<EMMessageLocal> {

}
