/*
 * One instance, stored in a static field during onCreate, holds app-wide state: the Volley queue
 * that addRequest feeds, an OSS service over a files-directory folder, the chat account's
 * in-memory name, password and contacts, and the current web address. Login state is not kept in
 * fields; it is read each time from the "user" preference, which holds the user as JSON. valUser
 * chains the checks into one gate for menu entries, and offer is the confirm dialog they share.
 */
package cn.com.tortalix.ecare.gzsrm.common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.LocalOSSService;
import com.alibaba.sdk.android.oss.OSSService;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import cn.com.tortalix.ecare.gzsrm.activity.LoginActivity;
import cn.com.tortalix.ecare.gzsrm.activity.PerfectUserActivity;
import cn.com.tortalix.ecare.gzsrm.activity.TiecardActivity;
import cn.com.tortalix.ecare.gzsrm.activity.UserListActivity;
import cn.com.tortalix.ecare.gzsrm.activity.WebActivity;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringPostRequest;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;

/**
 * 应用: 请求队列、登录状态(首选项 "user")、环信账号、当前网页地址
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	public static String currentUserNick = "";
	public static OSSService ossService;
	private RequestQueue requestQueue;
	private String url;
	private String userName;
	private String password;
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Static callers such as addRequest and getInstance depend on this assignment. Android
		// creates the Application before any activity, so they see it set.
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		ossService = new LocalOSSService(new File(getFilesDir(), "oss"));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static void addRequest(StringPostRequest request, String tag) {
		// The tag lets Volley cancel this caller's requests as a group with cancelAll.
		request.setTag(tag);
		instance.requestQueue.add(request);
	}

	public boolean isLogin() {
		// Any non-empty stored user string counts as logged in; its content is not parsed here.
		return StringUtil.isNotEmpty(PreferencesUtils.getString(this, "user", ""));
	}

	/** 当前登录用户, 未登录为null */
	public YxtUserzb getCurrentUser() {
		return JSON.parseObject(PreferencesUtils.getString(this, "user", ""), YxtUserzb.class);
	}

	/** 退出环信 */
	public void logout(final EMCallBack callBack) {
		// Clears only the in-memory account data. The "user" preference stays, so this call does
		// not change isLogin.
		userName = null;
		password = null;
		contactList = null;
		HXSDKHelper.getInstance().logout(callBack);
	}

	public void logout() {
		logout(null);
	}

	public Map<String, String> getHeaderparams() {
		Map<String, String> headers = new HashMap<String, String>();
		try {
			// If the package lookup fails, the header is left out and an empty map is returned.
			headers.put("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return headers;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 依次检查登录、完善信息、家庭成员、绑卡, 都通过后打开网页(带当前家庭成员)
	 */
	public void valUser(final Activity activity, Map<String, String> map) {
		// Order matters: getCurrentUser is parsed only after isLogin passes, and the family member
		// is read only after the profile check.
		if (!isLogin()) {
			offer(activity, "您尚未登录！", "是否立即登录?", new Intent(activity, LoginActivity.class));
		} else if (StringUtil.isEmpty(getCurrentUser().getName())) {
			offer(activity, "您尚未完善注册信息！", "是否立即完善?", new Intent(activity, PerfectUserActivity.class));
		} else if (StringUtil.isEmpty(PreferencesUtils.getString(activity, "userinfo", ""))) {
			offer(activity, "提示", "请选择家庭成员!", new Intent(activity, UserListActivity.class));
		} else {
			YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(activity, "userinfo"), YxtUserList.class);
			// A stored member whose sfbk is "0" is offered the card-binding screen, with that
			// member passed as JSON. Any other value opens the page.
			if (StringUtil.isEquals("0", userList.getSfbk())) {
				Intent intent = new Intent(activity, TiecardActivity.class);
				intent.putExtra("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
				offer(activity, "提示", "该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", intent);
			} else {
				Intent intent = new Intent(activity, WebActivity.class);
				Bundle bundle = new Bundle();
				// map must carry "url". The final address is built from it and the stored member
				// JSON by URLUtils.userinfoUrl.
				bundle.putString("url", URLUtils.userinfoUrl(map.get("url"), PreferencesUtils.getString(activity, "userinfo")));
				intent.putExtras(bundle);
				activity.startActivity(intent);
				AnimUtils.inRightOutleft(activity);
			}
		}
	}

	private void offer(final Activity activity, String title, String msg, final Intent intent) {
		// The first listener starts the intent with the slide-in animation. The second has an
		// empty body, so declining opens nothing.
		MessageUtils.showMsgDialogClick(activity, title, msg, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(intent);
				AnimUtils.inRightOutleft(activity);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
