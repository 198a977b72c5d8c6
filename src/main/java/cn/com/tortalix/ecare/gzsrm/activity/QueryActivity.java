/*
 * Loads health-information categories from the server and shows them in a sliding expandable list,
 * where each category row holds a nested list of its name/content pairs. initView reads pid and
 * lbmc from the intent, opens a progress dialog and runs LoadData on ThreadPoolUtils. iniData
 * sends the request on that worker thread and passes either the parsed list or an error text to
 * myHandler, which updates the list or shows a message dialog. Tapping a row's "next" area
 * replaces pid with that category's id, clears lbmc and loads again, so the same screen drills
 * down one level.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.expandable.ActionSlideExpandableListView;
import cn.com.tortalix.ecare.gzsrm.model.YxtJkzslb;
import cn.com.tortalix.ecare.gzsrm.model.YxtJkzssx;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.DisplayUtil;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.InnerListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryActivity extends BaseActivity {

	private ActionSlideExpandableListView query_hlist;
	/**
	 * Data behind MyMainAdapter; the handler replaces it as a whole and never changes it in place,
	 * so the worker thread never touches the list being displayed.
	 */
	private List<YxtJkzslb> list = new ArrayList<YxtJkzslb>();
	private MyMainAdapter mainAdapter = null;
	/**
	 * Holds only the adapter of the row bound last; each getView call builds its own.
	 */
	private MySubAdapter subAdapter = null;
	private String pid = "";
	private String lbmc = "";

	/**
	 * Created during field initialisation, so it is bound to the thread that constructs the
	 * activity, and handleMessage runs there. what 0 carries a List<YxtJkzslb> and what 3 a String
	 * error; both close the progress dialog opened before each load.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				closeProDialog();
				if (msg.obj != null) {
					// An empty result keeps the previously shown categories and does not clear the
					// list.
					if (((List<YxtJkzslb>) msg.obj).size() > 0
							&& !((List<YxtJkzslb>) msg.obj).isEmpty()) {
						list = (List<YxtJkzslb>) msg.obj;
						mainAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 3:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgDialog(oThis, (String) msg.obj);
				}
				break;
			default:
				break;
			}
		}

	};

	private void iniData() {

		Message msg = myHandler.obtainMessage();
		// This local list shadows the field; results are collected here and swapped in only by the
		// handler.
		List<YxtJkzslb> list = new ArrayList<YxtJkzslb>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid);
		map.put("lbmc", lbmc);

		// The request is a single form parameter, jsonReq, holding the pid and lbmc map serialised
		// as JSON.
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		// The base URL comes from the "visiturl" preference with "health!findJkzs.do" appended;
		// the call blocks the worker thread.
		JSONObject json = HTTPGetTool.getTool().post(
				PreferencesUtils.getString(oThis, "visiturl")
						+ "health!findJkzs.do", params);
		// Expected reply: a boolean success, with a msg array of category objects when true or err
		// text when false. A null reply, a missing field or a parse failure all end as the
		// "connection failed" message with what 3.
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					JSONArray array = json
							.getJSONArray("msg");
					for (int i = 0; i < array.size(); i++) {
						YxtJkzslb jkzslb = JSON.parseObject(
								array.getString(i), YxtJkzslb.class);
						list.add(jkzslb);
					}
					msg.what = 0;
					msg.obj = list;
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
		myHandler.sendMessage(msg);
	}

	class LoadData implements Runnable {
		@Override
		public void run() {
			iniData();
		}
	}

	@Override
	public void setView() {

		setContentView(R.layout.query);
	}

	@Override
	public void initView() {
		query_hlist = (ActionSlideExpandableListView) this
				.findViewById(R.id.query_hlist);
		mainAdapter = new MyMainAdapter();
		query_hlist.setAdapter(mainAdapter);

		// Read before LoadData starts, because iniData sends these values.
		pid = getIntent().getStringExtra("pid");
		lbmc = getIntent().getStringExtra("lbmc");
		// Opened before the load starts, so the handler's closeProDialog has a dialog to close in
		// both result cases.
		openProDialog("");
		ThreadPoolUtils.execute(new LoadData());
		// 初始化titleBar
		initTitleBar();
		menuTitle.setText(lbmc);

	}

	@Override
	public void setListener() {
		// TitleBar监听
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		// 展开收缩
		query_hlist.setOnItemClickListener(null);
	}

	class MyMainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyMainViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.query_list, parent, false);
				viewHolder = new MyMainViewHolder();
				viewHolder.query_list_mc = (TextView) convertView
						.findViewById(R.id.query_list_mc);
				viewHolder.query_list_lsitview = (InnerListView) convertView
						.findViewById(R.id.query_list_lsitview);
				viewHolder.scroll_view = (ScrollView) convertView
						.findViewById(R.id.scroll_view);
				viewHolder.expandable_toggle_button = (TextView) convertView
						.findViewById(R.id.expandable_toggle_button);
				viewHolder.query_list_next = (LinearLayout) convertView
						.findViewById(R.id.query_list_next);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyMainViewHolder) convertView.getTag();
			}

			// getJkzssxs must be non-null for every category: it feeds a new MySubAdapter, and its
			// size decides the toggle button, e.g. 0 items hides it.
			viewHolder.query_list_mc.setText(list.get(position).getLbmc());
			subAdapter = new MySubAdapter(list.get(position).getJkzssxs());
			viewHolder.query_list_lsitview.setAdapter(subAdapter);
			// The nested list gets this row's ScrollView and a maximum height of 400 dp converted
			// to pixels by DisplayUtil.
			viewHolder.query_list_lsitview
					.setParentScrollView(viewHolder.scroll_view);
			viewHolder.query_list_lsitview.setMaxHeight(DisplayUtil.dip2px(
					QueryActivity.this.oThis, 400));
			if (list.get(position).getJkzssxs().size() > 0) {
				viewHolder.expandable_toggle_button.setVisibility(View.VISIBLE);
			} else {
				viewHolder.expandable_toggle_button.setVisibility(View.GONE);
			}

			viewHolder.query_list_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The captured position is read when tapped, so the listener uses whichever
					// category is at that index in list at that time. The new request sends the
					// tapped id with an empty lbmc, and the title shows the tapped category's
					// name.
					pid = list.get(position).getId();
					lbmc = "";
					openProDialog("");
					menuTitle.setText(list.get(position).getLbmc());
					ThreadPoolUtils.execute(new LoadData());
				}
			});

			return convertView;
		}
	}

	private final class MyMainViewHolder {
		TextView query_list_mc;
		InnerListView query_list_lsitview;
		ScrollView scroll_view;
		TextView expandable_toggle_button = null;
		LinearLayout query_list_next;
	}

	class MySubAdapter extends BaseAdapter {
		List<YxtJkzssx> children;

		public MySubAdapter(List<YxtJkzssx> children) {
			this.children = children;
		}

		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MySubViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.query_list_mx, parent, false);
				viewHolder = new MySubViewHolder();
				viewHolder.query_list_mx_mc = (TextView) convertView
						.findViewById(R.id.query_list_mx_mc);
				viewHolder.query_list_mx_nr = (TextView) convertView
						.findViewById(R.id.query_list_mx_nr);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MySubViewHolder) convertView.getTag();
			}
			// Both fields are wrapped in brackets, e.g. name "BP" and content "120/80" show as
			// "[BP]" and "[120/80]"; a null value shows as "[null]" through string concatenation.
			viewHolder.query_list_mx_mc.setText("["
					+ children.get(position).getSxmc() + "]");
			viewHolder.query_list_mx_nr.setText("["
					+ children.get(position).getSxnr() + "]");
			return convertView;
		}
	}

	private final class MySubViewHolder {
		TextView query_list_mx_mc;
		TextView query_list_mx_nr;
	}

}
