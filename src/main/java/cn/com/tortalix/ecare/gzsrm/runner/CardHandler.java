/*
 * Fetches a card list from the findCardListByYydm endpoint, caches it and delivers it parsed.
 * handingBusiness shows a progress dialog and posts one jsonReq form field, and both listeners
 * close the dialog before reporting. On success the raw msg string is saved under the cardlist
 * preference key, then parsed into a list of Node objects for onHandingSuccess. Every other
 * outcome reaches onHandingFail.
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.util.Log;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.Node;
import cn.com.tortalix.ecare.gzsrm.utils.ApiRequests;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringPostRequest;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.tortalix.ecare.gzsrm.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取可用的大类卡，并保存
 */
public class CardHandler {

	private static final String TAG = CardHandler.class.getSimpleName();
	private Context context;
	private CustomProgressDialog proDialog; // 对话框

	public CardHandler(Context context) {
		this.context = context;
	}

	/**
	 * 业务基础请求功能
	 * 
	 * @param business
	 * @param title
	 */
	public void handingBusiness(final HandingBusiness business, String title) {
		openProDialog(title);
		Map<String, Object> reqmap = new HashMap<String, Object>();
		reqmap.put("yydm", "gz_gy_02");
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
								// A missing success field yields null, and unboxing it throws into
								// the catch, giving code 10000.
								if (json.getBoolean("success")) {
									// Saved before parsing, so a msg that is not a Node array
									// still overwrites the cached value while the parse error
									// lands in the catch as code 10000.
									PreferencesUtils.putString(context,
											"cardlist", json.getString("msg"));
									if (business != null)
										business.onHandingSuccess(JSON
												.parseArray(
														json.getString("msg"),
														Node.class));
								} else {
									if (business != null)
										business.onHandingFail(
												json.getString("errcode"),
												json.getString("err"));
								}
							} else {
								// A null parse result reports code 10000 with empty text rather
								// than the connection message.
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
				}, URLUtils.HOSTMAIN
						+ "/EcareServer/comm!findCardListByYydm.do", tmap,
				context);
		MyApplication.addRequest(gsonPostRequest, TAG);
	}

	// 进入界面打开加载进度条
	protected void openProDialog(String title) {
		// Each call replaces proDialog with a new dialog; a null or empty title becomes empty
		// text.
		String message = StringUtil.isEmpty(title) ? "" : title;
		proDialog = CustomProgressDialog.createDialog(context);
		proDialog.setMessage(message);
		proDialog.show();
		proDialog.setCanceledOnTouchOutside(false);
	}

	// 关闭加载对话框
	protected void closeProDialog() {
		// Closes only a dialog that is showing, so a call when none was opened does nothing.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

}
