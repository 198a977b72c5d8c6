/*
 * Shows a family member's details, passed as JSON in the "userjtcy" intent extra, and lets the
 * user edit the contact address and, for one hospital code, pick a birth date before building a
 * hospital record. initView finds the views and fills them from the parsed YxtUserList, which the
 * save handler later reads and changes. On save, checkRequires validates the form, then the edited
 * fields are copied into that YxtUserList and a new YxtUsercard. Both are sent through
 * UserLoginHandler to the visit URL stored in the "yydetail" preference. On success, the user list
 * is reloaded, the matching entry is stored as "userinfo", any open WebActivity page is refreshed,
 * and the activity closes.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.model.YxtUsercard;
import cn.com.tortalix.ecare.gzsrm.model.YxtYyxxk;
import cn.com.tortalix.ecare.gzsrm.runner.UserLoginHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserlistHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.DatePickText;
import cn.com.tortalix.ecare.gzsrm.widgets.EditTextWithDelete;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 建档页面
 */
public class BookbuildingActivity extends BaseActivity {
	private TextView bookbuilding_name;
	private TextView bookbuilding_sfzh;
	private TextView bookbuilding_sjh;
	private EditTextWithDelete bookbuilding_lxdz;
	private Button bookbuilding_savebtn;
	private DatePickText bookbuilding_sr;//生日
	private LinearLayout bookbuilding_csrq;//生日
	private TextView bookbuilding_ts;
	/**
	 * This activity, used as the Context and as the activity to finish inside the anonymous
	 * listeners below.
	 */
	private BookbuildingActivity oThis=this;
	/**
	 * Parsed from the intent extra in initViewText; the save handler overwrites its lxdz and birth
	 * before sending it.
	 */
	private YxtUserList userList;
	@Override
	public void setView() {
		setContentView(R.layout.bookbuilding);
	}

	@Override
	public void initView() {
		
		bookbuilding_name = (TextView)findViewById(R.id.bookbuilding_name);
		bookbuilding_sfzh = (TextView)findViewById(R.id.bookbuilding_sfzh);
		bookbuilding_sjh = (TextView)findViewById(R.id.bookbuilding_sjh);
		bookbuilding_lxdz = (EditTextWithDelete)findViewById(R.id.bookbuilding_lxdz);
		bookbuilding_savebtn = (Button)findViewById(R.id.bookbuilding_savebtn);
		/*生日*/
		bookbuilding_sr=(DatePickText) findViewById(R.id.bookbuilding_sr);
		bookbuilding_csrq=(LinearLayout) findViewById(R.id.bookbuilding_csrq);
		/*提示*/
		bookbuilding_ts=(TextView) findViewById(R.id.bookbuilding_ts);
		// The stored hospital code decides whether the birth date row and its hint appear, and
		// checkRequires repeats the same test so a birth date is required only when the row is
		// visible; with no stored code the default "" hides both.
		if(StringUtil.isEquals("js_cz_02", PreferencesUtils.getString(oThis, "yydm",""))){
			bookbuilding_ts.setVisibility(View.VISIBLE);
			bookbuilding_csrq.setVisibility(View.VISIBLE);
		}else{
			bookbuilding_ts.setVisibility(View.GONE);
			bookbuilding_csrq.setVisibility(View.GONE);
		}
		initTitleBar();
		menuTitle.setText("自助办卡");
		// Runs after every view above has been found, since it writes into them.
		initViewText();
	}
	
	public void initViewText()
	{
		userList = JSON.parseObject(getIntent().getStringExtra("userjtcy"),YxtUserList.class);
		// Name, certificate number and phone are shown read-only; only the address field is
		// editable here.
		bookbuilding_name.setText(userList.getName());
		bookbuilding_sfzh.setText(userList.getCertno());
		bookbuilding_sjh.setText(userList.getLxdh());
		bookbuilding_lxdz.setText(userList.getLxdz());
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
		
		bookbuilding_savebtn.setOnClickListener(new View.OnClickListener() {//保存建档
			
			@Override
			public void onClick(View v) {
				// On failure checkRequires has already put an error on the first bad field, so
				// nothing is sent.
				if(!checkRequires())return ;
				// The edited address and birth date go into userList because userList itself is
				// also passed to the request.
				userList.setLxdz(bookbuilding_lxdz.getText().toString().trim());
				userList.setBirth(bookbuilding_sr.getText().toString().trim());
				//信息卡创建类
				final YxtUsercard userCard=new YxtUsercard();
				userCard.setHzxm(userList.getName());
				userCard.setJtcyid(userList.getId());
				userCard.setSfzh(userList.getCertno());
				userCard.setLxdh(userList.getLxdh());
				userCard.setDlzh(userList.getDlzh());
				userCard.setYydm(PreferencesUtils.getString(oThis, "yydm"));
				userCard.setYymc(PreferencesUtils.getString(oThis, "yymc"));
				userCard.setBirth(bookbuilding_sr.getText().toString().trim());
				// The stored hospital detail JSON provides the visit URL that the request is sent
				// to.
				YxtYyxxk yyxxk=JSON.parseObject(PreferencesUtils.getString(oThis,"yydetail"), YxtYyxxk.class);
				new UserLoginHandler(oThis).handingBuildRecordBusiness(new HandingBusiness() {
					
					@Override
					public void onHandingSuccess(Object data) {
						MessageUtils.redirectToRecevier(oThis,"建档成功!", new MessageUtils.CommonClickCallBack() {
							
							@Override
							public void onCommonClickCallBack() {
								//重新调用接口刷新本地数据  
								new UserlistHandler(oThis).UserlistLoading(new HandingBusiness() {
					
									// This reload starts only once the user has confirmed the build's
									// success.
									@Override
									public void onHandingSuccess(Object data) {
										// With null data nothing is stored and the activity stays
										// open.
										if ( data != null){	
											List<Map<String, String>> listjt = new ArrayList<Map<String, String>>();
											List<Map<String, String>> listmain = (List<Map<String, String>>)data;
							 
											for(int j = 0; j < listmain.size(); j++)		 
											{
												String mainlxdh = listmain.get(j).get("lxdh");
								
												String mainsfzh = listmain.get(j).get("sfzh");
								
												String mainname = listmain.get(j).get("name");
								 
												//保持选择的用户信息与获取的用户联系电话、姓名一致		 
												if (mainlxdh.equals(userCard.getLxdh()) && mainname.equals(userCard.getHzxm())){		 
													PreferencesUtils.putString(oThis, "userinfo", JsonBuilder.getInstance().toJsonWithNull(listmain.get(j)));
												}
											}
											/*update webview*/
											if(WebActivity.instance!=null){
												// The page URL is built from the app's base URL and
												// the stored "userinfo" JSON, which keeps its
												// earlier value if no row matched.
												WebActivity.instance.getmLJWebView().loadUrl(URLUtils.userinfoUrl(MyApplication.getInstance().getUrl(), PreferencesUtils.getString(oThis, "userinfo")));
											}
											oThis.finish();
											// Closes with a right-to-left animation, the opposite
											// direction of the back button's.
											AnimUtils.inRightOutleft(oThis);
										}
									}
					
									@Override
									public void onHandingFail(String errcode, String err) {
										// A failed reload shows the error, leaves "userinfo"
										// unchanged and keeps this screen open.
										MessageUtils.showMsgDialog(oThis,err);
									}
								});
							}
						});
					}
					
					@Override
					public void onHandingFail(String errcode, String err) {
						MessageUtils.showMsgDialog(oThis,err);
					}
				},yyxxk.getVisiturl() ,userList,userCard,"建档中。。。");
			}
		});
	}
	/**
	 * Checks fields in a fixed order (name, phone present, phone format, address length, birth
	 * date) and flags only the first failure, so an empty name and a bad phone show just the name
	 * error; returns true only when every check passes.
	 */
	public boolean checkRequires()
	{
		boolean result=false;
		int ecolor = Color.RED;
		// One red span is shared by whichever message is set.
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		String estring = "";
		if(StringUtil.isEmpty(bookbuilding_name.getText().toString().trim()))
		{
			estring = "请输入姓名";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_name.setError(ssbuilder);
		}
		else if(StringUtil.isEmpty(bookbuilding_sjh.getText().toString().trim()))
		{
			estring = "请输入手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_sjh.setError(ssbuilder);
		}
		else if(!StringUtil.isMobile(bookbuilding_sjh.getText().toString().trim()))
		{
			estring = "请输入正确的手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_sjh.setError(ssbuilder);
		}
		else if(bookbuilding_lxdz.getText().toString().trim().length() >= 500)
		{
			estring = "超出最大长度";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_lxdz.setError(ssbuilder);
		}else if(StringUtil.isEquals("js_cz_02", PreferencesUtils.getString(oThis, "yydm",""))&&StringUtil.isEmpty(bookbuilding_sr.getText().toString().trim()))
		{
			estring = "请选择生日日期";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			// Only the plain text reaches the date field, so this message loses the red colour.
			bookbuilding_sr.setError(ssbuilder.toString());
			
		}else{
			result=true;
		}
		return result;
	}

}
