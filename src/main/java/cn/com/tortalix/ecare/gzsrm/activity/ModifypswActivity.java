/*
 * Changes the logged-in user's password. The title-bar right button runs checkRequires, shows a
 * progress dialog, and calls MessageHandler.modifyPsw with the account from MyApplication and the
 * trimmed old and new passwords. On success a prompt closes the screen. A second path lives here
 * too: modifyUser posts the same data straight to the server, stores the returned user in
 * preferences and MyApplication, and reports through myHandler with codes 4 (success) and 5
 * (failure). The ModifyUser runnable wraps modifyUser so it can run off the main thread.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.runner.MessageHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 */
public class ModifypswActivity extends BaseActivity {
	private EditTextWithDelete oldPsw;
	private EditTextWithDelete newPsw;
	/**
	 * The confirmation field is only compared with newPsw and is never sent.
	 */
	private EditTextWithDelete newPsws;

	@Override
	public void setView() {
		setContentView(R.layout.modifypassword);

	}

	@Override
	public void initView() {
		oldPsw = (EditTextWithDelete) findViewById(R.id.oldPsw);
		newPsw = (EditTextWithDelete) findViewById(R.id.newPsw);
		newPsws = (EditTextWithDelete) findViewById(R.id.newPsws);

		initTitleBar();
		menuTitle.setText("修改密码");
		// The right title-bar button, labeled "完成", is the submit action.
		menuRight.setText("完成");

	}

	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		menuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkRequires()) {

					// Opened before the request and closed in both callbacks, so it cannot outlive
					// either outcome.
					openProDialog("修改中。。。");
					new MessageHandler(oThis).modifyPsw(new HandingBusiness() {

						@Override
						public void onHandingSuccess(Object data) {
							closeProDialog();
							MessageUtils.redirectToRecevier(oThis, "密码修改成功!", new MessageUtils.CommonClickCallBack() {
								@Override
								public void onCommonClickCallBack() {
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							});
						}

						@Override
						public void onHandingFail(String errcode,
								String errmessage) {
							closeProDialog();
							MessageUtils.showMsgDialog(oThis, errmessage);
						}
					}, MyApplication.getInstance().getCurrentUser().getDlzh(),
							oldPsw.getText().toString().trim(), newPsw.getText()
									.toString().trim());

				}
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, marking only that field. An empty
	 * confirmation only fails as a mismatch.
	 */
	public boolean checkRequires() {
		boolean result = true;
		int ecolor = Color.RED; // 红色
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		String estring;
		if (StringUtil.isEmpty(oldPsw.getText().toString().trim())) {
			estring = "请输入原密码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			oldPsw.setError(ssbuilder);
			result = false;
		} else if (StringUtil.isEmpty(newPsw.getText().toString().trim())) {
			estring = "请输入新密码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			newPsw.setError(ssbuilder);
			result = false;
		} else if (!StringUtil.isEquals(newPsw.getText().toString().trim(),
				newPsws.getText().toString().trim())) {
			estring = "两次密码输入不一致";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			newPsws.setError(ssbuilder);
			result = false;
		}
		return result;
	}

	/**
	 * Receives modifyUser's result on the main thread. A message with a null obj closes the
	 * progress dialog but shows nothing.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 4:
				closeProDialog();
				if (msg.obj != null) {
					// The session is logged out before the success prompt, and acknowledging the
					// prompt closes the screen.
					MyApplication.getInstance().logout();
					MessageUtils.redirectToRecevier(oThis,
							(String) msg.obj,
							new MessageUtils.CommonClickCallBack() {
								@Override
								public void onCommonClickCallBack() {
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							});
				}

				break;
			case 5:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgDialog(oThis, (String) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps modifyUser so its blocking HTTP post can run on a worker thread, with the result
	 * delivered back through myHandler.
	 */
	private class ModifyUser implements Runnable {
		@Override
		public void run() {
			modifyUser();
		}
	}

	/**
	 * Serializes the account and both passwords as one JSON string in the "jsonReq" form field. It
	 * then reads "success", "msg" (the updated user) or "err" from the response.
	 */
	public void modifyUser() {
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("dlzh", MyApplication.getInstance().getCurrentUser().getDlzh());
		map.put("oldPsw", oldPsw.getText().toString().trim());
		map.put("newPsw", newPsw.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/user!modifyPaswd.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					YxtUserzb userzb = JSON.parseObject(json.getString("msg"),
							YxtUserzb.class);
					// When the returned account differs from the stored "dlzh", the cached
					// "userinfo" is cleared so it cannot belong to another account.
					if (!StringUtil.isEquals(userzb.getDlzh(),
							PreferencesUtils.getString(oThis, "dlzh", ""))) {
						PreferencesUtils.putString(oThis, "userinfo", "");
					}

					// Stores the returned user and account, and refreshes MyApplication's name and
					// password so later requests use the new credentials.
					PreferencesUtils.putString(oThis, "user",
							JsonBuilder.getInstance().toJsonWithNull(userzb));
					PreferencesUtils.putString(oThis, "dlzh", userzb.getDlzh());
					MyApplication.getInstance().setUserName(userzb.getDlzh());
					MyApplication.getInstance().setPassword(userzb.getDlmm());

					msg.what = 4;
					msg.obj = "密码修改成功!";
				} else {
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			} else {
				// A null response and any exception, including a malformed "msg", give the same
				// connection-failure message.
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}

		// Every path sets what and obj, so exactly one result message is always posted.
		myHandler.sendMessage(msg);
	}
}
