/*
 * Shows the static "about us" page; the title bar's left button closes it with a left-to-right
 * animation.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.view.View;

import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;

public class CompanycontentActivity extends BaseActivity {

	@Override
	public void setView() {
		setContentView(R.layout.companycontent);
	}

	@Override
	public void initView() {
		initTitleBar();
		menuTitle.setText("关于我们");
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
