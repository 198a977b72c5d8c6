/*
 * Shows an upgrade prompt built from a JSON string passed in the "msg" extra, reading its
 * "updateMessage" and "url" fields. Confirming starts UpdateService with that URL and closes the
 * activity, and the back key closes it without downloading. An empty or missing extra closes the
 * activity at once with no dialog.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.com.tortalix.ecare.gzsrm.update.UpdateService;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AppCheckActivity extends BaseActivity{

	private String msg;

	AlertDialog dialog;

	@Override
	public void setView() {

		setContentView(R.layout.app_main);
		msg = getIntent().getStringExtra("msg");
		// A null or empty "msg" skips parsing altogether and finishes immediately.
		if (StringUtil.isNotEmpty(msg)) {
			JSONObject object = JSON.parseObject(msg);

			initDialog("升级", object.getString("updateMessage"),object.getString("url") );
		} else {
			oThis.finish();
		}

	}

	@Override
	public void initView() {

	}

	@Override
	public void setListener() {

	}


	public void initDialog(String title, String content, final String apkUrl){

		dialog = new AlertDialog(oThis);
		dialog.builder();
		dialog.setTitle(title);
		dialog.setMsg(content);
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToDownload(apkUrl);
				oThis.finish();
			}
		});
		// Touching outside does not close the dialog, so only the confirm button or the back key
		// can end it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Only the first back press acts, since repeat count 0 excludes held-key repeats.
				// Returning false lets the key event continue to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {

					dialog.dismiss();
					oThis.finish();
				}
				return false;
			}
		});
	}


	private void goToDownload(String apkUrl){
		//启动服务
		Intent intent = new Intent(oThis.getApplicationContext(), UpdateService.class);
		intent.putExtra("apkurl", apkUrl);
		oThis.startService(intent);
	}


}
