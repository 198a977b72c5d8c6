/*
 * Collects profile details for the signed-in user (name, optional ID number, sex, address, plus a
 * phone number shown read-only) and submits them to complete registration. The save button runs
 * checkRequires, writes the form values into the shared current-user object and passes it to
 * UserlistHandler.perfectUser. A non-null success result sends message 6 to myHandler, which
 * reloads user info and then opens the home page; failures show the server's error text in a
 * dialog. The sendMessage and saveUser methods do blocking HTTP posts and report back through the
 * same handler codes.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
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
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PerfectUserActivity extends BaseActivity {
	private RadioGroup xb;
	private RadioButton boy;
	private RadioButton girl;
	/**
	 * Code 1 and label "男" match the boy button, which initView checks before any listener is
	 * attached, so these defaults carry the initial choice.
	 */
	private int sex=1;
	private String sexDis="男";
	private EditTextWithDelete lxdz;
	private EditTextWithDelete name;
	private EditTextWithDelete sfzh;
	private TextView lxdh;
	private Button saveButton;
	private CheckBox cbxsfzh;

	@Override
	public void setView() {
		setContentView(R.layout.perfectuser);
	}

	@Override
	public void initView() {
		lxdz = (EditTextWithDelete) findViewById(R.id.lxdz);
		name = (EditTextWithDelete) findViewById(R.id.name);
		lxdh = (TextView) findViewById(R.id.lxdh);
		// Only filled when a current user exists; the phone text view is displayed, not edited,
		// and is later copied back into the user as lxdh.
		if(MyApplication.getInstance().getCurrentUser()!=null)
			lxdh.setText(MyApplication.getInstance().getCurrentUser().getLxdh());
		sfzh=(EditTextWithDelete) findViewById(R.id.sfzh);
		saveButton=(Button) findViewById(R.id.savebutton);
		xb=(RadioGroup)findViewById(R.id.xb);
		boy=(RadioButton)findViewById(R.id.boy);
		boy.setChecked(true);
		girl=(RadioButton)findViewById(R.id.girl);
		initTitleBar();
		menuTitle.setText("完善信息");
		cbxsfzh=(CheckBox)findViewById(R.id.cbxsfzh);
		
	}

	@Override
	public void setListener() {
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
		
		cbxsfzh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The ID number field appears only while this box is ticked, and checkRequires
				// validates it only in that case.
				if(isChecked){
					sfzh.setVisibility(View.VISIBLE);
				}else{
					sfzh.setVisibility(View.GONE);
					// Clearing the text on untick means an empty ID number is saved rather than a
					// hidden stale value.
					sfzh.setText("");
				}
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkRequires()){
					openProDialog("注册中");
					// The application's current-user object is modified in place, so these values
					// stay on it even if the request fails.
					YxtUserzb userzb=MyApplication.getInstance().getCurrentUser();
					userzb.setName(name.getText().toString().trim());
					userzb.setLxdh(lxdh.getText().toString().trim());
					userzb.setSfzh(sfzh.getText().toString().trim());
					userzb.setZclx(1);
					userzb.setZclxDis("APP");
					userzb.setActive(1);
					userzb.setActiveDis("正式");
					userzb.setXb(sex);
					userzb.setXbDis(sexDis);
					userzb.setLxdz(lxdz.getText().toString().trim());
					UserlistHandler userlistHandler=new UserlistHandler(oThis);
					userlistHandler.perfectUser(new HandingBusiness(){
						@Override
						public void onHandingSuccess(Object data) {
							closeProDialog();
							// A null success result just closes the dialog and leaves the user on
							// this screen.
							if(data!=null){
								myHandler.sendEmptyMessage(6);
							}
						}

						@Override
						public void onHandingFail(String errcode, String err) {
							closeProDialog();
							MessageUtils.showMsgDialog(oThis, err);
						}
						
					}, userzb);
				}
			}
		});
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen without saving, with a slide-out animation.
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one field shows an error
	 * at a time; for example an empty name plus a bad ID number reports only the name.
	 */
	public boolean checkRequires(){
		boolean check=true;
		String estring="";
		ForegroundColorSpan fgcspan;
		int ecolor=android.graphics.Color.RED;
		fgcspan = new ForegroundColorSpan(ecolor);
		if(StringUtil.isEmpty(name.getText().toString().trim())){
			estring = "请输入姓名";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder
					.setSpan(fgcspan, 0, estring.length(), 0);
			name.setError(ssbuilder);
			check=false;
		}else if (cbxsfzh.isChecked()&&!IdcardUtils.validateCard(sfzh.getText().toString().trim())) {
				estring = "请输入正确的身份证";
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ssbuilder
						.setSpan(fgcspan, 0, estring.length(), 0);
				sfzh.setError(ssbuilder);
				check=false;
		} else if (lxdz.getText().toString().trim().length() >= 500) {
			estring = "超出最大长度";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder
					.setSpan(fgcspan, 0, estring.length(), 0);
				
			lxdz.setError(ssbuilder);
			check=false;
		}
		return check;
	}
	
	/**
	 * Created with no looper argument, so messages run on the thread that built the activity.
	 * Codes used: 5 shows msg.obj as an error text, 6 reloads user info and moves on, 4 only
	 * closes the dialog.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:closeProDialog();
				if(msg.obj!=null){
				}
				break;
			// A null obj closes the progress dialog silently.
			case 5: closeProDialog(); if (msg.obj != null) {
				MessageUtils
						.showMsgDialog(oThis, (String) msg.obj);
			}
				break;
			case 6: closeProDialog();
			UserlistHandler userlistHandler=new UserlistHandler(oThis);
			// Navigation waits for the user info download callback rather than happening right
			// after the save succeeds.
			userlistHandler.UserlistLoading(new UserlistHandler.UserinfoDownloadCallBack(){
						
						/**
						 * 跳转到主页
						 */
						@Override
						public void onUserinfoDownloaded() {
							{
							// Finishing this activity after starting the home page keeps it out of
							// the back stack.
							Intent intent = new Intent(oThis,HomePageActivity.class);
							startActivity(intent);
							oThis.finish();
							AnimUtils.inRightOutleft(oThis);
							}
						}
					});
			
				break;
			}
		}
	};
	/**
	 * Wraps sendMessage so the blocking post can be handed to another thread; SaveUser below does
	 * the same for saveUser.
	 */
	private class SendMessage implements Runnable {
		@Override
		public void run() {
			sendMessage();
		}
	}
	private class SaveUser implements Runnable {
		@Override
		public void run() {
			saveUser();
		}
	}
	
	/**
	 * Posts the phone number under key "sjh" inside the jsonReq parameter. Success and failure
	 * both use code 5, so either the server's msg or its err ends up in a dialog.
	 */
	public void sendMessage(){
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map=new HashMap<>();
		map.put("sjh", lxdh.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveMessage.do",
				params);
		try {
			if(json!=null){
				if (json.getBoolean("success")) {
					msg.what = 5;
					msg.obj = json.getString("msg");
				}else{
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			}else{
				// A null response and any parse exception both fall back to the same
				// connection-failure text.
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
	 * Fills the current user from the form the same way the save button does, then posts it as
	 * "entity" inside jsonReq.
	 */
	public void saveUser(){
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		YxtUserzb userzb=MyApplication.getInstance().getCurrentUser();
		userzb.setName(name.getText().toString().trim());
		userzb.setLxdh(lxdh.getText().toString().trim());
		userzb.setSfzh(sfzh.getText().toString().trim());
		userzb.setZclx(1);
		userzb.setZclxDis("APP");
		userzb.setActive(1);
		userzb.setActiveDis("正式");
		userzb.setXb(sex);
		userzb.setXbDis(sexDis);
		userzb.setLxdz(lxdz.getText().toString().trim());
		Map<String, Object> map=new HashMap<>();
		map.put("entity", userzb);
		params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!perfectUser.do",
				params);
		try {
			if(json!=null){
				if (json.getBoolean("success")) {
					// The server returns the saved user as a JSON string in "msg"; it is parsed,
					// re-serialized with nulls kept and stored with its login account so later
					// launches can restore them.
					YxtUserzb yxtUserzb=JSON.parseObject(json.getString("msg"), YxtUserzb.class);
					//保存用户实体Json字符串
					PreferencesUtils.putString(oThis,"user",JsonBuilder.getInstance().toJsonWithNull(yxtUserzb));
					//保存登录账号
					PreferencesUtils.putString(oThis,"dlzh", yxtUserzb.getDlzh());
					// Code 6 sends control into the same user-info reload and home-page path used
					// by the save button.
					msg.what = 6;
					msg.obj = json.getString("msg");
				}else{
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			}else{
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}
	
}
