/*
 * Provides the screen for adding a family member to the account whose JSON is stored under the
 * "user" preference. The verification-code button checks the phone number, starts a one-second
 * Timer whose ticks reach the UI thread through handler to count the button down, and asks
 * MessageHandler to send the code. The save button runs checkRequires, builds a YxtUserjtcy from
 * the stored account and the form, and passes it with the typed code to UserlistHandler. Success
 * opens HomePageActivity and closes this screen. sendMessage and saveUser instead post directly to
 * the server and report back through myHandler, whose message codes choose between an error dialog
 * and the same navigation.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserjtcy;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.runner.MessageHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserlistHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.IdcardUtils;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterJtcyActivity extends BaseActivity{
	private EditTextWithDelete name,pcard,phone,address,checkmessage;
	private RadioGroup xb;
	private RadioButton boy,girl;
	private Button messagebutton,save;
	private Timer timer;// 验证码按钮倒计时
	private RegisterJtcyActivity oThis=this;
	/**
	 * Sex code sent with the member: 1 pairs with sexDis 男 and 2 with 女. The defaults match the
	 * first radio branch, so a form saved without touching the group submits 1.
	 */
	private int sex=1; 
	private String sexDis="男",state="";
	private ProgressDialog proDialog;
	/**
	 * Seconds left on the countdown; each timer tick posts the current value and then decrements
	 * it. It is reset to 60 before any timer is scheduled, so the initial 300 is never posted.
	 */
	private int count=300;
	/**
	 * Receives results from sendMessage and saveUser on the UI thread. What 5 shows obj in a
	 * dialog, what 6 means a member was saved and navigates home, and what 4 only closes the
	 * progress dialog.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				closeProDialog();
				break;
			case 5:
				closeProDialog();
				if(msg.obj!=null){
					MessageUtils.showMsgDialog(oThis, (String)msg.obj);
				}
				break;
			case 6:
				closeProDialog();
				if(msg.obj!=null){
					Intent intent=new Intent(oThis,HomePageActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				    oThis.finish();
				}
				break;
			default:
				break;
			}

		};
	};
	/**
	 * Created on the main thread, so the Timer's background ticks are applied to the button on the
	 * UI thread here; msg.what carries the seconds left.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			// Zero ends the countdown: the button is re-enabled with its active background and
			// label, and the timer is cancelled so ticks stop. For example, one request posts 60,
			// 59, down to 0, one value per second.
			if(msg.what==0){
				messagebutton.setEnabled(true);
				messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
				timer.cancel();
				messagebutton.setText("获取验证码");
			}else{
				// Any other value is shown as the seconds label, so 45 becomes 45秒.
				messagebutton.setText(msg.what+"秒");
			}
		};
	};
	/**
	 * Controls whether an ID card number is entered at all; unticked, the field is hidden, cleared
	 * and skipped by checkRequires.
	 */
	private CheckBox cbxpcard;
	
	@Override
	public void setView() {
		setContentView(R.layout.registeruserinfo);
	}

	@Override
	public void initView() {
		name=(EditTextWithDelete) findViewById(R.id.registeruserinfo_name);
		pcard=(EditTextWithDelete) findViewById(R.id.registeruserinfo_pcard);
		phone=(EditTextWithDelete) findViewById(R.id.registeruserinfo_phone);
		address=(EditTextWithDelete) findViewById(R.id.registeruserinfo_dz);
		checkmessage=(EditTextWithDelete) findViewById(R.id.registeruserinfo_checkmessage);
		xb=(RadioGroup) findViewById(R.id.registeruserinfo_sex);
		boy=(RadioButton) findViewById(R.id.registeruserinfo_boy);
		girl=(RadioButton) findViewById(R.id.registeruserinfo_girl);
		messagebutton=(Button) findViewById(R.id.registeruserinfo_send);
		save=(Button) findViewById(R.id.registeruserinfo_save);
		initTitleBar();
		menuTitle.setText("新增家庭成员");
		cbxpcard=(CheckBox)findViewById(R.id.cbxpcard);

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
		cbxpcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					pcard.setVisibility(View.VISIBLE);
				}
				else {
					pcard.setVisibility(View.GONE);
					// Clearing matters because save always copies pcard's text into certno, so a
					// hidden, unvalidated number would otherwise be submitted.
					pcard.setText("");
				}
			}
		});
		xb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==boy.getId()){
					sex=1;  
					sexDis="男";
				}else if(checkedId==girl.getId()){
					sex=2; 
					sexDis="女";
				}
			}
		});
		messagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int ecolor=Color.RED;
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				String estring=null;
				SpannableStringBuilder ssbuilder =null;
				// The phone is validated before any countdown starts, so an empty or invalid
				// number only marks the field in red and leaves the button enabled.
				if(StringUtil.isEmpty(phone.getText().toString().trim())){
					estring="请输入手机号";
					ssbuilder = new SpannableStringBuilder (estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					phone.setError(ssbuilder); 
				}else if(!StringUtil.isMobile(phone.getText().toString().trim())){
					estring="请输入正确的手机号";
					ssbuilder = new SpannableStringBuilder (estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					phone.setError(ssbuilder); 
				}else{
					// The button stays disabled with a grey background until handler receives 0,
					// which blocks a second request during the countdown.
					count=60;
					messagebutton.setEnabled(false);
					messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1grey2x));
					timer = new Timer();
					// Delay 0 and period 1000 ms mean the first tick posts 60 immediately. A new
					// Timer is created for each request.
					timer.schedule(new TimerTask(){
						public void run() {
							// 需要做的事:发送消息
							handler.sendEmptyMessage(count--);
						}
					}, 0,1000);
					// The code request goes through MessageHandler with the trimmed phone and a
					// progress text. Both its success value and its failure info are shown in a
					// dialog, and the countdown runs whatever the outcome.
					MessageHandler messageHandler = new MessageHandler(oThis);
					messageHandler.handingBusiness(new HandingBusiness() {
						@Override
						public void onHandingSuccess(Object t) {
							MessageUtils.showMsgDialog(oThis, (String)t);
						}
						@Override
						public void onHandingFail(String failCode, String failInfo) {
							MessageUtils.showMsgDialog(oThis, failInfo);
						}
					}, phone.getText().toString().trim(), "短信发送中");
				}
			}





		});

		menuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkRequires stops at the first invalid field, so the progress dialog opens
				// only for a form that passed every check.
				if (checkRequires()) {
					openProDialog("保存中。。。");
					// The account is read back from the JSON saved under "user"; its sfzh and dlzh
					// tie the new member to that account.
					YxtUserzb userzb = JSON.parseObject(PreferencesUtils.getString(oThis, "user"), YxtUserzb.class);
					YxtUserjtcy userjtcy = new YxtUserjtcy();
					userjtcy.setSfzh(userzb.getSfzh());
				 	userjtcy.setDlzh(userzb.getDlzh());
					userjtcy.setCertno(pcard.getText().toString().trim());
					userjtcy.setName(name.getText().toString().trim());
					userjtcy.setLxdh(phone.getText().toString().trim());
					userjtcy.setLxdz(address.getText().toString().trim());
					userjtcy.setXb(sex);
					userjtcy.setXbDis(sexDis);
					// The relationship is fixed at code 10 with label 其他 for members added from
					// this screen.
					userjtcy.setHzgx(10);
					userjtcy.setHzgxDis("其他");
					// The typed verification code travels alongside the entity. The progress
					// dialog is closed on both outcomes, and navigation happens only when the
					// success result is non-null.
					new UserlistHandler(oThis).saveUser(new HandingBusiness() {
						@Override
						public void onHandingSuccess(Object t) {
							closeProDialog();
							if (t != null) {
								Intent intent = new Intent(oThis, HomePageActivity.class);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
								oThis.finish();
							}
						}
						@Override
						public void onHandingFail(String failCode, String failInfo) {
							closeProDialog();
							MessageUtils.showMsgDialog(oThis, failInfo);
						}

					}, userjtcy, checkmessage.getText().toString().trim());
				}
			}
		});
		
	}
	
	
	/**
	 * 发送短信验证码线程
	 * 
	 */
	private class SendMessage implements Runnable {
		/**
		 * Wraps sendMessage, whose post waits for the server reply, so it can run on a background
		 * thread; its result returns through myHandler.
		 */
		public void run() {
			sendMessage();
		}
	}
	
	/**
	 * 保存家庭成员线程
	 * 
	 */
	private class SaveUser implements Runnable {
		/**
		 * Wraps saveUser in the same way, with its result also delivered through myHandler.
		 */
		public void run() {
			saveUser();
		}
	}
	
	/**
	 * Posts the phone as {"sjh": ...} in the jsonReq form field. Every outcome uses what 5: the
	 * server's msg on success, its err on failure, and a connection-failure text when the reply is
	 * null or reading it throws.
	 */
	private void sendMessage() {
		Message msg = myHandler.obtainMessage(); // 获取一个消息对象，使用消息对象可以减少新消息的创建，提升处理效率。
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map=new HashMap<String, String>();
		map.put("sjh", phone.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN+"/EcareServer/user!saveMessage.do",params);
		try {
			if(json!=null){
				if(json.getBoolean("success")){
					msg.what = 5;
					msg.obj=json.getString("msg");
				}else{
					msg.what = 5;
					msg.obj=json.getString("err");
				}
			}else{
				msg.what = 5;
				msg.obj="连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj="连接服务器失败！";
		}
		myHandler.sendMessage(msg);
		
	}

	/**
	 * Builds the same member as the save button and posts {entity, message} as jsonReq to
	 * saveJtcy.do. On success the reply's msg is parsed as the saved member and cached under
	 * "userjtcy" before what 6 triggers navigation home. A server error, missing reply or
	 * exception yields what 5 and a dialog.
	 */
	private void saveUser() {
		Message msg = myHandler.obtainMessage(); // 获取一个消息对象，使用消息对象可以减少新消息的创建，提升处理效率。
		YxtUserzb userzb = JSON.parseObject(PreferencesUtils.getString(oThis, "user"), YxtUserzb.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		YxtUserjtcy userjtcy = new YxtUserjtcy();
		userjtcy.setSfzh(userzb.getSfzh());
		userjtcy.setDlzh(userzb.getDlzh());
		userjtcy.setCertno(pcard.getText().toString().trim());
		userjtcy.setName(name.getText().toString().trim());
		userjtcy.setLxdh(phone.getText().toString().trim());
		userjtcy.setLxdz(address.getText().toString().trim());
		userjtcy.setXb(sex);
		userjtcy.setXbDis(sexDis);
		userjtcy.setHzgx(10);
		userjtcy.setHzgxDis("其他");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entity", userjtcy);
		map.put("message", checkmessage.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveJtcy.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					YxtUserjtcy yxtUserjtcy=JSON.parseObject(json.getString("msg"), YxtUserjtcy.class);
				    PreferencesUtils.putString(oThis, "userjtcy", JsonBuilder.getInstance().toJsonWithNull(yxtUserjtcy));
					msg.what = 6;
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
			msg.obj="连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	
	/**
	 * 检查必填项
	 */
	private boolean checkRequires() {
		// Checks fields in screen order and stops at the first failure, marking only that field
		// with a red error text. It returns true only when every check passes.
		boolean flag = false;
		int ecolor = Color.RED;
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		String estring = null;
		SpannableStringBuilder ssbuilder = null;
		if (StringUtil.isEmpty(name.getText().toString().trim())) {
			estring = "真实姓名不能为空";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			name.setError(ssbuilder);
		} else if (cbxpcard.isChecked() && !IdcardUtils
				.validateCard(pcard.getText().toString().trim())) {
			// IdcardUtils.validateCard is consulted only while cbxpcard is ticked; unticked, the
			// field was already cleared by the checkbox listener.
			estring = "请输入正确的身份证";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			pcard.setError(ssbuilder);
		} else if (StringUtil.isEmpty(phone.getText().toString().trim())) {
			estring = "手机号不能为空";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			phone.setError(ssbuilder);
		} else if (!StringUtil.isMobile(phone.getText().toString().trim())) {
			estring = "请输入正确的手机号";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			phone.setError(ssbuilder);
		} else if (StringUtil.isEmpty(checkmessage.getText().toString().trim())) {
			estring = "请输入验证码";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			checkmessage.setError(ssbuilder);
		}  else if (address.getText().toString().trim().length() >= 500) {
			// The address is optional but must be shorter than 500 characters after trimming, so
			// 499 passes and 500 fails.
			estring = "超出最大长度";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			address.setError(ssbuilder);
		} else {
			flag = true;
		}
		return flag;
	}

	
	
	
	
	
	
	
	
	@Override
	protected void onDestroy() {
		// Stops a countdown still running, so it no longer updates this closed screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
