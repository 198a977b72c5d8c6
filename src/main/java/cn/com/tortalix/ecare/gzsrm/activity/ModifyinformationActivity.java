/*
 * Edits one family-member record that arrives as JSON in the intent extra "userjtcy" and sends the
 * changes back with an SMS verification code. setView parses the record into userList, so it must
 * run before initView, which fills the form from it through initTextView. The send button starts a
 * 60-second countdown on a background Timer, whose ticks reach the main thread through handler,
 * and asks MessageHandler to text a code to the shown phone. The save button runs checkRequires,
 * merges the form with the logged-in user stored under the preference key "user", and submits it
 * with the typed code through UserLoginHandler. The sex and sexDis fields are shared by the radio
 * listener, initTextView and the save handler.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserjtcy;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.runner.MessageHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserLoginHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.IdcardUtils;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import com.alibaba.fastjson.JSON;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改信息
 */
public class ModifyinformationActivity extends BaseActivity {
	private ModifyinformationActivity oThis = this;
	private EditTextWithDelete modifyin_name;
	private EditTextWithDelete modifyin_pcard;
	private TextView modifyin_phone;
	private EditTextWithDelete modifyin_dz;
	private EditTextWithDelete modifyin_checkmessage;
	private YxtUserList userList;
	private CheckBox cbxpcard;
	// 性别
	private RadioGroup xb;
	private RadioButton boy;
	private RadioButton girl;
	/**
	 * Numeric sex code paired with sexDis: 1 goes with "男" and 2 with "女". initTextView and the
	 * radio listener always set both together, and save sends both.
	 */
	private int sex = 1;
	private String sexDis = "男";

	private Button modifyin_send;
	/**
	 * Remaining countdown seconds, decremented by the timer task. It is reset to 60 each time a
	 * code is requested, so the initial 300 is overwritten before any tick.
	 */
	private int count = 300;

	private Button modifyin_save;

	@Override
	public void setView() {
		setContentView(R.layout.modifyin);

		// Every later step reads userList, so the extra must hold a parsable record.
		userList = JSON.parseObject(getIntent().getStringExtra("userjtcy"),
				YxtUserList.class);
	}

	@Override
	public void initView() {
		modifyin_name = (EditTextWithDelete) findViewById(R.id.modifyin_name);
		modifyin_pcard = (EditTextWithDelete) findViewById(R.id.modifyin_pcard);
		modifyin_phone = (TextView) findViewById(R.id.modifyin_phone);
		modifyin_dz = (EditTextWithDelete) findViewById(R.id.modifyin_dz);
		modifyin_checkmessage = (EditTextWithDelete) findViewById(R.id.modifyin_checkmessage);

		cbxpcard = (CheckBox) findViewById(R.id.cbxpcard);
		// 性别
		xb = (RadioGroup) findViewById(R.id.modifyin_sex);
		boy = (RadioButton) findViewById(R.id.modifyin_boy);
		girl = (RadioButton) findViewById(R.id.modifyin_girl);

		modifyin_send = (Button) findViewById(R.id.modifyin_send);
		modifyin_save = (Button) findViewById(R.id.modifyin_save);

		initTitleBar();
		menuTitle.setText("修改家庭成员信息");
		modifyin_name.setFocusable(true);
		initTextView();
	}

	private void initTextView() {
		modifyin_name.setText(userList.getName());
		modifyin_phone.setText(userList.getLxdh());
		modifyin_dz.setText(userList.getLxdz());

		// With no certificate number the card field is hidden and cleared, and the checkbox keeps
		// its layout state. Otherwise the checkbox is ticked, so checkRequires will validate the
		// number.
		if (StringUtil.isEmpty(userList.getCertno())) {
			modifyin_pcard.setVisibility(View.GONE);
			modifyin_pcard.setText("");
		} else {
			cbxpcard.setChecked(true);
			modifyin_pcard.setVisibility(View.VISIBLE);
			modifyin_pcard.setText(userList.getCertno());
		}
		// Any value other than "男" selects the female button with code 2.
		sexDis = userList.getXbdis();

		// 性别
		if (sexDis.equals("男")) {
			boy.setChecked(true);
			sex = 1;
			sexDis = "男";
		} else {
			girl.setChecked(true);
			sex = 2;
			sexDis = "女";
		}
	}

	@Override
	public void setListener() {
		// Tapping the name field does not edit it directly; it opens a prompt whose confirm button
		// empties the name.
		modifyin_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}

		});
		cbxpcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					modifyin_pcard.setVisibility(View.VISIBLE);
				} else {
					// Clearing the hidden field means an unchecked box saves an empty certificate
					// number, and checkRequires skips card validation.
					modifyin_pcard.setVisibility(View.GONE);
					modifyin_pcard.setText("");
				}
			}
		});
		// 性别
		xb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == boy.getId()) {
					sex = 1;
					sexDis = "男";
				} else if (checkedId == girl.getId()) {
					sex = 2;
					sexDis = "女";
				}
			}
		});
		modifyin_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ecolor = Color.RED; // 红色
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				// The phone comes from the record and is shown read-only, so this error appears
				// only when the record had no phone.
				if (StringUtil.isEmpty(modifyin_phone.getText().toString()
						.trim())) {
					String estring = "请输入手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					modifyin_phone.setError(ssbuilder);
				} else {
					// The task sends count and then decrements it, with no initial delay. Messages
					// therefore carry 60, 59, … 0, one per second, and 0 ends the countdown.
					// Disabling the button prevents a second Timer while one is running.
					count = 60;
					modifyin_send.setEnabled(false);
					modifyin_send
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.login1grey2x));
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer's thread. The view is updated only in handler, on
							// the main thread.
							handler.sendEmptyMessage(count--);
						}
					}, 0, 1000);
					// Requests the SMS code for the trimmed phone. On success the returned string
					// is shown, and on failure the error text is shown.
					new MessageHandler(oThis).handingBusiness(
							new HandingBusiness() {
								@Override
								public void onHandingSuccess(Object data) {
									MessageUtils.showMsgDialog(oThis,
											(String) data);
								}

								@Override
								public void onHandingFail(String errcode,
										String err) {
									MessageUtils.showMsgDialog(oThis, err);
								}
							}, modifyin_phone.getText().toString().trim(), "短信发送中");
				}
			}
		});

		leftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});

		modifyin_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkRequires()) {
					// Account identity (sfzh, dlzh) comes from the stored login user, not from the
					// edited record.
					YxtUserzb userzb = JSON.parseObject(PreferencesUtils
							.getString(oThis, "user"), YxtUserzb.class);
					YxtUserjtcy userjtcy = new YxtUserjtcy();
					userjtcy.setSfzh(userzb.getSfzh());
					userjtcy.setDlzh(userzb.getDlzh());
					// The record id from the intent selects which family member the server
					// updates.
					userjtcy.setID(userList.getId());
					userjtcy.setCertno(modifyin_pcard.getText().toString()
							.trim());
					userjtcy.setName(modifyin_name.getText().toString().trim());
					userjtcy.setLxdh(modifyin_phone.getText().toString().trim());
					userjtcy.setLxdz(modifyin_dz.getText().toString().trim());
					userjtcy.setXb(sex);
					userjtcy.setXbDis(sexDis);
					// The relation is always sent as code 10 / "其他", whatever the record held.
					userjtcy.setHzgx(10);
					userjtcy.setHzgxDis("其他");
					// The typed verification code travels with the record so the server can check
					// it.
					new UserLoginHandler(oThis).handingModifyJtcyBusiness(
							new HandingBusiness() {
								@Override
								public void onHandingSuccess(Object data) {
									// On success the message is shown, and the screen closes only
									// after the user acknowledges it.
									MessageUtils.redirectToRecevier(oThis,
											(String) data,
											new MessageUtils.CommonClickCallBack() {
												@Override
												public void onCommonClickCallBack() {
													oThis.finish();
													AnimUtils
															.inRightOutleft(oThis);
												}
											});
								}

								@Override
								public void onHandingFail(String errcode,
										String err) {
									MessageUtils.showMsgDialog(oThis, err);
								}
							}, userjtcy,
							modifyin_checkmessage.getText().toString().trim(),
							"修改中。。。");
				}
			}
		});
	}

	/**
	 * Null until the first code request; onDestroy checks for that.
	 */
	private Timer timer;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Zero ends the countdown: the button is re-enabled and restored to blue, the timer is
			// cancelled, and the label is reset.
			if (msg.what == 0) {
				modifyin_send.setEnabled(true);
				modifyin_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
				timer.cancel();
				modifyin_send.setText("获取验证码");
			} else {
				modifyin_send.setText(msg.what + "秒");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a countdown still running, so it no longer updates this closed screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * 当姓名输入框被点击事件
	 */
	protected void dialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.prompt_dialog,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog outdialog = builder.create();
		outdialog.setView(view);
		outdialog.setCanceledOnTouchOutside(false);
		outdialog.show();
		// Replacing the content after show() means the buttons below are looked up in this window
		// content through outdialog.
		outdialog.getWindow().setContentView(R.layout.prompt_dialog);
		Window mWindow = outdialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setAttributes(lp);
		Button prompt_dialog_qd = (Button) outdialog
				.findViewById(R.id.prompt_dialog_qd);
		prompt_dialog_qd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				outdialog.dismiss();
				modifyin_name.setText("");
			}
		});
		Button prompt_dialog_qx = (Button) outdialog
				.findViewById(R.id.prompt_dialog_qx);
		prompt_dialog_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				outdialog.dismiss();
			}
		});

	}

	/**
	 * Checks run in order and stop at the first failure, so only one field gets an error per
	 * attempt.
	 */
	private boolean checkRequires() {
		boolean result = true;
		int ecolor = Color.RED; // 红色
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		String estring;
		if (cbxpcard.isChecked()
				&& !IdcardUtils.validateCard(modifyin_pcard.getText()
						.toString().trim())) {
			estring = "请输入正确的身份证";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			modifyin_pcard.setError(ssbuilder);
			result = false;
		} else if (StringUtil.isEmpty(modifyin_checkmessage.getText()
				.toString().trim())) {
			estring = "请输入验证码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			modifyin_checkmessage.setError(ssbuilder);
			result = false;
		} else if (modifyin_dz.getText().toString().trim().length() >= 500) {
			estring = "超出最大长度";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			modifyin_dz.setError(ssbuilder);
			result = false;
		} else {
			String lxdz = modifyin_dz.getText().toString().trim();
			// indexOf returns -1 when a pattern is absent, so each term adds 0 for absent and
			// position+1 (at least 1) for present. The sum is non-zero exactly when some pattern
			// occurs. For example, "a;b" adds 2 for each of the two ";" checks, giving 4, and is
			// rejected.
			int flag = 0;
			flag += lxdz.indexOf("'") + 1;
			flag += lxdz.indexOf(";") + 1;
			flag += lxdz.indexOf("1=1") + 1;
			flag += lxdz.indexOf("|") + 1;
			flag += lxdz.indexOf("<") + 1;
			flag += lxdz.indexOf(">") + 1;
			flag += lxdz.indexOf(";") + 1;
			flag += lxdz.indexOf("--") + 1;
			if (flag != 0) {
				estring = "输入非法字符";
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				modifyin_dz.setError(ssbuilder);
				result = false;
			}
		}

		return result;
	}
}
