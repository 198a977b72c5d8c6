/*
 * Lets the user pick a region and then a hospital, saving both to preferences and opening the home
 * page on confirm. The region row starts a picker with request 1, and the hospital row starts a
 * picker with request 2 only once a region name is shown. onActivityResult tells the returns apart
 * by resultCode, not requestCode. Choosing a region clears every saved hospital field, so a
 * hospital must be picked again before confirming.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.common.JDTextView;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;

public class HospitalActivity extends BaseActivity {
	private LinearLayout hospitalselect_dq;
	private LinearLayout hospitalselect_yy;
	private TextView hospitalselect_dqmc;
	private JDTextView hospitalselect_yymc;
	private Button hospitalselect_qd_btn;

	@Override
	public void setView() {
		setContentView(R.layout.hospital);
	}

	@Override
	public void initView() {
		hospitalselect_dq = (LinearLayout) findViewById(R.id.hospitalselect_dq);
		hospitalselect_yy = (LinearLayout) findViewById(R.id.hospitalselect_yy);
		hospitalselect_dqmc = (TextView) findViewById(R.id.hospitalselect_dqmc);
		hospitalselect_yymc = (JDTextView) findViewById(R.id.hospitalselect_yymc);
		hospitalselect_qd_btn = (Button) findViewById(R.id.hospitalselect_qd_btn);

		// Previous choices are pre-filled from preferences, so the gates below pass right away for
		// a returning user.
		hospitalselect_dqmc.setText(PreferencesUtils.getString(oThis, "dzmc", ""));
		hospitalselect_yymc.setText(PreferencesUtils.getString(oThis, "yymc", ""));
		hospitalselect_yymc.requestFocus();
	}

	@Override
	public void setListener() {
		hospitalselect_dq.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(oThis, HospitalDqSelActivity.class);
				oThis.startActivityForResult(intent, 1);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		hospitalselect_yy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Checks the displayed region text, which onActivityResult and initView set,
				// rather than the saved code.
				if (StringUtil.isNotEmpty(hospitalselect_dqmc.getText().toString().trim())) {
					Intent intent = new Intent(oThis, HospitalSelActivity.class);
					oThis.startActivityForResult(intent, 2);
					AnimUtils.inRightOutleft(oThis);
				} else {
					MessageUtils.showMsgDialog(oThis, "请选择地区！");
				}
			}
		});
		hospitalselect_qd_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Confirming needs a hospital name on screen, which is empty right after a region
				// change.
				if (StringUtil.isNotEmpty(hospitalselect_yymc.getText().toString().trim())) {
					Intent intent = new Intent(oThis, HomePageActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				} else {
					MessageUtils.showMsgDialog(oThis, "请选择医院！");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 1 and 2 read data. Any other code, such as a cancelled picker
		// returning 0, changes nothing and never touches the possibly null intent.
		switch (resultCode) {
		case 1:
			hospitalselect_dqmc.setText(data.getStringExtra("dzmc"));
			PreferencesUtils.putString(oThis, "dzbm", data.getStringExtra("dzbm"));
			PreferencesUtils.putString(oThis, "dzmc", data.getStringExtra("dzmc"));
			// Clears the hospital code, name, detail and visit URL, so a hospital from the
			// previous region cannot be confirmed.
			hospitalselect_yymc.setText("");
			PreferencesUtils.putString(oThis, "yydm", "");
			PreferencesUtils.putString(oThis, "yymc", "");
			PreferencesUtils.putString(oThis, "yydetail", "");
			PreferencesUtils.putString(oThis, "visiturl", "");
			break;
		case 2:
			hospitalselect_yymc.setText(data.getStringExtra("yymc"));
			PreferencesUtils.putString(oThis, "yydm", data.getStringExtra("yydm"));
			PreferencesUtils.putString(oThis, "yymc", data.getStringExtra("yymc"));
			PreferencesUtils.putString(oThis, "yydetail", data.getStringExtra("yydetail"));
			PreferencesUtils.putString(oThis, "visiturl", data.getStringExtra("visiturl"));
			// The visit URL is saved and also stored in the static URLUtils.MAIN, so it takes
			// effect in memory at once.
			URLUtils.MAIN = data.getStringExtra("visiturl");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// The first back press closes only this screen with the slide animation and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			oThis.finish();
			AnimUtils.inRightOutleft(oThis);
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
}
