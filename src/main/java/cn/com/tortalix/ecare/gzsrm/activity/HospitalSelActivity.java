/*
 * Lets the user pick a hospital from a server-supplied list and returns the choice to the calling
 * screen. initView shows a progress dialog and runs HospitalHandler on the thread pool. That
 * thread posts the stored "dzbm" value to the hospital endpoint and sends exactly one Message to
 * myHandler. On the UI thread, myHandler either swaps the parsed rows into the inherited listmain
 * and refreshes MyHospitalAdapter, or shows the error text. A row click stores the hospital code,
 * sets result code 2 with the row's fields as extras, and finishes.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.model.YxtYyxxk;
import cn.com.tortalix.ecare.gzsrm.runner.UserlistHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 医院选择界面Activity
 */
public class HospitalSelActivity extends BaseActivity {
	private ListView hostitalsel_list;
	private MyHospitalAdapter hospitalAdapter;

	@Override
	public void setView() {
		setContentView(R.layout.hostitalsel);
	}

	@Override
	public void initView() {
		hostitalsel_list = (ListView) findViewById(R.id.hostitalsel_list);
		hospitalAdapter = new MyHospitalAdapter();
		hostitalsel_list.setAdapter(hospitalAdapter);
		initTitleBar();
		menuTitle.setText("选择医院");
		// This dialog stays open until myHandler handles either the success message (what 0) or
		// the error message (what 3); both branches close it.
		openProDialog("");
		// 加载数据
		ThreadPoolUtils.execute(new HospitalHandler());
	}

	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		hostitalsel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row is one HashMap produced by JSON.parseArray in hospitalLoading, so the
				// cast holds for items from the server list.
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				// Round-trips the map through JSON to build a typed YxtYyxxk; null-valued keys are
				// kept in the JSON so they map to null fields.
				YxtYyxxk yyxxk = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(map), YxtYyxxk.class);
				PreferencesUtils.putString(oThis, "yydm", map.get("yydm"));
				UserlistHandler userHandler = new UserlistHandler(oThis);
				userHandler.UserlistLoading(new UserlistHandler.UserinfoDownloadCallBack() {

					@Override
					public void onUserinfoDownloaded() {

					}
				});
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("yydm", map.get("yydm"));
				bundle.putString("yymc", map.get("yymc"));
				bundle.putString("visiturl", map.get("visiturl"));
				bundle.putString("yydetail", JsonBuilder.getInstance().toJsonWithNull(yyxxk));
				intent.putExtras(bundle);
				// The caller receives result code 2 with yydm, yymc, visiturl and the full
				// hospital JSON in yydetail.
				oThis.setResult(2, intent);
				oThis.finish();
				// Clears the stored userinfo to an empty string after the result is set.
				PreferencesUtils.putString(oThis, "userinfo", "");
				AnimUtils.inRightOutleft(oThis);
			}
		});
	}

	class MyHospitalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listmain.size();
		}

		@Override
		public Object getItem(int position) {
			return listmain.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through the ViewHolder kept in its tag, so findViewById only runs
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(HospitalSelActivity.this.getApplicationContext()).inflate(
						R.layout.hospitaldqselect_item, null);
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.dq_id);
				holder.name = (TextView) convertView.findViewById(R.id.dq_mc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.err.println("yymc=" + listmain.get(position).get("yymc"));
			holder.code.setText(listmain.get(position).get("yydm"));// 医院编码
			holder.name.setText(listmain.get(position).get("yymc"));// 医院名称
			return convertView;
		}
	}

	public class ViewHolder {
		private TextView code;
		private TextView name;
	}

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread and may touch views; what 0 means success and 3 means
	 * error.
	 */
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				closeProDialog();
				if (msg.obj != null) {
					// A null payload keeps the current list, but the adapter is still notified.
					listmain = (List) msg.obj;
				}
				hospitalAdapter.notifyDataSetChanged();
				break;
			case 3:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
				break;
			}
		};
	};

	/**
	 * 线程调用
	 */
	private class HospitalHandler implements Runnable {
		@Override
		public void run() {
			hospitalLoading();
		}
	}

	/**
	 * 加载医院信息
	 */
	private void hospitalLoading() {
		// Runs on a pool thread, and the HTTP post blocks it; results reach the UI only through
		// myHandler.
		Message msg = myHandler.obtainMessage();
		List<HashMap> listvalues = new ArrayList<HashMap>();
		List<NameValuePair> vPairs = new ArrayList<NameValuePair>();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("dzbm", PreferencesUtils.getString(oThis, "dzbm"));
		// The request sends one form field, "jsonReq", holding a JSON object with the saved "dzbm"
		// preference.
		vPairs.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(maps)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/comm!findYxtYyxxk2.do",
				vPairs);
		try {
			if (json != null) {
				// For example, {"success":true,"msg":"[{\"yydm\":...}]"} yields a one-row list
				// with what 0. {"success":false,"err":"x"} toasts "x". If the "success" key is
				// absent, fastjson returns a null Boolean, unboxing it throws, and the catch sends
				// the connection-failure text.
				if (json.getBoolean("success")) {
					listvalues = JSON.parseArray(json.getString("msg"), HashMap.class);
					msg.obj = listvalues;
					msg.what = 0;
				} else {
					msg.what = 3;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 3;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 3;
			msg.obj = "连接服务器失败！";
		}
		// Every path reaches this point with what and obj set, so exactly one message is sent per
		// load.
		myHandler.sendMessage(msg);
	}

}
