/*
 * Account management menu in which most rows open another screen with a slide animation. The
 * version-update row asks AppCheckHandler for the latest release, offers a download through
 * UpdateService when it is newer, and empties the download folder. Sign-out blanks the stored
 * keys, shows a progress dialog, logs out through MyApplication and then opens the login screen.
 * On every resume the left title-bar badge shows the unread message count.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.common.DeleteDirectory;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.runner.AppCheckHandler;
import cn.com.tortalix.ecare.gzsrm.update.UpdateService;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.DeviceHelp;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.MainActivity;

import java.io.File;

public class AccountManageActivity extends BaseActivity{

	/**
	 * 公司简介
	 */
	private RelativeLayout gywm;

	/**
	 * 个人信息
	 */

	private RelativeLayout grxx;

	/**
	 * 免责声明
	 */

	private RelativeLayout mzsm;

	/**
	 * 修改密码
	 */
	private RelativeLayout xgmm;

	/**
	 * 版本更新
	 */
	private RelativeLayout bbgx;

	/**
	 * 版本信息
	 */
	private TextView bbxx;
	private ImageView account_dialog;
	private TextView textview_fx;
	private AlertDialog alert_msg;

	/**
	 * 聊天助手
	 */

	private RelativeLayout jzzs;

	private Button login_button;

	/**
	 * 账号页面
	 */

	private RelativeLayout account;


	@Override
	public void setView() {
		setContentView(R.layout.accountmanage);

	}

	@Override
	public void initView() {
		gywm=(RelativeLayout)findViewById(R.id.gywm);
		grxx=(RelativeLayout)findViewById(R.id.grxx);
		mzsm=(RelativeLayout)findViewById(R.id.mzsm);
		xgmm=(RelativeLayout)findViewById(R.id.xgmm);
		bbgx=(RelativeLayout)findViewById(R.id.bbgx);
		jzzs=(RelativeLayout)findViewById(R.id.jzzs);
		bbxx=(TextView)findViewById(R.id.bbxx);
		account = (RelativeLayout)findViewById(R.id.account);
		initTitleBar();
		menuTitle.setText("账号管理");
		// Shows whatever string the header parameters hold under "appVersion".
		bbxx.setText(MyApplication.getInstance().getHeaderparams().get("appVersion"));
		login_button=(Button)findViewById(R.id.login_button);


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

		//家长助手

		jzzs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the chat session is logged in, local groups and conversations are loaded
				// before MainActivity opens so it has them at hand; otherwise the user goes to the
				// login screen instead.
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					startActivity(new Intent(oThis, MainActivity.class));
				} else {
					startActivity(new Intent(oThis, LoginActivity.class));
				}
				AnimUtils.inRightOutleft(oThis);
			}
		});


		//公司简介

		gywm.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(oThis, CompanycontentActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}


		});




		//版本更新

		bbgx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				new AppCheckHandler(oThis).handingBusiness(new HandingBusiness() {

					@Override
					public void onHandingSuccess(Object t) {
						if (t!= null) {

							// The result is a JSON array string and only its first element is
							// read. Example: [{"versionCode":12,"url":...,"updateMessage":...}]
							// with an installed code of 10 gives 12 > 10, so the upgrade dialog
							// appears. An equal or lower code, or an empty array, shows nothing.
							JSONArray array = JSONArray.parseArray((String)t);
							if (array.size() > 0){
								JSONObject jsonObject = array.getJSONObject(0);
								String updateMessage = jsonObject.getString("updateMessage");
								final String  apkUrl  = jsonObject.getString("url");
								int apkCode  = jsonObject.getIntValue("versionCode");
								DeviceHelp deviceHelp = new DeviceHelp(oThis);
								// DeviceHelp gives the installed version code as a string, so it
								// is parsed here to compare it as a number.
								int		currentVersionCode =  Integer.parseInt(deviceHelp.getPackageVersionCode());
								if  (apkCode > currentVersionCode){

									MessageUtils.showMsgDialogClick(oThis, "升级", updateMessage, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Only a tap in the dialog starts the download; apkUrl
											// is final so the listener can capture it.
											goToDownload(apkUrl);
										}
									});


								}

							}
						}
					}

					// A failed check is dropped silently and no message is shown.
					@Override
					public void onHandingFail(String errcode, String err) {

					}
				}, "");
				// Runs as soon as handingBusiness returns, whatever the check result, so every tap
				// on this row empties the download folder.
				checkDir();

			}


		});



		//免责声明

		mzsm.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(oThis, DisclaimercontentActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);

			}


		});


		//个人信息

		grxx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(oThis, AccountActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);

			}
		});

		//修改密码

		xgmm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(oThis, ModifypswActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);

			}
		});

		//格式页面

		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, CodeActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);

			}
		});




		//退出

		login_button.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v){

				PreferencesUtils.putString(oThis, "userinfo", "");
				PreferencesUtils.putString(oThis, "user", "");
				PreferencesUtils.putString(oThis, "dlzh", "");
				logout();

			}
		});




	}

	//退出问题，退出后的操作

	public void logout() {
		// The dialog cannot be closed by touching outside it. It is dismissed only in the
		// onSuccess runnable, which onError also reaches.
		final ProgressDialog pd = new ProgressDialog(oThis);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		MyApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				oThis.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// 重新显示登陆页面
						finish();
						startActivity(new Intent(oThis, LoginActivity.class));
						AnimUtils.inRightOutleft(oThis);

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// The stored account is cleared already: end on the login page as on success.
				onSuccess();
			}
		});
	}


	/**
	 * Set afresh by each checkDir call, so it always holds the path of the folder last cleared.
	 */
	private String mSavePath;

	/**
	 * 清空下载目录
	 */
	private void checkDir() {
		// 判断SD卡是否挂载
		String storageState = Environment.getExternalStorageState();
		// With external storage mounted the folder is <external files dir>/download; otherwise it
		// is the app's private "download" directory from getDir. Either way that folder is the one
		// deleted.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			String sdpath = getExternalFilesDir(null) + "/";
			mSavePath = sdpath + "download";
		} else {
			mSavePath = getDir("download", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE)
					.toString();
		}
		File file = new File(mSavePath);
		DeleteDirectory.getDeleteDirectory().deleteSDCardFolder(file);
	}

	/**
	 * 启动下载服务
	 * @param apkUrl
	 */
	private void goToDownload(String apkUrl){
		//启动服务
		Intent intent = new Intent(oThis.getApplicationContext(), UpdateService.class);
		// The download URL is passed to UpdateService under the extra key "apkurl".
		intent.putExtra("apkurl", apkUrl);
		oThis.startService(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so the badge reflects messages read on other screens in the
		// meantime.
		updateMsg();
	}

	/**
	 * 修改头部未读条数
	 */
	public void updateMsg() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The count is shown as text, and a count of zero hides the badge entirely rather
				// than showing 0.
				menuLeft.setText(getUnreadMsgCountTotal() + "");
				if (getUnreadMsgCountTotal() > 0) {
					menuLeft.setVisibility(View.VISIBLE);
				} else {
					menuLeft.setVisibility(View.GONE);
				}
			}
		});
	}
}
