/*
 * Shows the signed-in user's name, ID number and phone number, taken from the application's
 * current user, and offers three actions: go back, change the password, or sign out. Signing out
 * first blanks three stored preference keys and then logs out through MyApplication. Whether that
 * logout succeeds or fails, this screen closes and the login screen opens.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;

import com.easemob.EMCallBack;

public class AccountActivity extends BaseActivity{

	/**
	 * 姓名
	 */
	private TextView name;

	/**
	 * 身份证号
	 */
	private TextView sfzh;

	/**
	 * 手机号
	 */
	private TextView sjh;

	/**
	 * 密码
	 */
	private TextView password;

	private Button login_button;

	@Override
	public void setView() {
		setContentView(R.layout.account);
	}

	@Override
	public void initView() {
		name=(TextView)findViewById(R.id.name);
		sfzh=(TextView)findViewById(R.id.sfzh);
		sjh=(TextView)findViewById(R.id.sjh);
		password=(TextView)findViewById(R.id.password);
		initTitleBar();
		login_button=(Button)findViewById(R.id.login_button);
		menuTitle.setText("个人中心");

		// Assumes a current user is already set when this screen opens; each line fetches it again
		// from MyApplication.
		name.setText(MyApplication.getInstance().getCurrentUser().getName());
		sfzh.setText(MyApplication.getInstance().getCurrentUser().getSfzh());

		sjh.setText(MyApplication.getInstance().getCurrentUser().getLxdh());
		// This row shows a fixed label, never a stored value, and tapping it opens
		// ModifypswActivity.
		password.setText("修改密码");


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

		password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, ModifypswActivity.class);
				startActivity(intent);

				AnimUtils.inRightOutleft(oThis);

			}
		});



		//退出


		login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The keys are blanked before the logout call starts, so they are empty however
				// that call ends.
				PreferencesUtils.putString(oThis, "userinfo", "");
				PreferencesUtils.putString(oThis, "user", "");
				PreferencesUtils.putString(oThis, "dlzh", "");
				logout();


			}
		});


	}

	//退出问题，退出后的操作

	public void logout() {
		MyApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The finish and start steps are posted with runOnUiThread because they change
				// activities and must run on the UI thread whatever thread calls back.
				oThis.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Finishing before starting LoginActivity takes this screen off the stack,
						// so pressing back on the login screen does not return here.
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

}
