/*
 * Phone-number login screen. login validates both fields, runs UserLoginHandler, and on success
 * calls emLogin and then loads the user list. Once that list is in, the screen routes the user: to
 * completing their profile if the current user has no name, to choosing a family member if no
 * "userinfo" is stored, or to binding a card if the stored member's sfbk is "0". Otherwise it
 * reloads the open WebActivity page with that userinfo and closes. Error code "1001" offers
 * registration, carrying over the typed phone and password. onResume closes the screen whenever a
 * non-empty "user" preference exists.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.runner.UserLoginHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserlistHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import com.alibaba.fastjson.JSON;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity {
	private EditTextWithDelete etusername, etpassword;
	private Button loginButton;
	private TextView tv;
	private String versionName;
	Dialog builder;
	EditText setIP;
	Button setIP_cancel, setIP_confirm, setIP_test;

	/**
	 * Moves the hint into the view's tag on focus gain and back on focus loss. The loss branch
	 * reads that tag, so it depends on the gain branch having run first for the same view.
	 */
	public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText) v;
			if (hasFocus) {
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				String hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}

	};

	/**
	 * Prefills the phone field with the saved "dlzh" preference, or with an empty string if none
	 * is saved.
	 */
	private void initHis() {
		etusername.setText(PreferencesUtils.getString(oThis, "dlzh", "").toString().trim());

	}


	/**
	 * The checks run in order and stop at the first failure, so only one red error shows at a
	 * time. For example, an empty phone with an empty password flags only the phone field. The
	 * login request is sent only when every check passes.
	 */
	public void login() {
		int ecolor = Color.RED;// 这里定义一个红色,用于错误提示
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		if (etusername.getText().toString().trim().equals("")) {
			String estring = "手机号码不能为空！";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			// The red span covers the whole message, from 0 to its length.
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			etusername.setError(ssbuilder);
		} else if (!StringUtil.isMobile(etusername.getText().toString().trim())) {
			String estring = "请输入正确的手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			etusername.setError(ssbuilder);
		} else if (StringUtil.isEmpty(etpassword.getText().toString().trim())) {
			String estring = "请输入密码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			etpassword.setError(ssbuilder);
		} else {
			UserLoginHandler loginHandler = new UserLoginHandler(oThis);
			loginHandler.handingBusiness(new HandingBusiness() {

				@Override
				public void onHandingSuccess(Object data) {
					UserlistHandler userHandler = new UserlistHandler(oThis);
					// emLogin is invoked before the user-list request starts, not inside its
					// callback.
					emLogin();
					userHandler.UserlistLoading(new UserlistHandler.UserinfoDownloadCallBack() {

						@Override
						public void onUserinfoDownloaded() {
							// The routing is ordered: a missing name comes first, then a missing
							// stored member, then card status. Every dialog button except the last
							// branch's finishes this screen.
							if (StringUtil.isEmpty(MyApplication.getInstance().getCurrentUser().getName())) {
								// 强制完善信息
								MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(oThis, PerfectUserActivity.class);
												startActivity(intent);
												oThis.finish();
												AnimUtils.inRightOutleft(oThis);
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												oThis.finish();
												AnimUtils.inRightOutleft(oThis);
											}
										});
							} else {
								if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))) {
									// 选择就诊人
									MessageUtils.showMsgDialogClick(oThis, "提示", "请选择家庭成员!",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(oThis, UserListActivity.class);
													startActivity(intent);
													oThis.finish();
													AnimUtils.inRightOutleft(oThis);
												}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													oThis.finish();
													AnimUtils.inRightOutleft(oThis);
												}
											});
								} else {
									// The stored userinfo string is parsed as the selected family
									// member.
									final YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis,
											"userinfo"), YxtUserList.class);
									// Only an sfbk of exactly "0" triggers the card prompt; the
									// member is passed to TiecardActivity as JSON under
									// "userjtcy".
									if (StringUtil.isEquals("0", userList.getSfbk())) {
										// 弹出绑卡提示
										MessageUtils.showMsgDialogClick(oThis, "提示", "该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(oThis, TiecardActivity.class);
														Bundle bundle = new Bundle();
														bundle.putString("userjtcy", JsonBuilder.getInstance()
																.toJsonWithNull(userList));
														intent.putExtras(bundle);
														startActivity(intent);
														oThis.finish();
														AnimUtils.inRightOutleft(oThis);
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														oThis.finish();
														AnimUtils.inRightOutleft(oThis);
													}
												});
									} else {
										// 通知WebActivity更新数据
										if (WebActivity.instance != null) {
											// Reloads the page with the stored userinfo, encoded,
											// as its one "userinfo" query parameter.
											WebActivity.instance.getmLJWebView().loadUrl(
													URLUtils.userinfoUrl(MyApplication.getInstance().getUrl(), PreferencesUtils.getString(oThis, "userinfo")));
										}
										// 关闭
										oThis.finish();
										// This is the only success path that closes without a
										// dialog, once the web page has been told to reload.
										AnimUtils.inRightOutleft(oThis);
									}
								}
							}
						}
					});
				}

				@Override
				public void onHandingFail(String errcode, String err) {
					// On code "1001" the screen stays open; the register button passes the trimmed
					// phone and password to RegisterActivity, and cancel does nothing.
					if (StringUtil.isEquals("1001", errcode)) {
						MessageUtils.showMsgToastBottom(oThis, err);
						MessageUtils.showMsgDialogClick(oThis, "您尚未注册！", "是否立即注册?", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent;
								intent = new Intent(oThis, RegisterActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("etusername", etusername.getText().toString().trim());
								bundle.putString("etpassword", etpassword.getText().toString().trim());
								intent.putExtras(bundle);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 这里不用做什么处理
							}
						});
					} else {
						// Any other error code only toasts the server's message.
						MessageUtils.showMsgToastBottom(oThis, err);
					}
				}

			}, etusername.getText().toString().trim(), etpassword.getText().toString().trim(), "登录中。。。");

		}
	}

	/**
	 * initTitleBar runs before menuTitle and menuRight are set, because those title-bar views are
	 * used right after it.
	 */
	private void findViews() {
		etusername = (EditTextWithDelete) findViewById(R.id.username);
		etpassword = (EditTextWithDelete) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login_button);
		tv = (TextView) findViewById(R.id.findpw);
		tv.setClickable(false);
		String htmlLinkText = "<a href=\"测试\">忘记密码?</a>";
		tv.setText(Html.fromHtml(htmlLinkText));
		// LinkMovementMethod makes the anchor produced by Html.fromHtml respond to touches.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		initTitleBar();
		menuTitle.setText("登录");
		menuRight.setText("立即注册");
		menuRight.setTextSize(14);
	}


	/**
	 * The first back press finishes the screen without the slide animation. Auto-repeated presses
	 * (repeat count above 0) and all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			oThis.finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds two option items, with ids 1 and 2.
		menu.add(0, 1, 0, "检查更新");
		menu.add(0, 2, 0, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the forgot-password link colour that the click handler turns red.
		tv.setTextColor(getResources().getColor(R.color.test_color_register));
		// Any non-empty "user" preference closes the screen on resume, sliding left to right.
		if (StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "user", ""))) {
			oThis.finish();
			AnimUtils.inLeftOutRight(oThis);
		}
	}

	@Override
	public void setView() {
		setContentView(R.layout.login);
	}

	@Override
	public void initView() {
		findViews();
		initHis();
	}

	@Override
	public void setListener() {
		// Any edit to the phone field clears the password. The phone error is removed once the
		// field has at least one character.
		etusername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etpassword.setText("");
				if (etusername.getText().length() > 0) {
					etusername.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();

			}
		});
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv.setTextColor(Color.RED);
				Intent intent = new Intent();
				startActivity(intent);
			}
		});
		// Opens registration with the same trimmed phone and password extras used by the "1001"
		// dialog.
		menuRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(oThis, RegisterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("etusername", etusername.getText().toString().trim());
				bundle.putString("etpassword", etpassword.getText().toString().trim());

				intent.putExtras(bundle);

				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		leftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		// 忘记密码
		tv.setOnClickListener(new View.OnClickListener() {
			// This is the last click listener assigned to tv, so it is the one that runs: it turns
			// the link red and opens Findpassword.
			public void onClick(View v) {
				tv.setTextColor(Color.RED);
				Intent intent = new Intent(oThis, Findpassword.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});

	}

}
