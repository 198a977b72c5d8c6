/*
 * Recovers an account by phone number: the user requests an SMS code, then submits the phone
 * number with that code. The send button validates the number, disables itself, starts a
 * one-second Timer that counts down count, and asks MessageHandler to send the message; the
 * Handler field turns each tick into button text and re-enables the button at zero. The save
 * button runs checkRequires and passes the number and code to UserLoginHandler, finishing the
 * screen from the success dialog's callback. The title bar's right action opens registration.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.runner.MessageHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserLoginHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import java.util.Timer;
import java.util.TimerTask;

public class Findpassword extends BaseActivity {
	private Button messagebutton;
	private EditTextWithDelete sjh;
	private EditTextWithDelete checkmessage;
	private Button save_button;
	/**
	 * The latest countdown timer, cancelled when the count reaches zero or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds left in the countdown: reset on the main thread for each send and decremented on the
	 * timer thread.
	 */
	private int count=60;
	@Override
	public void setView() {
		this.setContentView(R.layout.findpassword);
	}

	@Override
	public void initView() {
		sjh=(EditTextWithDelete) findViewById(R.id.phoneno);		
		// Prefills the phone field with the logged-in user's contact number, only when a user is
		// logged in.
		if(MyApplication.getInstance().getCurrentUser()!=null)
			sjh.setText(MyApplication.getInstance().getCurrentUser().getLxdh());
		checkmessage=(EditTextWithDelete) findViewById(R.id.checkmessage);
		messagebutton = (Button) findViewById(R.id.messagebutton);
		save_button = (Button) findViewById(R.id.save_button);
		initTitleBar();
		menuTitle.setText("找回密码");
		menuRight.setText("立即注册");
		menuRight.setTextSize(14.0f);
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
				Intent intent=new Intent(oThis, RegisterActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		messagebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String estring="";
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);//用来设置字体颜色
				// Same phone checks as checkRequires; a failure shows a red error on the phone
				// field and no message is sent.
				if (StringUtil.isEmpty(sjh.getText().toString().trim())) {
					estring = "请输入手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					sjh.setError(ssbuilder);
				} else if (!StringUtil.isMobile(sjh.getText().toString().trim())) {
					estring = "请输入正确的手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					sjh.setError(ssbuilder);
				}else {
					// The button stays disabled until the handler receives zero.
					count=60;
					messagebutton.setEnabled(false);
					messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1grey2x));
					timer=new Timer();
					// Delay 0 and period 1000 ms: the post-decrement sends 60 at once, then 59, 58
					// and so on, reaching 0 after 60 seconds.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// This runs on the timer thread. Updates go through the Handler field
							// so the button is changed on the main thread.
							handler.sendEmptyMessage(count--);
						}
					},0, 1000);
					MessageHandler messageHandler=new MessageHandler(oThis);
					// The outcome arrives through the callbacks: success data is shown as a
					// message dialog, failure as its error text.
					messageHandler.handingBusiness(new HandingBusiness() {
						
						@Override
						public void onHandingSuccess(Object data) {
							MessageUtils.showMsgDialog(oThis, (String) data);
						}
						
						@Override
						public void onHandingFail(String errcode, String err) {
							MessageUtils.showMsgDialog(oThis, err);
						}
					}, sjh.getText().toString().trim(), "短信发送中");
				}
			}
		});
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkRequires()) {
					UserLoginHandler loginHandler=new UserLoginHandler(oThis);
					loginHandler.handingFindUserBusiness(new HandingBusiness() {
						
						@Override
						public void onHandingSuccess(Object data) {
							// Shows the returned text, and the screen is closed only when the
							// dialog's callback fires.
							MessageUtils.redirectToRecevier(oThis, (String)data, new MessageUtils.CommonClickCallBack() {
								
								@Override
								public void onCommonClickCallBack() {
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							});
						}
						
						@Override
						public void onHandingFail(String errcode, String err) {
							MessageUtils.showMsgDialog(oThis, err);
						}
					}, sjh.getText().toString().trim(), checkmessage.getText().toString().trim(),"");
				}
			}
		});
	}
	/**
	 * Created on the activity's thread, so handleMessage runs there and may change the button that
	 * the timer thread cannot touch.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message message) {
			// Zero ends the countdown: the button is enabled again, its blue background restored,
			// the timer stopped and the label reset.
			if (message.what==0) {
				messagebutton.setEnabled(true);
				messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
				timer.cancel();
				messagebutton.setText("发送");
			}else {
				messagebutton.setText(message.what+"秒");
			}
		};
	};
	/**
	 * 判断必填项
	 */
	public boolean checkRequires() {
		// Checks, in order, an empty phone number, its format and an empty code, marking only the
		// first failing field; true only when all pass.
		String estring="";
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);//用来设置字体颜色
		if (StringUtil.isEmpty(sjh.getText().toString().trim())) {
			estring = "请输入手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			sjh.setError(ssbuilder);
		} else if (!StringUtil.isMobile(sjh.getText().toString().trim())) {
			estring = "请输入正确的手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			sjh.setError(ssbuilder);
		} else if (StringUtil.isEmpty(checkmessage.getText().toString().trim())) {
			estring = "请输入验证码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			checkmessage.setError(ssbuilder);
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops a countdown still running, so it no longer updates this closed screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
