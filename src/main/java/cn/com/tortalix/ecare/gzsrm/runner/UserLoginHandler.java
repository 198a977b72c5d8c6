/*
 * Sends account requests to the EcareServer endpoints and reports each outcome to a
 * HandingBusiness callback. The requests cover login, login with the account only, registration,
 * record building, lookup by phone and code, and family-member update. Every public method packs
 * its arguments into a map and serializes it, nulls kept, into one form field named jsonReq. It
 * then builds a StringPostRequest through ApiRequests, queues it in MyApplication under TAG, and,
 * except for the background login, shows a progress dialog. The response listeners close that
 * dialog and map the server JSON onto onHandingSuccess or onHandingFail. Both logins and
 * registration also write the user and account into preferences.
 */
package cn.com.tortalix.ecare.gzsrm.runner;

import android.content.Context;
import android.util.Log;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.common.MyTimeUtil;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.model.YxtUsercard;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserjtcy;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzc;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserLoginHandler {
	
	/**
	 * Serves both as the log tag and as the tag every request is queued under in MyApplication, so
	 * all requests from this class share one tag.
	 */
	private static final String TAG = UserLoginHandler.class.getSimpleName();
	/**
	 * Used for preference reads and writes, request building and dialog creation for as long as
	 * the handler lives.
	 */
	private Context context;
	/**
	 * Holds only the most recently opened dialog; each openProDialog call replaces it, and
	 * closeProDialog acts on whatever it holds when a response arrives.
	 */
	private CustomProgressDialog proDialog;
	
	
	public UserLoginHandler(Context context){
		this.context = context;
	}
	
	
	/**
	 * 登录
	 * @param business
	 * @param dlzh
	 * @param dlmm
	 * @param title
	 */
	public void handingBusiness(final HandingBusiness business,final String dlzh,final String dlmm,String title) {
		// Account and password travel inside one JSON object under jsonReq rather than as separate
		// form fields; toJsonWithNull keeps null values as explicit entries.
		Map<String, Object> reqmap = new HashMap<String, Object>();
		reqmap.put("dlzh", dlzh);
		reqmap.put("dlmm", dlmm);
		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("jsonReq",JsonBuilder.getInstance().toJsonWithNull(reqmap));
		StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Closing first means the dialog goes away on every path below, including the
				// failure branches.
				closeProDialog();
				Log.e(TAG, response);
				try {
					JSONObject json = JSON.parseObject(response);
					if (json != null) {
						// getBoolean yields a Boolean; if "success" is absent, unboxing it throws
						// and the catch below reports code "10000".
						if (json.getBoolean("success")) {
							Log.e(TAG, json.getString("msg"));
							YxtUserzb userzb=JSON.parseObject(json.getString("msg"),YxtUserzb.class);
							//判断当前的登录账号和之前的登录账号是否一致，如果不一致则清空之前保存的用户信息
							if(!StringUtil.isEquals(userzb.getDlzh(),PreferencesUtils.getString(context,"dlzh",""))){
								PreferencesUtils.putString(context,"userinfo","");
							}
							// The raw msg JSON is stored unchanged, while the stored account is
							// the argument, not the server's value.
							PreferencesUtils.putString(context,"user",json.getString("msg"));
							PreferencesUtils.putString(context,"dlzh",dlzh);
							// The key joins today's date in MyTimeUtil.yyyy_MM_dd format, a dash
							// and the account, so each account gets one flag per day; logging in
							// on two days leaves two keys.
							PreferencesUtils.putString(context,MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd, new Date())+"-"+dlzh,"true");

							// business may be null; every callback is guarded, so a request can be
							// sent with no listener.
							if (business != null) {
								business.onHandingSuccess(json.getString("msg"));
							}
						} else {
							if (business != null)
								business.onHandingFail(json.getString("errcode"), json.getString("err"));
						}
					} else {
						// A null parse result is reported as code "10000" with an empty message.
						if (business != null)
							business.onHandingFail("10000", "");
					}
				} catch (Exception e) {
					// Also catches exceptions thrown by onHandingSuccess itself, which then turn
					// into a failure callback after the success one.
					if (business != null)
						business.onHandingFail("10000", "连接服务器失败！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures get the same "10000" code as parse failures, so callers
				// cannot tell them apart by code.
				closeProDialog();
				if (business != null)
					business.onHandingFail("10000", "连接服务器失败！");
			}
		}, URLUtils.HOSTMAIN+"/EcareServer/login!login20151110.do", tmap, context);
		// The request is queued before the dialog is shown; the response arrives later through the
		// listeners, so closeProDialog normally finds the dialog openProDialog sets below.
		MyApplication.addRequest(gsonPostRequest, TAG);
		openProDialog(title);
	}


	/**
	 * 后台登录
	 * @param business
	 * @param dlzh
	 * @param title
	 */
	public void handingBusinessBack(final HandingBusiness business,final String dlzh,String title) {
		// Only the account is sent, with no password.
		Map<String, Object> reqmap = new HashMap<String, Object>();
		reqmap.put("dlzh", dlzh);
		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("jsonReq",JsonBuilder.getInstance().toJsonWithNull(reqmap));
		StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// This method opens no dialog, so this call dismisses any dialog this handler
				// opened for another request that is still showing.
				closeProDialog();
				Log.e(TAG, response);
				// Exceptions inside this try, including a missing success flag, end in an empty
				// catch with no callback, and the error listener below calls none either, so
				// business hears only of responses that parse.
				try {
					JSONObject json = JSON.parseObject(response);
					if (json != null) {
						if (json.getBoolean("success")) {
							YxtUserzb userzb=JSON.parseObject(json.getString("msg"),YxtUserzb.class);
							//判断当前的登录账号和之前的登录账号是否一致，如果不一致则清空之前保存的用户信息
							if(!StringUtil.isEquals(userzb.getDlzh(),PreferencesUtils.getString(context,"dlzh",""))){
								PreferencesUtils.putString(context,"userinfo","");
							}
							PreferencesUtils.putString(context,"user",json.getString("msg"));
							PreferencesUtils.putString(context,"dlzh",dlzh);
							PreferencesUtils.putString(context,MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd, new Date())+"-"+dlzh,"true");

							if (business != null) {
								business.onHandingSuccess(json.getString("msg"));
							}
						} else {
							if (business != null)
								business.onHandingFail(json.getString("errcode"), json.getString("err"));
						}
					} else {
						if (business != null)
							business.onHandingFail("10000", "");
					}
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only closes the dialog; no failure is reported.
				closeProDialog();
			}
		}, URLUtils.HOSTMAIN+"/EcareServer/login!loginBack.do", tmap, context);
		// No dialog is opened here, so the title argument is not used.
		MyApplication.addRequest(gsonPostRequest, TAG);
	}
	
	
	/**
	 * 注册
	 * @param business
	 * @param dlzh
	 * @param dlmm
	 * @param message
	 * @param title
	 */
	public void handingRegisteBusiness(final HandingBusiness business,final String dlzh,final String dlmm,String message,String title){
		Map<String, Object> reqmap = new HashMap<String, Object>();
		// The login account doubles as the contact phone, and the fixed values zclx 1 with "APP"
		// and active 2 with its display text are always sent; message travels beside the entity in
		// the map.
		YxtUserzc userzc = new YxtUserzc();
		userzc.setDlzh(dlzh);
		userzc.setDlmm(dlmm);
		userzc.setLxdh(dlzh);
		userzc.setZclx(1);
		userzc.setZclxDis("APP");
		userzc.setActive(2);
		userzc.setActiveDis("游客");
		reqmap.put("entity", userzc);
		reqmap.put("message",message);
		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("jsonReq",JsonBuilder.getInstance().toJsonWithNull(reqmap));
		StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				closeProDialog();
				Log.e(TAG, response);
				try {
					JSONObject json = JSON.parseObject(response);
					if (json != null) {
						if (json.getBoolean("success")) {
							YxtUserzb yxtUserzb=JSON.parseObject(json.getString("msg"),YxtUserzb.class);
							// Unlike login, the user is stored re-serialized from the parsed
							// YxtUserzb, so only fields that class maps survive. The account comes
							// from the server reply, and neither "userinfo" nor the daily flag is
							// touched.
							PreferencesUtils.putString(context,"user",JsonBuilder.getInstance().toJsonWithNull(yxtUserzb));
							PreferencesUtils.putString(context,"dlzh",yxtUserzb.getDlzh());
							if (business != null) {
								business.onHandingSuccess(json.getString("msg"));
							}
						} else {
							if (business != null)
								business.onHandingFail(json.getString("errcode"), json.getString("err"));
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
		}, URLUtils.HOSTMAIN+"/EcareServer/user!regUser.do", tmap, context);
		MyApplication.addRequest(gsonPostRequest, TAG);
		openProDialog(title);
	}
	
	
	/**
	 * 建档
	 * @param business
	 * @param url
	 * @param userList
	 * @param userCard
	 * @param title
	 */
	public void handingBuildRecordBusiness(final HandingBusiness business,String url,YxtUserList userList,YxtUsercard userCard,String title){
		Map<String, Object> reqmap = new HashMap<String, Object>();
		// url is sent as data in the body; the request always targets the fixed
		// buildRecord20160601.do endpoint.
		reqmap.put("url", url);
		reqmap.put("entity", userList);
		reqmap.put("userCard", userCard);
		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("jsonReq",JsonBuilder.getInstance().toJsonWithNull(reqmap));
		StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				closeProDialog();
				Log.e(TAG, response);
				try {
					JSONObject json = JSON.parseObject(response);
					if (json != null) {
						// Success only forwards msg; nothing is persisted.
						if (json.getBoolean("success")) {
							if (business != null) {
								business.onHandingSuccess(json.getString("msg"));
							}
						} else {
							if (business != null)
								business.onHandingFail(json.getString("errcode"), json.getString("err"));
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
		}, URLUtils.HOSTMAIN+"/EcareServer/user!buildRecord20160601.do", tmap, context);
		MyApplication.addRequest(gsonPostRequest, TAG);
		openProDialog(title);
	}
	
	
	/**
	 * 找回密码
	 * @param business
	 * @param sjh
	 * @param message 验证码
	 * @param title
	 */
	public void handingFindUserBusiness(final HandingBusiness business,String sjh,String message,String title){
		Map<String, Object> reqmap = new HashMap<String, Object>();
		// Phone number and code go as two plain fields of the JSON object.
		reqmap.put("sjh", sjh);
		reqmap.put("message", message);
		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("jsonReq",JsonBuilder.getInstance().toJsonWithNull(reqmap));
		StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				closeProDialog();
				Log.e(TAG, response);
				try {
					JSONObject json = JSON.parseObject(response);
					if (json != null) {
						if (json.getBoolean("success")) {
							if (business != null) {
								business.onHandingSuccess(json.getString("msg"));
							}
						}else {
							if (business != null) {
								business.onHandingFail(json.getString("errcode"),json.getString("err"));
							}
						}
					}else {
						if (business != null) {
							business.onHandingFail("10000","");
						}
					}
				} catch (Exception e) {
					if (business != null) {
						business.onHandingFail("10000", "连接服务器失败！");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProDialog();
				if (business != null) {
					business.onHandingFail("10000", "连接服务器失败！");
				}
			}
		}, URLUtils.HOSTMAIN+"/EcareServer/user!findPassword.do", tmap, context);
		MyApplication.addRequest(gsonPostRequest, TAG);
		openProDialog(title);
	}
	
	
	
	/**
	 * 修改家庭成员信息
	 * @param business
	 * @param userjtcy
	 * @param message
	 * @param title
	 */
	public void handingModifyJtcyBusiness(final HandingBusiness business,YxtUserjtcy userjtcy,String message,String title){
		Map<String, Object> reqmap = new HashMap<String, Object>();
		// The family-member entity is serialized with its null fields kept, next to the code in
		// message.
		reqmap.put("entity", userjtcy);
		reqmap.put("message", message);
		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("jsonReq",JsonBuilder.getInstance().toJsonWithNull(reqmap));
		StringPostRequest gsonPostRequest = ApiRequests.getDummyObjectPost(new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				closeProDialog();
				Log.e(TAG, response);
				try {
					JSONObject json = JSON.parseObject(response);
					if (json != null) {
						if (json.getBoolean("success")) {
							if (business != null) {
								// Nothing is stored locally; the caller receives msg as returned.
								business.onHandingSuccess(json.getString("msg"));
							}
						}else {
							if (business != null) {
								business.onHandingFail(json.getString("errcode"),json.getString("err"));
							}
						}
					}else {
						if (business != null) {
							business.onHandingFail("10000","");
						}
					}
				} catch (Exception e) {
					if (business != null) {
						business.onHandingFail("10000", "连接服务器失败！");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProDialog();
				if (business != null) {
					business.onHandingFail("10000", "连接服务器失败！");
				}
			}
		}, URLUtils.HOSTMAIN+"/EcareServer/user!updateJtcy.do", tmap, context);
		MyApplication.addRequest(gsonPostRequest, TAG);
		openProDialog(title);
	}
	
	/**
	 * 打开加载窗口方法
	 * @param msg
	 */
	protected void openProDialog(String msg){
		// Whatever StringUtil.isEmpty treats as empty is replaced by "" before being set as the
		// message.
		if(StringUtil.isEmpty(msg))
			msg = "";
		// A new dialog is created on every call and replaces the field.
		proDialog = CustomProgressDialog.createDialog(context);
		proDialog.setMessage(msg);
		proDialog.show();
		// Touches outside the dialog do not cancel it, so it stays until a listener closes it.
		proDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * 关闭加载窗方法
	 */
	protected void closeProDialog(){
		// The field is null when no dialog has been opened yet, for example when only the
		// background login has run; isShowing skips dismissing a dialog already closed by an
		// earlier response.
		if(proDialog!=null){
			if(proDialog.isShowing()){
				proDialog.dismiss();
			}
		}
	}
	
	
}
