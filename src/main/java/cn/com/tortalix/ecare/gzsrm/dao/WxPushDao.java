/*
 * Declares the data-access contract for WxPush records; all operations come from BaseDao.
 */
package cn.com.tortalix.ecare.gzsrm.dao;

import cn.com.tortalix.ecare.gzsrm.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.gzsrm.model.WxPush;

public interface WxPushDao extends BaseDao<WxPush> {

}
