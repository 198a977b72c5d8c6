/*
 * Lets the user bind a hospital card to a family member whose details arrive as JSON in the
 * "userjtcy" intent extra. It optionally queries the hospital's patient list and lets the user
 * pick one row, which fixes the card type and number. It also runs a 60-second SMS code countdown
 * and submits the bind with the typed code. On success it refreshes the stored "userinfo", reloads
 * the open web page and closes. Results reach the UI either through HandingBusiness callbacks or,
 * in the Runnable-based variants, through myHandler message codes, so all view changes happen on
 * the main thread.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.model.YxtUsercard;
import cn.com.tortalix.ecare.gzsrm.model.YxtYyxxk;
import cn.com.tortalix.ecare.gzsrm.runner.MessageHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserlistHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.DatePickText;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TiecardActivity extends BaseActivity {
	/**
	 * Holds the activity itself so anonymous listeners and handlers can pass it as a Context
	 * without writing TiecardActivity.this.
	 */
	private TiecardActivity oThis = TiecardActivity.this;
	private TextView tiecard_name, tiecard_sfz, tiecard_sjh, tiecard_jzk,
			tiecard_cardno, tiecard_brbz;
	private DatePickText tiecard_sr;
	private LinearLayout tiecard_csrq;
	private TextView tiecard_ts;
	private Button sendmessage, tiecard_add;
	private YxtUserList userList;
	private EditTextWithDelete checkmessage;
	private Timer timer;
	/**
	 * Seconds left on the SMS countdown. It is reset to 60 before each new timer and decremented
	 * only on the timer thread.
	 */
	private int count = 60;
	/**
	 * Stays empty until a patient row is picked, which sets "1", "2", "3" or "5". checkRequires
	 * refuses to submit while it is empty.
	 */
	private String cardtype = "";

	private ListView brListview;
	BrListAdapter adapter = null;

	AlertDialog alert_brlist = null;
	/**
	 * Read by BrListAdapter through this field. The list is replaced wholesale, not edited, so the
	 * adapter created afterwards sees the new list.
	 */
	private List<Map<String, Object>> brList = new ArrayList<Map<String, Object>>();
	private TextView menuTitle_alert, menuRight_alert;
	private ImageView leftMenu_alert, rightIvMenu_alert;

	// 从his病人列表中选中的病人信息
	private String patid = "", blh = "", hzxm = "", sex = "", hissfzh = "",
			lxdz = "", ghbz = "", lxdh = "", pzlx = "", hisbirth = "";
	/**
	 * 发送短信验证码定时任务
	 */
	private Handler handler = new Handler() {
		// msg.what carries the remaining seconds. Zero ends the countdown; any other value is
		// shown on the button.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				sendmessage.setEnabled(true);
				sendmessage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.login1blue2x));
				// Without this cancel the timer would keep ticking and the button would show
				// negative values such as "-1秒".
				timer.cancel();
				sendmessage.setText("获取验证码");
			} else {
				sendmessage.setText(msg.what + "秒");
			}
		};
	};

	@Override
	public void setView() {
		setContentView(R.layout.tiecard);
		// Every later use of userList dereferences it without a null check, so this extra must be
		// present and parseable.
		userList = JSON.parseObject(getIntent().getStringExtra("userjtcy"),
				YxtUserList.class);
	}

	@Override
	public void initView() {

		tiecard_name = (TextView) findViewById(R.id.tiecard_name);
		tiecard_sfz = (TextView) findViewById(R.id.tiecard_sfz);
		tiecard_sjh = (TextView) findViewById(R.id.tiecard_sjh);
		tiecard_jzk = (TextView) findViewById(R.id.tiecard_jzk);
		tiecard_cardno = (TextView) findViewById(R.id.tiecard_cardno);
		tiecard_brbz = (TextView) findViewById(R.id.tiecard_brbz);
		checkmessage = (EditTextWithDelete) findViewById(R.id.tiecard_yzm);

		sendmessage = (Button) findViewById(R.id.tiecard_send);
		tiecard_add = (Button) findViewById(R.id.tiecard_add);
		tiecard_sr = (DatePickText) findViewById(R.id.tiecard_sr);
		tiecard_csrq = (LinearLayout) findViewById(R.id.tiecard_csrq);

		tiecard_ts = (TextView) findViewById(R.id.tiecard_ts);
		initTitleBar();
		menuRight.setText("自助办卡");
		menuRight.setTextSize(14);
		menuTitle.setText("绑定医疗卡");
		// Hospital code js_cz_02 is the only case that shows the birthday row and its tip.
		// checkRequires repeats the same test to make the birthday mandatory there.
		if (StringUtil.isEquals("js_cz_02",
				PreferencesUtils.getString(oThis, "yydm", ""))) {
			tiecard_ts.setVisibility(View.VISIBLE);
			tiecard_csrq.setVisibility(View.VISIBLE);
		} else {
			tiecard_ts.setVisibility(View.GONE);
			tiecard_csrq.setVisibility(View.GONE);
		}
		initTextView();

		// 加载医院信息
		YxtYyxxk yyxxk = JSON.parseObject(PreferencesUtils.getString(oThis,
				"yydetail"), YxtYyxxk.class);
		// A brcx value of 1 triggers a patient lookup by trimmed name, ID number and phone. The
		// success callback opens the selection dialog.
		if (yyxxk.getBrcx() != null && yyxxk.getBrcx() == 1) {
			new UserlistHandler(oThis).initBrList(new HandingBusiness() {
				@Override
				public void onHandingSuccess(Object data) {
					if (data != null) {
						brList = (List<Map<String, Object>>) data;
						// initBrListDialog creates a new adapter, so the notify must come after
						// it.
						initBrListDialog();
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onHandingFail(String errcode, String err) {
					MessageUtils.showMsgDialog(oThis, err);
				}
			}, userList.getName().trim(), userList.getCertno().trim(), userList
					.getLxdh().trim());
		}

		// 判断自助建档是否权限
		if (null != yyxxk.getZzjd() && yyxxk.getZzjd() != 0) {
			// 判断是否绑卡
			if (StringUtil.isEquals("0", userList.getSfbk())) {
				// The self-service card button is shown only when zzjd is non-null and non-zero
				// and the member's sfbk is "0". Every other combination hides it.
				menuRight.setVisibility(View.VISIBLE);
			} else {
				menuRight.setVisibility(View.GONE);
			}
		} else {
			menuRight.setVisibility(View.GONE);
		}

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
				// Forwards the same userjtcy JSON unchanged to the self-service screen and closes
				// this one.
				Intent intent = new Intent(oThis, BookbuildingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userjtcy",
						getIntent().getStringExtra("userjtcy"));
				intent.putExtras(bundle);
				startActivity(intent);
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		sendmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int ecolor = Color.RED; // 指定错误提示的字符颜色
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				SpannableStringBuilder ssbuilder;
				String estring;

				// An empty phone number only marks the field in red. No timer starts and no SMS is
				// requested.
				if (StringUtil.isEmpty(tiecard_sjh.getText().toString().trim())) {
					estring = "请输入手机号";
					ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					tiecard_sjh.setError(ssbuilder);
				} else {
					// The button is disabled while the countdown runs, so a second tap cannot
					// start a second timer over the first.
					count = 60;
					sendmessage.setEnabled(false);
					sendmessage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.login1grey2x));
					timer = new Timer();
					// The task runs on the Timer's own thread, so it only posts the count; the
					// handler changes the button on the main thread. The delay is 0 and the period
					// 1000 ms, so messages 60, 59, …, 1 arrive once a second and the 0 at about 60
					// s restores the button.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(count--);
						}
					}, 0, 1000);

					// The SMS request goes through MessageHandler with the trimmed phone number
					// and an in-progress text. Whatever it reports, success text or error, is
					// shown in a dialog.
					MessageHandler messagehandler = new MessageHandler(oThis);
					messagehandler.handingBusiness(new HandingBusiness() {

						@Override
						public void onHandingSuccess(Object data) {
							MessageUtils.showMsgDialog(oThis, (String) data);
						}

						@Override
						public void onHandingFail(String errcode, String err) {
							MessageUtils.showMsgDialog(oThis, err);
						}
					}, tiecard_sjh.getText().toString().trim(), "短信发送中");
				}
			}
		});
		tiecard_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkRequires()) {
					// Declared final because the reload callback below matches the refreshed user
					// list against its lxdh and hzxm.
					final YxtUsercard userCard = new YxtUsercard();
					userCard.setJtcyid(userList.getId());
					userCard.setSfzh(userList.getCertno());
					userCard.setCardtype(cardtype);
					userCard.setCardno(tiecard_cardno.getText().toString()
							.trim());
					userCard.setDlzh(userList.getDlzh());
					userCard.setYydm(PreferencesUtils
							.getString(oThis, "yydm"));
					userCard.setYymc(PreferencesUtils
							.getString(oThis, "yymc"));
					userCard.setBlh(userList.getBlh());
					userCard.setHzxm(userList.getName().trim());
					userCard.setBirth(tiecard_sr.getText().toString().trim());
					userCard.setPatid(patid);
					// This second setBlh replaces the value set from userList with the blh of the
					// picked patient row.
					userCard.setBlh(blh);
					userCard.setSex(sex);
					userCard.setHissfzh(hissfzh);
					userCard.setLxdz(lxdz);
					userCard.setGhbz(ghbz);
					// This is the picked row's phone, not the phone field. The reload below
					// matches rows against it.
					userCard.setLxdh(lxdh);
					userCard.setPzlx(pzlx);
					userCard.setHisbirth(hisbirth);

					// The user-list reload starts only once the user has confirmed the bind's
					// success.
					new UserlistHandler(oThis).SureTied(
							new HandingBusiness() {
								@Override
								public void onHandingSuccess(Object data) {
									closeProDialog();
									MessageUtils.redirectToRecevier(oThis,
											(String) data,
											new MessageUtils.CommonClickCallBack() {

												@Override
												public void onCommonClickCallBack() {
													// The user list is reloaded only after the success
													// dialog's callback fires, so a stale "userinfo"
													// remains until then.
													new UserlistHandler(oThis).UserlistLoading(
															new HandingBusiness() {

																@Override
																public void onHandingSuccess(Object data) {
																	closeProDialog();
																	if (data != null) {
																		List<Map<String, String>> userlist = new ArrayList<Map<String, String>>();
																		userlist = (List<Map<String, String>>) data;


																		// 比对联系电话和姓名，得到当前用户对象并存入配置文件中
																		for (int i = 0; i < userlist.size(); i++) {

																			// Each row is expected to carry lxdh and name. Every
																			// row whose phone and name both match is written, so
																			// when several match the last one is what remains
																			// stored.
																			String lxdh = userlist.get(i).get(
																					"lxdh");
																			String name = userlist.get(i).get(
																					"name");
																			String sfzh = userlist.get(i).get(
																					"sfzh");
																			if (lxdh.equals(userCard.getLxdh())
																					&& name.equals(userCard
																					.getHzxm())) {
																				PreferencesUtils.putString(
																						oThis,
																						"userinfo",
																						JsonBuilder
																								.getInstance()
																								.toJsonWithNull(
																										userlist.get(i)));


																			}
																		}
																		// Reload the web page with the stored user info, encoded,
																		// as its one userinfo query parameter, but only if that
																		// page is still open.
																		if (WebActivity.instance != null) {
																			WebActivity.instance
																					.getmLJWebView().loadUrl(
																							URLUtils.userinfoUrl(MyApplication
																									.getInstance()
																									.getUrl(), PreferencesUtils
																									.getString(
																											oThis,
																											"userinfo")));
																		}
																		// The screen closes only when the reload returned
																		// data; null data leaves it open with the progress
																		// dialog already closed.
																		oThis.finish();
																		AnimUtils.inRightOutleft(oThis);

																	}

																}

																@Override
																public void onHandingFail(String errcode,
																						  String err) {
																	MessageUtils.showMsgDialog(oThis, err);

																}
															});
												}
											});
								}

								@Override
								public void onHandingFail(String errcode,
										String err) {
									// A bind failure closes the progress dialog and shows the
									// server's error text; the screen stays open for another try.
									closeProDialog();
									MessageUtils.showMsgDialog(oThis, err);
								}
							}, userCard, checkmessage.getText().toString()
									.trim(),
							tiecard_sjh.getText().toString().trim());

				}
			}
		});
	}

	/**
	 * Fills the read-only name, ID and phone fields. The phone shown here is what the SMS request
	 * and the bind request send.
	 */
	private void initTextView() {

		tiecard_name.setText(userList.getName());

		tiecard_sfz.setText(userList.getCertno());

		tiecard_sjh.setText(userList.getLxdh());

	}

	/**
	 * 检查输入框输入内容是否符合规则
	 *
	 * @return 是否符合要求
	 */
	protected boolean checkRequires() {
		// Checks run in order and stop at the first failure, so only one error shows at a time:
		// code, then card type, then birthday for js_cz_02 only. For example, an empty code with
		// no card type marks just the code field.
		int ecolor = Color.RED; // 指定错误提示的字符颜色
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder;
		String estring;
		if (StringUtil.isEmpty(checkmessage.getText().toString().trim())) {
			estring = "请输入验证码";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			checkmessage.setError(ssbuilder);
			return false;
		} else if (StringUtil.isEmpty(cardtype.trim())) {
			estring = "请选择卡类型";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			tiecard_jzk.setError(ssbuilder);
			return false;
		} else if (StringUtil.isEquals("js_cz_02",
				PreferencesUtils.getString(oThis, "yydm", ""))
				&& StringUtil.isEmpty(tiecard_sr.getText().toString().trim())) {
			estring = "请选择生日日期";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			// This call passes ssbuilder.toString(), so the red span built above is not carried
			// along.
			tiecard_sr.setError(ssbuilder.toString());
			return false;
		}
		return true;

	}

	@Override
	protected void onDestroy() {
		// Stops a countdown still running, so it no longer updates this closed screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Dispatches results posted by the background methods below on the main thread: 3 is a bind
	 * failure, 5 a plain message, 6 a bind success, 9 a patient list and 10 an empty lookup.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					closeProDialog();
					final YxtYyxxk yyxxk = JSON.parseObject(
							PreferencesUtils.getString(oThis, "yydetail"),
							YxtYyxxk.class);
					// Unlike initView, this offers self-service only when zzjd equals exactly 1
					// and the member's sfbk is "0". Otherwise the error is shown plainly.
					if (yyxxk.getZzjd() != null && yyxxk.getZzjd() == 1
							&& StringUtil.isEquals("0", userList.getSfbk())) {
						MessageUtils.showMsgDialogClick(oThis, (String) msg.obj,
								"是否自助建卡?", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(oThis,
												BookbuildingActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString(
												"userjtcy",
												getIntent().getStringExtra(
														"userjtcy"));
										intent.putExtras(bundle);
										startActivity(intent);
										oThis.finish();
										AnimUtils.inRightOutleft(oThis);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
					} else {
						MessageUtils.showMsgDialog(oThis, (String) msg.obj);
					}
					break;
				// 绑卡成功
				case 6:
					closeProDialog();
					if (null != msg.obj) {
						MessageUtils.redirectToRecevier(oThis, (String) msg.obj,
								new MessageUtils.CommonClickCallBack() {

									@Override
									public void onCommonClickCallBack() {
										if (WebActivity.instance != null) {
											WebActivity.instance
													.getmLJWebView()
													.loadUrl(
															URLUtils.userinfoUrl(MyApplication
																	.getInstance()
																	.getUrl(), PreferencesUtils
																	.getString(
																			oThis,
																			"userinfo")));
										}
										oThis.finish();
										AnimUtils.inRightOutleft(oThis);
									}
								});
					}
					break;
				// 显示提示信息
				case 5:
					closeProDialog();
					if (msg.obj != null)
						MessageUtils.showMsgDialog(oThis, (String) msg.obj);
					break;
				// 初始化病人
				case 9:
					closeProDialog();
					if (msg.obj != null) {
						brList = (List<Map<String, Object>>) msg.obj;
						// Only a non-empty list reopens the dialog. Any dialog still showing is
						// dismissed first, because initBrListDialog always builds a new one.
						if (brList.size() > 0 && !brList.isEmpty()) {
							// 先隐藏弹出框
							if (alert_brlist != null
									&& alert_brlist.isShowing()) {
								alert_brlist.dismiss();
							}
							// 初始化后弹出框
							initBrListDialog();
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// This only closes the progress dialog. The "暂无数据!" text attached by initBrList is
				// not shown.
				case 10:
					closeProDialog();
					break;
			}
		}
	};

	/**
	 * 发送短信
	 */
	public void sendMessage() {
		// Performs a blocking POST and reports through myHandler with code 5 in every case. It is
		// called from the SendMessage runnable.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sjh", tiecard_sjh.getText().toString().trim());
		// The request is one form field, jsonReq, whose value is the JSON object {"sjh": phone}.
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/user!saveMessage.do", params);
		try {
			if (json != null) {
				// Success shows the server's "msg" and failure shows its "err". Both use code 5,
				// so each simply appears in a dialog.
				if (json.getBoolean("success")) {
					msg.what = 5;
					msg.obj = json.getString("msg");
				} else {
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * 确认绑卡
	 */
	public void sureTied() {
		// Builds the card only from userList and the form, without the picked row's HIS fields. It
		// posts entity, SMS code, phone and the stored visit URL as one jsonReq JSON.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		YxtUsercard userCard = new YxtUsercard();
		userCard.setJtcyid(userList.getId());
		userCard.setSfzh(userList.getCertno());
		userCard.setCardtype(cardtype);
		userCard.setCardno(tiecard_cardno.getText().toString().trim());
		userCard.setDlzh(userList.getDlzh());
		userCard.setYydm(PreferencesUtils.getString(oThis, "yydm"));
		userCard.setYymc(PreferencesUtils.getString(oThis, "yymc"));
		userCard.setBlh(userList.getBlh());
		userCard.setHzxm(userList.getName().trim());
		userCard.setBirth(tiecard_sr.getText().toString().trim());
		Map map = new HashMap<String, Object>();
		map.put("entity", userCard);
		map.put("message", checkmessage.getText().toString().trim());
		map.put("lxdh", tiecard_sjh.getText().toString().trim());
		map.put("url", PreferencesUtils.getString(oThis, "visiturl"));
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool
				.getTool()
				.post(URLUtils.HOSTMAIN
						+ "/EcareServer/user!tieCard20160601.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					// The "msg" field is itself a JSON array string. Its first element becomes the
					// stored "userinfo". An empty array throws here and is reported as a
					// connection failure.
					List<HashMap> list = JSON.parseArray(
							json.getString("msg"), HashMap.class);
					// 当绑卡成功后取出当前对象并存入配置文件中
					Map<String, Object> m = list.get(0);
					PreferencesUtils.putString(oThis, "userinfo",
							JsonBuilder.getInstance().toJsonWithNull(m));
					msg.what = 6;
					msg.obj = "绑卡成功！";
				} else {
					// A bind failure uses code 3 rather than 5, so the handler can offer
					// self-service card creation.
					msg.what = 3;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * Wraps sendMessage() so the blocking request can run on a worker thread.
	 */
	private class SendMessage implements Runnable {
		@Override
		public void run() {
			sendMessage();
		}
	}

	/**
	 * Wraps sureTied() so the blocking bind request can run on a worker thread.
	 */
	private class SureTied implements Runnable {
		@Override
		public void run() {

			sureTied();
		}
	}

	/**
	 * 查询his病人列表
	 */
	private void initBrList() {

		// Queries the patient list with trimmed name, ID, phone and visit URL. A parsed list goes
		// out as code 9; failure, a null response or an exception goes out as code 10.
		Message message = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hzxm", userList.getName().trim());
		map.put("sfzh", userList.getCertno().trim());
		map.put("phone", userList.getLxdh().trim());
		map.put("url", PreferencesUtils.getString(oThis, "visiturl"));
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN
				+ "/EcareServer/user!findBrJbxx.do", params);

		try {
			if (null != json) {
				if (json.getBoolean("success")) {
					message.obj = JSON.parseArray(json.getString("msg"),
							HashMap.class);
					message.what = 9;
				} else {
					message.obj = "暂无数据!";
					message.what = 10;
				}

			} else {
				message.obj = "暂无数据!";
				message.what = 10;
			}
		} catch (Exception e) {
			message.obj = "暂无数据!";
			message.what = 10;
		}

		myHandler.sendMessage(message);
	}

	/**
	 * Wraps initBrList() so the blocking lookup can run on a worker thread.
	 */
	private class InitBrThread implements Runnable {
		@Override
		public void run() {
			initBrList();
		}
	}

	/**
	 * Each call builds a fresh dialog and adapter and replaces alert_brlist and adapter. The size
	 * is set after show(), which makes the window 90% of the screen, e.g. 1080 × 1920 gives 972 ×
	 * 1728. Setting the window content afterwards replaces the view set on the dialog, so every
	 * lookup below searches the brlist_main layout.
	 */
	private void initBrListDialog() {

		// 1.得到View
		View view = oThis.getLayoutInflater().inflate(R.layout.brlist_main,
				null);
		// 2.new出dlg
		AlertDialog.Builder builder = new AlertDialog.Builder(oThis);
		alert_brlist = builder.create();
		// 3.设置View
		alert_brlist.setView(view);
		alert_brlist.setCanceledOnTouchOutside(false);
		alert_brlist.show();
		WindowManager.LayoutParams params = alert_brlist.getWindow()
				.getAttributes();
		params.width = screenwidth * 9 / 10;
		params.height = screenheight * 9 / 10;
		alert_brlist.getWindow().setAttributes(params);
		// Replaces the view passed to setView; the views looked up next come from this layout.
		alert_brlist.getWindow().setContentView(R.layout.brlist_main);
		brListview = (ListView) alert_brlist.findViewById(R.id.brlist);



		leftMenu_alert = (ImageView) alert_brlist
				.findViewById(R.id.action_left_iv);
		leftMenu_alert.setImageResource(R.drawable.back_icon);
		menuTitle_alert = (TextView) alert_brlist
				.findViewById(R.id.action_center_tv);
		menuTitle_alert.setText("请选择对应卡号");
		adapter = new BrListAdapter();
		brListview.setAdapter(adapter);
		brListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Picking a row copies its HIS fields into the activity's fields, so the next bind
				// submission sends them.
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				// 获取需要传递的参数
				patid = map.get("patid");
				blh = map.get("blh");
				hzxm = map.get("hzxm");
				sex = map.get("sex");
				hissfzh = map.get("sfzh");
				lxdz = map.get("lxdz");
				ghbz = map.get("ghbz");
				lxdh = map.get("lxdh");
				pzlx = map.get("pzlx");
				hisbirth = map.get("birth");
				// A non-empty cardno chooses the type from the row: "1" gives 就诊卡, "2" gives 保障卡,
				// anything else 3 (IC卡). An empty cardno gives type 5 and uses blh as the number,
				// e.g. cardno "" and blh "A12" binds "A12" as type 5.
				if (StringUtil.isNotEmpty(map.get("cardno"))) {
					if (StringUtil.isEquals("1", map.get("cardtype"))) {
						tiecard_jzk.setText("就诊卡");
						cardtype = "1";
						tiecard_cardno.setText(map.get("cardno"));
					} else if (StringUtil.isEquals("2", map.get("cardtype"))) {
						tiecard_jzk.setText("保障卡");
						cardtype = "2";
						tiecard_cardno.setText(map.get("cardno"));
					} else {
						tiecard_jzk.setText("IC卡");
						cardtype = "3";
						tiecard_cardno.setText(map.get("cardno"));
					}
				} else {
					tiecard_jzk.setText("病历号");
					cardtype = "5";
					tiecard_cardno.setText(map.get("blh"));
				}
				alert_brlist.dismiss();
			}
		});

		// 关闭对话框
		leftMenu_alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert_brlist.dismiss();
			}
		});
	}

	/**
	 * Reads brList through the activity field on every call, so it follows whichever list was
	 * assigned last.
	 */
	class BrListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return brList.size();
		}

		@Override
		public Object getItem(int position) {
			return brList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag; only new rows are inflated and
			// looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.brlist_item, null);
				holder.brlist_item_hzxm = (TextView) convertView
						.findViewById(R.id.brlist_item_hzxm);
				holder.brlist_item_cardno = (TextView) convertView
						.findViewById(R.id.brlist_item_cardno);
				holder.brlist_item_blh = (TextView) convertView
						.findViewById(R.id.brlist_item_blh);
				holder.brlist_item_cardnotype = (TextView) convertView
						.findViewById(R.id.brlist_item_cardnotype);
				holder.brlist_item_sfzh = (TextView) convertView
						.findViewById(R.id.brlist_item_sfzh);
				holder.brlist_item_lxdh = (TextView) convertView
						.findViewById(R.id.brlist_item_lxdh);
				holder.brlist_item_ghrq = (TextView) convertView
						.findViewById(R.id.brlist_item_ghrq);


				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.brlist_item_hzxm.setText((CharSequence) brList.get(position)
					.get("hzxm"));
			holder.brlist_item_cardno
					.setText((CharSequence) brList.get(position).get("cardno"));

			// A row missing cardtype would throw here. Codes 1, 2, 3 and 0 get labels; any other
			// value shows blank.
			if (brList.get(position).get("cardtype").equals("1")) {
				holder.brlist_item_cardnotype.setText("磁卡/就诊卡");
			} else if (brList.get(position).get("cardtype").equals("2")) {
				holder.brlist_item_cardnotype.setText("社保卡/医保卡 ");
			} else if (brList.get(position).get("cardtype").equals("3")) {
				holder.brlist_item_cardnotype.setText("IC卡/身份证");
			} else if (brList.get(position).get("cardtype").equals("0")) {
				holder.brlist_item_cardnotype.setText(" 无卡");
			} else {
				holder.brlist_item_cardnotype.setText("");
			}
			holder.brlist_item_blh.setText((CharSequence) brList.get(position)
					.get("blh"));
			holder.brlist_item_sfzh
					.setText((CharSequence) brList.get(position).get("sfzh"));
			holder.brlist_item_lxdh
					.setText((CharSequence) brList.get(position).get("lxdh"));
			holder.brlist_item_ghrq
					.setText((CharSequence) brList.get(position).get("ghrq"));


			return convertView;
		}
	}

	/**
	 * Caches the seven TextViews of one list row so recycled views skip findViewById.
	 */
	static class ViewHolder {
		TextView brlist_item_hzxm;
		TextView brlist_item_cardno;
		TextView brlist_item_blh;
		TextView brlist_item_cardnotype;
		TextView brlist_item_sfzh;
		TextView brlist_item_lxdh;
		TextView brlist_item_ghrq;

	}
}
