/*
 * Shows the static disclaimer page under a titled bar whose left button closes the activity with a
 * left-to-right slide.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.view.View;

import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;

public class DisclaimercontentActivity extends BaseActivity {
	
	@Override
	public void setView() {
		setContentView(R.layout.disclaimercontent);
	}

	@Override
	public void initView() {
		initTitleBar();
		menuTitle.setText("免责声明");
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

	}

}
