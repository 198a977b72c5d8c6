/*
 * Shows a pull-to-refresh list of locally stored push messages for the signed-in account and lets
 * the user delete them. Pulling down asks LocalMessagesHandler for the first page, using the dlzh
 * and yydm preferences, and replaces listmain. Pulling up asks for the rows after the current
 * count and appends them. GroupAdapter picks a row layout from each row's msgtype, parses the
 * row's message JSON and fills a ViewHolder, while ItemsAdapter lists the nested items of types
 * 300 and 301. The clear methods delete rows through EMMessageLocalDao and, half a second later,
 * put the list back into its refreshing state so it reloads.
 */
package cn.com.tortalix.ecare.gzsrm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.common.MyTimeUtil;
import cn.com.tortalix.ecare.gzsrm.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.gzsrm.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.gzsrm.library.PullToRefreshBase;
import cn.com.tortalix.ecare.gzsrm.library.PullToRefreshListView;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.runner.LocalMessagesHandler;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.Utils;
import cn.com.tortalix.ecare.gzsrm.widgets.NoScrollListview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Uses listmain, mPullRefreshListView, mListView, start and limit, which are inherited from
 * BaseFragment. listmain is the one list that both refresh callbacks write and GroupAdapter reads.
 */
public class FourFragment extends BaseFragment {

	/**
	 * Created in initView, so clear_all, clear_selected and clear work only after the view has
	 * been created once.
	 */
	private EMMessageLocalDao emMessageLocalDao;
	private GroupAdapter adapter;
	/**
	 * Looked up and hidden in initView; nothing else here touches it.
	 */
	private RelativeLayout msg_remind_cx;

	/**
	 * View type indexes that getItemViewType returns for msgtype "100" through "1002". They run
	 * from 0 to 9 and must stay below the 10 that getViewTypeCount reports.
	 */
	private static final int MESSAGE_TYPE_100 = 0x00000;
	private static final int MESSAGE_TYPE_200 = 0x00001;
	private static final int MESSAGE_TYPE_300 = 0x00002;
	private static final int MESSAGE_TYPE_301 = 0x00003;
	private static final int MESSAGE_TYPE_400 = 0x00004;
	private static final int MESSAGE_TYPE_401 = 0x00005;
	private static final int MESSAGE_TYPE_600 = 0x00006;
	private static final int MESSAGE_TYPE_610 = 0x00007;
    private static final int MESSAGE_TYPE_1001= 0x00008;
	private static final int MESSAGE_TYPE_1002= 0x00009;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across calls, so initView, and the delayed first refresh it posts, run
		// only when the view is first built.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_four, container,
					false);
			initView(rootView);
		}
		// A view can have only one parent. When the cached view comes back after the fragment's
		// view was torn down, the old container may still hold it, and adding it again would throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {

		msg_remind_cx = (RelativeLayout) view.findViewById(R.id.msg_remind_cx);
		msg_remind_cx.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.msg_remind_listview);
		// BOTH enables pull-down and pull-up, which match the two callbacks registered in
		// setListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		adapter = new GroupAdapter();
		mListView.setAdapter(adapter);

		// The DAO is built before onConversationInit and setListener run.
		emMessageLocalDao = new EMMessageLocalImpl(getActivity());

		onConversationInit();

		setListener();

		// Posted on the thread that runs initView with a 500 ms delay. setRefreshing then puts the
		// list into its refreshing state, so the first load goes through the same listener as a
		// manual pull.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);

	}

	private void setListener() {

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The header label shows the current time, formatted with MyTimeUtil's
						// yyyy_MM_dd_HH_mm pattern.
						String str = MyTimeUtil.DateToStr(
								MyTimeUtil.yyyy_MM_dd_HH_mm, new Date());
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(str);
						LocalMessagesHandler lmsgInter = new LocalMessagesHandler(
								getActivity());

						// Arguments after the callback are the dlzh and yydm preferences (each
						// defaults to an empty string), then start, limit and an empty final
						// string.
						lmsgInter.handingBusiness(new HandingBusiness() {

							@SuppressWarnings("unchecked")
							@Override
							public void onHandingSuccess(final Object object) {

								// A null result keeps the previous listmain. In both cases the
								// refresh indicator is stopped and the adapter redraws.
								if (object != null) {
									listmain = (List<Map<String, String>>) object;
								}
								mPullRefreshListView.onRefreshComplete();
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onHandingFail(String status,
									String msg) {
								// On failure listmain is left as it was, so the rows already shown
								// stay.
								mPullRefreshListView.onRefreshComplete();
								adapter.notifyDataSetChanged();
							}
						}, PreferencesUtils.getString(getActivity(), "dlzh",
								""), PreferencesUtils.getString(getActivity(),
								"yydm", ""), start, limit, "");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The offset is adapter.getCount(), which is listmain.size(). For example,
						// with 20 rows shown and limit 20, the request starts at row 20 and up to
						// 20 more rows are appended.
						LocalMessagesHandler lmsgInter = new LocalMessagesHandler(
								getActivity());

						lmsgInter.handingBusiness(new HandingBusiness() {

							@SuppressWarnings("unchecked")
							@Override
							public void onHandingSuccess(final Object object) {

								if (object != null) {
									List<Map<String, String>> listmain1 = (List<Map<String, String>>) object;
									// Pages are appended in the order the pulls complete.
									listmain.addAll(listmain1);
								}
								mPullRefreshListView.onRefreshComplete();
								adapter.notifyDataSetChanged();

							}

							@Override
							public void onHandingFail(String status,
									String msg) {
								mPullRefreshListView.onRefreshComplete();
								adapter.notifyDataSetChanged();
							}
						}, PreferencesUtils.getString(getActivity(), "dlzh",
								""), PreferencesUtils.getString(getActivity(),
								"yydm", ""), adapter.getCount(), limit, "");

					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Holds the xh values of rows whose checkbox was ticked. GroupAdapter reads it on each bind so
	 * the tick survives view recycling. It is a List, so remove drops only the first equal entry.
	 */
	private List<String> ls = new ArrayList<String>();

	/**
	 * Deletes every row stored for the current dlzh and yydm pair, plus rows whose dlzh is
	 * 'winning' under the same yydm. With dlzh "a" and yydm "b", the bound arguments are
	 * ["a","b","b"].
	 */
	public void clear_all() {
		String clearall = "delete from EMMessageLocal where ((dlzh = ?"
				+ " and yydm = ? )"
				+ "or (dlzh='winning' and yydm = ?))";
		// yydm is read once and bound to both yydm placeholders.
		String yydm = PreferencesUtils.getString(getActivity(), "yydm", "");
		emMessageLocalDao.execSql(clearall, new String[] {
				PreferencesUtils.getString(getActivity(), "dlzh", ""), yydm,
				yydm });
		// Reloads the list 500 ms after the delete through the refreshing state, the same way as
		// initView.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Takes a comma-separated id string. For example "3, 7,9" splits into ["3"," 7","9"], is
	 * trimmed to ["3","7","9"], and builds "id in (?,?,?)". A null string gives no arguments and
	 * an empty placeholder list.
	 */
	public void clear_selected(String ids) {
		String[] idArgs = ids == null ? new String[0] : ids.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < idArgs.length; i++) {
			// Trimming means an id written as " 7" binds as "7".
			idArgs[i] = idArgs[i].trim();
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String clearSelected = "delete from EMMessageLocal where id in ("
				+ placeholders + ")";
		// Only the ? marks go into the SQL text; the ids themselves are passed as bound arguments.
		emMessageLocalDao.execSql(clearSelected, idArgs);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Deletes one row by its id, then reloads after the same 500 ms delay.
	 */
	public void clear(int id) {
		String clear = "delete from EMMessageLocal where id = ?";
		emMessageLocalDao.execSql(clear, new String[] { String.valueOf(id) });
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Chooses the row layout from msgtype. 400 and 401 share push_dh_item, and 600, 610, 1001,
	 * 1002 and any other value share push_tx_item. This must stay in step with the id lookups in
	 * GroupAdapter.getView.
	 */
	private View createViewByMessage(Map<String, String> map, int position) {

		if (StringUtil.isEquals("100", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_pd_item, null);
		} else if (StringUtil.isEquals("200", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_gh_item, null);
		} else if (StringUtil.isEquals("300", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_fy_item, null);
		} else if (StringUtil.isEquals("301", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_yrqd_item, null);
		} else if (StringUtil.isEquals("400", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_dh_item, null);
		} else if (StringUtil.isEquals("401", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_dh_item, null);
		} else if (StringUtil.isEquals("600", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_tx_item, null);
		} else if (StringUtil.isEquals("610", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_tx_item, null);
		}else if (StringUtil.isEquals("1001", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_tx_item, null);
		}
		else if (StringUtil.isEquals("1002", map.get("msgtype"))) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_tx_item, null);
		}
		else {

			return LayoutInflater.from(getActivity()).inflate(
					R.layout.push_tx_item, null);
		}
	}

	/**
	 * Reads listmain directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as the refresh callbacks do.
	 */
	private class GroupAdapter extends BaseAdapter {

		/**
		 * One view type for each of the ten MESSAGE_TYPE constants.
		 */
		private static final int DEFAULT_MAX_VIEW_TYPE_COUNT = 10;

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
			// The item id is only the position, not the row's database id.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns -1 for a null row or an unknown msgtype. -1 equals
			// AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not keep such rows for reuse and
			// builds them afresh.
			int typeNun = -1;
			Map<String, String> map = (Map<String, String>) getItem(position);
			if (map == null) {
				return typeNun;
			}
			if (StringUtil.isEquals("100", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_100;
			} else if (StringUtil.isEquals("200", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_200;
			} else if (StringUtil.isEquals("300", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_300;
			} else if (StringUtil.isEquals("301", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_301;
			} else if (StringUtil.isEquals("400", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_400;
			} else if (StringUtil.isEquals("401", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_401;
			} else if (StringUtil.isEquals("600", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_600;
			} else if (StringUtil.isEquals("610", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_610;
			}else if (StringUtil.isEquals("1001", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_1001;
			}   else if (StringUtil.isEquals("1002", map.get("msgtype"))) {
				typeNun = MESSAGE_TYPE_1002;
			}
			return typeNun;
		}

		@Override
		public int getViewTypeCount() {
			// Must be larger than the highest index getItemViewType returns, which is 9.
			return DEFAULT_MAX_VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final Map<String, String> map = (Map<String, String>) getItem(position);
			final ViewHolder holder;
			// A new view gets its layout from createViewByMessage, and its ids are looked up once
			// and stored as the tag. Because getItemViewType separates the types, a recycled
			// convertView already has the layout that matches this row's msgtype.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = createViewByMessage(map, position);

				if (StringUtil.isEquals("100", map.get("msgtype"))) {// 排队消息
					// Each branch looks up the ids of the layout chosen for its type. The send
					// date uses the id push_pd_item_senddate in every layout.
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_pd_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_pd_item_tv04);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_pd_item_tv06);
						holder.tv04 = (TextView) convertView
								.findViewById(R.id.push_pd_item_tv07);
						holder.tv05 = (TextView) convertView
								.findViewById(R.id.push_pd_item_tv08);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);

						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_pd_item_cb);
					} catch (Exception e) {
					}
				} else if (StringUtil.isEquals("200", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_gh_item_tv02);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_gh_item_tv04);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_gh_item_tv05);
						holder.tv04 = (TextView) convertView
								.findViewById(R.id.push_gh_item_tv06);
						holder.tv05 = (TextView) convertView
								.findViewById(R.id.push_gh_item_tv07);
						holder.tv06 = (TextView) convertView
								.findViewById(R.id.push_gh_item_tv09);
						holder.tv07 = (TextView) convertView
								.findViewById(R.id.push_gh_item_tv12);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_gh_item_cb);
					} catch (Exception e) {
					}

				}
				// 300, 301 and 400 are tested as separate if statements rather than else-if. A row
				// has one msgtype, so at most one branch still matches.
				if (StringUtil.isEquals("300", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_fy_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_fy_item_tv03);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_fy_item_cb);
						// tempListView is set only for 300 and 301, the only types that later bind
						// an ItemsAdapter to it.
						holder.tempListView = (NoScrollListview) convertView
								.findViewById(R.id.push_fy_item_list);

					} catch (Exception e) {
					}

				}
				if (StringUtil.isEquals("301", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv02);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv03);

						holder.tv04 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv04);
						holder.tv05 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv05);
						holder.tv06 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv06);
						holder.tv07 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv07);
						holder.tv08 = (TextView) convertView
								.findViewById(R.id.push_yrqd_item_tv08);

						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_yrqd_item_cb);

						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.tempListView = (NoScrollListview) convertView
								.findViewById(R.id.push_yrqd_item_list);

					} catch (Exception e) {
					}

				}
				if (StringUtil.isEquals("400", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv02);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv03);
						holder.tv04 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv04);
						holder.tv05 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv05);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_dh_item_cb);

					} catch (Exception e) {
					}

				}
				if (StringUtil.isEquals("401", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv02);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv03);
						holder.tv04 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv04);
						holder.tv05 = (TextView) convertView
								.findViewById(R.id.push_dh_item_tv05);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_dh_item_cb);

					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("600", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {

					}
				} else if (StringUtil.isEquals("610", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {
					}
				}else if (StringUtil.isEquals("1001", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {
					}
				}else if (StringUtil.isEquals("1002", map.get("msgtype")) || getItemViewType(position) < 0) {
					try {
						holder.tv01 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView
								.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView
								.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView
								.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {
					}
				}
				// Every layout handled above provides its checkbox. Any msgtype outside that list
				// has push_tx_item and is filled like 1002.
				holder.push_pd_item_cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The checkbox's own state decides whether the row's xh is added to ls or
						// removed from it.
						if (((CheckBox) v).isChecked()) {
							ls.add(map.get("xh").toString());
						} else {
							ls.remove(map.get("xh").toString());
						}
					}
				});
				// Stores the holder so a recycled view can skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (map != null) {
				// The checkbox is hidden on every bind, even though types 100 to 610 still set its
				// checked state from ls below.
				holder.push_pd_item_cb.setVisibility(View.GONE);
				if(StringUtil.isEquals("1001", map.get("msgtype")))
				{
					// For 1001, 1002 and unknown types the time fills both senddate and tv02, and
					// message is shown as it is.
					holder.senddate.setText(map.get("time").toString());
					holder.tv01.setText(map.get("title").toString());
					holder.tv02.setText(map.get("time").toString());
					holder.tv03.setText(map.get("message").toString());
				}
				else if(StringUtil.isEquals("1002", map.get("msgtype")) || getItemViewType(position) < 0)
				{
					holder.senddate.setText(map.get("time").toString());
					holder.tv01.setText(map.get("title").toString());
					holder.tv02.setText(map.get("time").toString());
					holder.tv03.setText(map.get("message").toString());
				}
				else {
					// The stored message is a single JSON object. Wrapping it in brackets lets it
					// parse as a one-element array. For example {"num":"5"} becomes [{"num":"5"}],
					// and element 0 is the object. Types 1001, 1002 and unknown ones are handled
					// above and show message as plain text, so they never reach this parse.
					String json = '['
							+ map.get("message").toString() + ']';
					// Element 0 of the one-element array is the message object. The type branches
					// below read its fields by key.
					JSONObject content = JSON.parseArray(json)
							.getJSONObject(0);
				
					if (StringUtil.isEquals("100", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						// Restores the tick from ls, matched by the row's xh value.
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
						holder.tv01.setText(content.getString("type"));
						holder.tv02.setText(content.getString("num"));
						holder.tv03.setText(content.getString("lastNum"));
						holder.tv04.setText(content.getString("weizhi"));
						holder.tv05.setText(content.getString("time"));
					} else if (StringUtil.isEquals("200", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
						holder.tv01.setText(content.getString("fy"));
						holder.tv02.setText(content.getString("time"));
						holder.tv03.setText(content.getString("ysmc"));
						holder.tv04.setText(content.getString("ghlx"));
						holder.tv05.setText(content.getString("ks"));
						holder.tv06.setText(content.getString("num"));
						holder.tv07.setText(content.getString("dhrs"));
					} else if (StringUtil.isEquals("300", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
						holder.tv01.setText(content.getString("jfdz"));
						holder.tv02.setText(content.getString("jfje"));
	
						// The items field holds a JSON array as a string, so it is parsed on its
						// own. Each element's JSON text goes through Utils.getMap, and the
						// resulting maps become the rows of the nested list.
						JSONArray arrayitems = JSON.parseArray(content
								.getString("items"));
	
						List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < arrayitems.size(); i++) {
							JSONObject childitem = arrayitems.getJSONObject(i);
							childs.add(Utils.getMap(childitem.toString()));
						}
						// A new ItemsAdapter is made on every bind. The itemsAdapter field keeps
						// only the most recent one.
						itemsAdapter = new ItemsAdapter(childs);
						holder.tempListView.setAdapter(itemsAdapter);
						itemsAdapter.notifyDataSetChanged();
	
					} else if (StringUtil.isEquals("301", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
	
						// Type 301 fills tv01, tv02, tv03, tv05 and tv07. tv04, tv06 and tv08 are
						// looked up but never set here.
						holder.tv01.setText(content.getString("zyh"));
						holder.tv02.setText(content.getString("bq"));
						holder.tv03.setText(content.getString("zyrq"));
						holder.tv05.setText(content.getString("dqrq"));
						holder.tv07.setText(content.getString("je"));
	
						JSONArray arrayitems = JSON.parseArray(content
								.getString("items"));
	
						List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < arrayitems.size(); i++) {
							JSONObject childitem = arrayitems.getJSONObject(i);
							childs.add(Utils.getMap(childitem.toString()));
						}
	
						itemsAdapter = new ItemsAdapter(childs);
						holder.tempListView.setAdapter(itemsAdapter);
					} else if (StringUtil.isEquals("400", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
						holder.tv01.setText(content.getString("dhbt"));
						// tv02 repeats dhbt with a fixed suffix, so a dhbt of "X" shows as "X,请到".
						holder.tv02.setText(content.getString("dhbt") + ",请到");
						holder.tv03.setText(content.getString("dhdz"));
						holder.tv04.setText(content.getString("dhmdd"));
						holder.tv05.setText(content.getString("dhmb"));
					} else if (StringUtil.isEquals("401", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
						holder.tv01.setText(content.getString("dhbt"));
						holder.tv02.setText(content.getString("dhbt") + ",请到");
						holder.tv03.setText(content.getString("dhdz"));
						holder.tv04.setText(content.getString("dhmdd"));
						holder.tv05.setText(content.getString("dhmb"));
					} else if (StringUtil.isEquals("600", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
						// Types 600 and 610 take title and time from the row map, but the shown
						// text comes from the parsed object's message key, not from the raw
						// message string.
						holder.tv01.setText(map.get("title").toString());
						holder.tv02.setText(map.get("time").toString());
						holder.tv03.setText(content.getString("message"));
	
					} else if (StringUtil.isEquals("610", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get(
								"xh").toString()));
						holder.tv01.setText(map.get("title").toString());
						holder.tv02.setText(map.get("time").toString());
						holder.tv03.setText(content.getString("message"));
	
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of all layouts together. Each msgtype fills only the subset its layout has,
	 * and tempListView is set only for 300 and 301.
	 */
	public static class ViewHolder {
		TextView tv01;
		TextView tv02;
		TextView tv03;
		TextView tv04;
		TextView tv05;
		TextView tv06;
		TextView tv07;
		TextView tv08;
		CheckBox push_pd_item_cb;
		TextView senddate;
		NoScrollListview tempListView;
	}

	/**
	 * Points to the nested adapter created by the most recent 300 or 301 bind.
	 */
	private ItemsAdapter itemsAdapter;

	/**
	 * Holds the two text views of one nested item row in push_item_list.
	 */
	public class ItemHolder {
		TextView tv01;
		TextView tv02;
	}

	/**
	 * Lists the nested items of a 300 or 301 message, showing each item's name and je.
	 */
	private class ItemsAdapter extends BaseAdapter {
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		public ItemsAdapter(List<Map<String, Object>> templist) {
			// Keeps the caller's list itself, replacing the empty default list, so later changes
			// to that list show after notifyDataSetChanged.
			this.list = templist;
		}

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
			Map<String, Object> map = (Map<String, Object>) getItem(position);
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.push_item_list, null);
				holder.tv01 = (TextView) convertView
						.findViewById(R.id.push_items_list_tv_01);
				// The second text view is push_items_list_tv_03, not tv_02.
				holder.tv02 = (TextView) convertView
						.findViewById(R.id.push_items_list_tv_03);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			if (map != null) {
				// Each item map must contain name and je, because toString is called on both
				// values.
				holder.tv01.setText(map.get("name").toString());
				holder.tv02.setText(map.get("je").toString());

			}

			return convertView;
		}
	}

}
