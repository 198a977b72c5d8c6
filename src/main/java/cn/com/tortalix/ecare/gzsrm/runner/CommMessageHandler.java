/*
 * Serves message lists from two sources. handingBusiness reads stored messages from the local
 * EMMessageLocal table on a pooled thread. It posts the result back through a Handler, which
 * invokes the callback on the thread that created it. findHistoryMsg posts a date range, an
 * account and paging values to the findHisListAll endpoint and reports the reply's msg string or
 * an error code. Only findHistoryMsg opens and closes the progress dialog.
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.gzsrm.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.utils.ApiRequests;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.StringPostRequest;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息处理：本地离线消息查询与历史消息查询
 */
public class CommMessageHandler {
	private static final String TAG = CommMessageHandler.class.getSimpleName();
	private Context context;
	private CustomProgressDialog proDialog; // 对话框
	/**
	 * The DAO is created once in the constructor and shared by every local query.
	 */
	private EMMessageLocalDao emMessageLocalDao;

	public CommMessageHandler(Context context) {
		this.context = context;
		emMessageLocalDao = new EMMessageLocalImpl(context);
	}

	/**
	 * 从本地查询离线消息
	 * 
	 * @param business
	 * @param dlzh
	 * @param yydm
	 * @param start
	 * @param limit
	 * @param title
	 */
	public void handingBusiness(final HandingBusiness business, final String dlzh,
			final String yydm, final int start, final int limit, String title) {
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 carries the list of row maps, and what 1 carries a map with errcode and
				// err.
				switch (msg.what) {
				case 0:// 成功
					if (business != null) {
						business.onHandingSuccess(msg.obj);
					}
					break;
				case 1:// 查询数据库失败
					if (business != null) {
						Map<String, String> map = (Map<String, String>) msg.obj;
						business.onHandingFail(map.get("errcode"),
								map.get("err"));
					}
					break;
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<>();
				Message msg = handler.obtainMessage();
				List<Map<String, String>> tempList = new ArrayList<>();
				try {
					// yydm and dlzh are bound as parameters, while start and limit are appended as
					// offset and count. For example, start 20 and limit 10 give limit 20,10, which
					// returns rows 21 to 30. distinct collapses rows that are equal in all six
					// columns.
					String sql = "select distinct message,yydm,bbsid,jtcyid,msgtype,msgTime from EMMessageLocal where 1=1 and yydm=?"
							+ " and dlzh=? limit " + start + "," + limit;
					tempList = emMessageLocalDao.query2MapList(sql,
							new String[] { String.valueOf(yydm), String.valueOf(dlzh) });

					msg.obj = tempList;
					msg.what = 0;
				} catch (Exception e) {
					// A database failure reports the same 10000 code and text as the network error
					// paths.
					msg.what = 1;
					map.put("errcode", "10000");
					map.put("err", "连接服务器失败！");
					msg.obj = map;
				}
				// Reached after either branch, so each query that ends normally or with an
				// Exception sends exactly one message.
				handler.sendMessage(msg);
			};
		};
		ThreadPoolUtils.execute(thread);
	}

	// 进入界面打开加载进度条
	protected void openProDialog(String title) {
		String message = StringUtil.isEmpty(title) ? "" : title;
		proDialog = CustomProgressDialog.createDialog(context);
		proDialog.setMessage(message);
		proDialog.show();
		proDialog.setCanceledOnTouchOutside(false);
	}

	// 关闭加载对话框
	protected void closeProDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	/**
	 * 
	 * 查询历史消息内容 <br/>
	 * 
	 */
	public void findHistoryMsg(final HandingBusiness business,
			String hisStartDate, String hisEndDate, String accountname,
			String start, String limit) {
		// start and limit travel here as strings, unlike the int paging of the local query.
		Map<String, Object> reqmap = new HashMap<String, Object>();
		reqmap.put("hisStartDate", hisStartDate);
		reqmap.put("hisEndDate", hisEndDate);
		reqmap.put("accountname", accountname);
		reqmap.put("start", start);
		reqmap.put("limit", limit);
		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("jsonReq", JsonBuilder.getInstance().toJsonWithNull(reqmap));

		StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						closeProDialog();
						Log.e(TAG, response);
						try {
							JSONObject json = JSON.parseObject(response);
							if (json != null) {
								if (json.getBoolean("success")) {
									if (business != null)
										business.onHandingSuccess(json
												.getString("msg"));
								} else {
									if (business != null)
										business.onHandingFail(
												json.getString("errcode"),
												json.getString("err"));
								}
							} else {
								if (business != null)
									business.onHandingFail("10000", "");
							}
						} catch (Exception e) {
							if (business != null)
								business.onHandingFail("10000", "连接服务器失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProDialog();
						if (business != null)
							business.onHandingFail("10000", "连接服务器失败！");
					}
				}, URLUtils.HOSTMAIN + "/EcarePnServer/messages!findHisListAll.do", tmap,
				context);
		MyApplication.addRequest(gsonPostRequest, TAG);
		// Opened after the request is queued, with an empty message; both listeners close it
		// before calling back.
		openProDialog("");
	}

}
