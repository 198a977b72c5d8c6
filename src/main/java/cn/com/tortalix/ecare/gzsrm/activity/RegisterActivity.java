/*
 * Runs the registration screen, where the user enters a phone number, an SMS code, a password and
 * its confirmation. The send button checks the phone number and requests a code through
 * MessageHandler. It also starts a Timer that posts a countdown of seconds to handler, which
 * relabels the button and cancels the timer when the countdown reaches zero. The submit button is
 * enabled only while the agreement box is checked, and it runs checkRequires before passing the
 * fields to UserLoginHandler. A non-null result opens a dialog that leads either to profile
 * completion or to the home page.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.runner.MessageHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserLoginHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {
	private EditTextWithDelete password,repassword,checkmessage,lxdh;
	private Button saveButton,messagebutton;
	private CheckBox smcbx;
	private Timer timer;
	/**
	 * Seconds left before the send button is re-enabled. It is reset to 60 on each send and
	 * decremented on the Timer thread.
	 */
	private int count = 60;
	// 性别
	private int sex = 1;
	// 性别字典
	private String sexDis = "男";

	private TextView smcont;

	@Override
	public void setView() {
		setContentView(R.layout.register);
	}

	@Override
	public void initView() {
		password=(EditTextWithDelete) findViewById(R.id.password);
		repassword=(EditTextWithDelete) findViewById(R.id.repassword);
		lxdh=(EditTextWithDelete) findViewById(R.id.lxdh);
		checkmessage=(EditTextWithDelete) findViewById(R.id.checkmessage);
		saveButton = (Button) findViewById(R.id.savebutton);
		messagebutton=(Button) findViewById(R.id.messagebutton);
		initTitleBar();
		menuTitle.setText("注册");
		smcbx = (CheckBox) findViewById(R.id.smcbx);
		smcont = (TextView) findViewById(R.id.smcont);
		// Fills the fields from the extras passed by the calling screen. Both password fields get
		// the same extra, so the confirmation check in checkRequires passes for an unedited
		// prefill.
		if(getIntent()!=null){
			lxdh.setText(getIntent().getStringExtra("etusername"));
			password.setText(getIntent().getStringExtra("etpassword"));
			repassword.setText(getIntent().getStringExtra("etpassword"));
		}
	}

	/**
	 * Runs on the main thread, so the Timer thread can relabel the button through it, since the
	 * Timer thread cannot touch views directly. A message of 0 ends the countdown, and any other
	 * value is shown as the seconds left.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				messagebutton.setEnabled(true);
				messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
				// Stops further ticks. Without this, count would keep falling below zero and
				// overwrite the restored label with negative seconds.
				timer.cancel();
				messagebutton.setText("发送");
			} else {
				messagebutton.setText(msg.what + "秒");
			}
		};
	};

	@Override
	public void setListener() {
		// Keeps submission possible only while the agreement checkbox is checked.
		smcbx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					saveButton.setBackgroundColor(getResources().getColor(R.color.top_menu_bg));
					saveButton.setEnabled(true);
				} else {
					saveButton.setBackgroundColor(getResources().getColor(R.color.gray));
					saveButton.setEnabled(false);
				}
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkRequires()) {
					// Arguments are passed in the order phone, password, SMS code and the progress
					// text, with each field trimmed.
					new UserLoginHandler(oThis).handingRegisteBusiness(new HandingBusiness() {
						@Override
						public void onHandingSuccess(Object result) {
							// A null result shows nothing and leaves the user on this screen.
							if (result != null) {
								// Both choices finish this screen, so Back does not return to
								// registration. The first listener opens PerfectUserActivity and
								// the second opens HomePageActivity.
								MessageUtils.showMsgDialogClick(oThis, "提示", "立即完善注册信息?", new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(oThis, PerfectUserActivity.class);
												startActivity(intent);
												oThis.finish();
												AnimUtils.inRightOutleft(oThis);
											}
										}, new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(oThis, HomePageActivity.class);
												startActivity(intent);
												oThis.finish();
												AnimUtils.inRightOutleft(oThis);
											}
										});
							}
						}

						@Override
						public void onHandingFail(String errcode, String errmess) {
							MessageUtils.showMsgDialog(oThis, errmess);
						}
					}, lxdh.getText().toString().trim(),
						password.getText().toString().trim(),
						checkmessage.getText().toString().trim(),"注册中");
				}
			}
		});

		smcont.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the disclaimer text without finishing this screen, so the entered fields
				// remain when the user comes back.
				Intent intent = new Intent(oThis, DisclaimercontentActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		// 点击标题左边按钮
		leftMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		messagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats only the phone checks from checkRequires, because sending a code needs
				// nothing else.
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				String estring;
				if(StringUtil.isEmpty(lxdh.getText().toString().trim())){
					estring = "请输入手机号";
					SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					lxdh.setError(ssbuilder);
				}else if (!StringUtil.isMobile(lxdh.getText().toString().trim())) {
					estring = "请输入正确的手机号";
					SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					lxdh.setError(ssbuilder);
				}else{
					// Resetting here makes every send start a full 60-second wait, even after an
					// earlier countdown has finished.
					count=60;
					messagebutton.setEnabled(false);
					messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1grey2x));
					timer = new Timer();
					// With no initial delay and a 1000 ms period, ticks post 60 at once and then
					// 59, 58 and so on, one per second. The value 0 arrives after about 60
					// seconds, and it re-enables the button.
					timer.schedule(new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(count--);
						}
					}, 0, 1000);
					// Requests the SMS code for the trimmed phone number. On success the result is
					// cast to String and shown in a dialog.
					new MessageHandler(oThis).handingBusiness(new HandingBusiness() {
						@Override
						public void onHandingSuccess(Object result) {
							MessageUtils.showMsgDialog(oThis,(String)result);
						}

						@Override
						public void onHandingFail(String errcode, String errmess) {
							MessageUtils.showMsgDialog(oThis,errmess);
						}
						}, lxdh.getText().toString().trim(), "");
				}
			}
		});
	}

	/**
	 * Handles two message codes and ignores all others, closing the progress dialog in both cases.
	 * Code 6 with a non-null obj opens the same follow-up choice as a successful registration.
	 * Code 5 shows obj as an error text.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgDialogClick(oThis, "提示", "立即完善注册信息?", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis, PerfectUserActivity.class);
							startActivity(intent);
							oThis.finish();
							AnimUtils.inRightOutleft(oThis);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis, HomePageActivity.class);
							startActivity(intent);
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
			}
		}
	};

	/**
	 * Checks the fields in the order phone empty, phone format, code empty, password empty and
	 * passwords equal, and stops at the first failure. That field gets a red error text, and the
	 * method returns true only when every check passes. For example, a valid phone with an empty
	 * code marks checkmessage and returns false. The two passwords are compared after trimming, so
	 * "abc " matches "abc". An empty confirmation after a non-empty password fails the equality
	 * check.
	 */
	public boolean checkRequires() {
		boolean result = false;
		// 前景色
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		String estring;
		if (StringUtil.isEmpty(lxdh.getText().toString().trim())) {
			estring = "请输入手机号";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			lxdh.setError(ssbuilder);
		} else if (!StringUtil.isMobile(lxdh.getText().toString().trim())) {
			estring = "请输入正确的手机号";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			lxdh.setError(ssbuilder);
		} else if (StringUtil.isEmpty(checkmessage.getText().toString().trim())) {
			estring = "请输入验证码";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			checkmessage.setError(ssbuilder);
		} else if (StringUtil.isEmpty(password.getText().toString().trim())) {
			estring = "请输入密码";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			password.setError(ssbuilder);
		} else if (!StringUtil.isEquals(password.getText().toString().trim(), repassword.getText().toString().trim())) {
			estring = "两次密码输入不一致";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			repassword.setError(ssbuilder);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Stops a countdown still running, so it no longer updates this closed screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
