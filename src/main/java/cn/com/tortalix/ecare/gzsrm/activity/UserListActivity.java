/*
 * Lists the family members of the current account and lets the user act on one of them. onResume
 * calls getData, which asks UserlistHandler for the list, replaces listmain when the result is
 * non-null and refreshes MyUserlistAdapter, which draws each map in listmain as one row. Tapping a
 * row opens an action sheet to select the member, view or edit their details, bind a medical card
 * or delete them; the add button opens RegisterJtcyActivity. Each action turns the row map into a
 * YxtUserList by a JSON round trip and passes it on as JSON under the "userjtcy" extra.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.runner.UserlistHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.ActionSheetDialog;
import cn.com.tortalix.ecare.gzsrm.widgets.ActionSheetDialog.OnSheetItemClickListener;
import cn.com.tortalix.ecare.gzsrm.widgets.ActionSheetDialog.SheetItemColor;

import com.alibaba.fastjson.JSON;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 用户成员列表显示的界面
 */
public class UserListActivity extends BaseActivity {

	private MyUserlistAdapter userlistAdapter;
	private ListView user_list;
	/**
	 * Parameters of the last delete request, set from the chosen member just before delJtcy is
	 * called.
	 */
	private String dlzh;
	private String id;
	private String hzgx;

	@Override
	public void setView() {
		this.setContentView(R.layout.userlist);
	}

	@Override
	public void initView() {

		initTitleBar();
		user_list = (ListView) findViewById(R.id.user_list);
		user_list.setSelector(getResources().getDrawable(R.drawable.listselector));
		userlistAdapter = new MyUserlistAdapter();
		user_list.setAdapter(userlistAdapter);
		rightIvMenu.setImageResource(R.drawable.item_add);
		menuTitle.setText("成员列表");
	}

	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁本Activity
				oThis.finish();
				// 屏幕动画
				AnimUtils.inLeftOutRight(oThis);
			}
		});

		user_list.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// getItemAtPosition returns the adapter's getItem, which is an element of
				// listmain, so the cast needs every element to be a HashMap of strings.
				Map<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				initDownDialog(map);
			}
		});

		rightIvMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, RegisterJtcyActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
	}

	/**
	 * Adapter over listmain: the count and items come straight from it, and the row position
	 * serves as the id.
	 */
	@SuppressWarnings("unchecked")
	private class MyUserlistAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured by the card button's listener below, so a click acts on the member that was
			// bound to this row most recently.
			final HashMap<String, String> map = (HashMap<String, String>) this.getItem(position);
			UserlistViewHolder viewHolder = null;
			// Rows are inflated once and then reused. The holder caches the child views and the
			// badge, which is created only for new rows and attached to userlist_item_sfbk.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.userlist_item, parent, false);
				viewHolder = new UserlistViewHolder();
				viewHolder.userlist_item_name = (ImageView) convertView.findViewById(R.id.userlist_item_name);
				viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				viewHolder.user_sjh = (TextView) convertView.findViewById(R.id.user_sjh);
				viewHolder.user_sfzh = (TextView) convertView.findViewById(R.id.user_sfzh);
				viewHolder.user_card = (TextView) convertView.findViewById(R.id.user_card);
				viewHolder.user_dzcard = (TextView) convertView.findViewById(R.id.user_dzcard);
				viewHolder.userlist_item_sfbk = (TextView) convertView.findViewById(R.id.userlist_item_sfbk);
				viewHolder.userlist_item_tieBtn = (ImageButton) convertView.findViewById(R.id.userlist_item_tieBtn);
				viewHolder.badge = new BadgeView(getApplicationContext(), viewHolder.userlist_item_sfbk);
				viewHolder.badge.setBadgeBackgroundColor(Color.parseColor("#A4C639"));
				viewHolder.badge.setTextColor(Color.BLACK);
				viewHolder.badge.setBadgePosition(BadgeView.POSITION_CENTER);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (UserlistViewHolder) convertView.getTag();
			}
			// 每次绑定当前行的成员，避免复用的行打开其他成员
			viewHolder.userlist_item_tieBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					YxtUserList userList = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(map), YxtUserList.class);
					Intent intent = new Intent(oThis, TiecardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
					intent.putExtras(bundle);
					oThis.startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}
			});
			// hzgx "0" marks the householder, so a member whose name is A shows "姓名:A-户主".
			// String.valueOf turns a missing value into "null", which simply fails the match.
			if (StringUtil.isEquals("0", String.valueOf(listmain.get(position).get("hzgx")))) {
				viewHolder.user_name.setText("姓名:" + listmain.get(position).get("name") + "-户主");
			} else {
				viewHolder.user_name.setText("姓名:" + listmain.get(position).get("name"));
			}

			// Concatenation prints a missing field as "null", for example "手机号:null".
			viewHolder.user_sjh.setText("手机号:" + listmain.get(position).get("lxdh"));
			viewHolder.user_sfzh.setText("身份证:" + listmain.get(position).get("certno"));
			// Both branches are needed because a reused row may still show the previous member's
			// badge.
			if (StringUtil.isNotEmpty(listmain.get(position).get("patid"))) {
				viewHolder.badge.setText("绑定");
				viewHolder.badge.show();
			} else {
				viewHolder.badge.hide();
			}
			viewHolder.user_card.setText("实体卡号:" + listmain.get(position).get("cardno"));
			viewHolder.user_dzcard.setText("电子卡号:" + listmain.get(position).get("dzcardno"));
			return convertView;
		}
	}

	private final class UserlistViewHolder {
		ImageButton userlist_item_tieBtn;
		ImageView userlist_item_name;
		TextView user_name;
		TextView user_sjh;
		TextView user_sfzh;
		TextView user_card;
		TextView user_dzcard;
		TextView userlist_item_sfbk;
		BadgeView badge;
	}

	/**
	 * For message 0, it closes the progress dialog, takes a non-null obj as the new list and
	 * refreshes. For 3, it closes the dialog and shows obj as a toast. For 4, it does the same as
	 * 3 and then reloads via getData. Other codes are ignored.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				closeProDialog();
				if (msg.obj != null) {
					listmain = (List<Map<String, String>>) msg.obj;
				}
				userlistAdapter.notifyDataSetChanged();
				break;
			case 3:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
				break;
			case 4:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
				getData();
				break;
			}
		}
	};

	/**
	 * Reloading on every resume refreshes the list after returning from pages opened here, such as
	 * adding a member or binding a card.
	 */
	@Override
	protected void onResume() {

		getData();
		super.onResume();
	}

	private void getData() {
		// On failure listmain is left unchanged and the error is shown in a dialog.
		new UserlistHandler(oThis).UserlistLoading(new HandingBusiness() {

			@Override
			public void onHandingSuccess(Object obj) {
				if (obj != null) {
					listmain = (List<Map<String, String>>) obj;
				}
				userlistAdapter.notifyDataSetChanged();
			}

			@Override
			public void onHandingFail(String errcode, String err) {
				MessageUtils.showMsgDialog(oThis, err);

			}
		});

	}

	/**
	 * 成员操作菜单
	 */
	private void initDownDialog(final Map<String, String> map) {
		// The sheet has five items in this order: select, personal info, edit, bind or change
		// card, and delete. The dialog is built and shown on each tap and holds the tapped row's
		// map.
		new ActionSheetDialog(oThis).builder().setCancelable(false).setTitle("选定操作").setCanceledOnTouchOutside(false)
				.addSheetItem("选定当前成员", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// Without a patid the user is asked to bind a card first. Confirming opens
						// TiecardActivity with the member; declining still stores the member as
						// userinfo and closes this page.
						final YxtUserList userList = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(map), YxtUserList.class);
						if (StringUtil.isEmpty(userList.getPatid())) {
							MessageUtils.showMsgDialogClick(oThis, "提示", "该家庭成员未绑定医疗卡，是否立即绑定医疗卡(只查看住院信息无需绑定医疗卡)?", new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(oThis, TiecardActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
									intent.putExtras(bundle);
									startActivity(intent);
									AnimUtils.inRightOutleft(oThis);
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									PreferencesUtils.putString(oThis, "userinfo", JsonBuilder.getInstance().toJsonWithNull(userList));
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							});
						} else {
							// The chosen member is stored under "userinfo". If a WebActivity
							// exists, its current page reloads with that JSON, encoded, as its one
							// userinfo parameter.
							PreferencesUtils.putString(oThis, "userinfo", JsonBuilder.getInstance().toJsonWithNull(userList));
							if (WebActivity.instance != null) {
								WebActivity.instance.getmLJWebView().loadUrl(URLUtils.userinfoUrl(WebActivity.instance.getmLJWebView().getUrl(), PreferencesUtils.getString(oThis, "userinfo")));
							}
							oThis.finish();
							AnimUtils.inRightOutleft(oThis);
						}

					}
				}).addSheetItem("个人电子信息", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// Same map-to-YxtUserList round trip as the other items, so only the keys
						// fastjson can map onto YxtUserList's properties are carried over.
						YxtUserList userList = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(map), YxtUserList.class);
						Intent intent = new Intent(oThis, PersonInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
						intent.putExtras(bundle);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}).addSheetItem("修改成员信息", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						YxtUserList userList = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(map), YxtUserList.class);
						Intent intent = new Intent(oThis, ModifyinformationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
						intent.putExtras(bundle);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}).addSheetItem("绑定医疗卡/更换医疗卡", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						YxtUserList userList = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(map), YxtUserList.class);
						Intent intent = new Intent(oThis, TiecardActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
						intent.putExtras(bundle);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}).addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						final YxtUserList userList = JSON.parseObject(JsonBuilder.getInstance().toJsonWithNull(map), YxtUserList.class);
						// hzgx 0, the householder, cannot be deleted; deleting anyone else needs a
						// confirmation before the request is sent.
						if (userList.getHzgx() == 0) {
							MessageUtils.showMsgDialog(oThis, "户主不允许删除!");
						} else {
							MessageUtils.showMsgDialogClick(oThis, "提示", "是否删除该家庭成员?", new OnClickListener() {

								@Override
								public void onClick(View v) {
									dlzh = userList.getDlzh();
									id = String.valueOf(userList.getId());
									hzgx = String.valueOf(userList.getHzgx());
									// After a successful delete with a non-null message, the
									// message is shown as a toast and the list is reloaded. A null
									// result leaves the list unchanged.
									new UserlistHandler(oThis).delJtcy(new HandingBusiness() {

										@Override
										public void onHandingSuccess(Object obj) {
											if (obj != null) {
												MessageUtils.showMsgToastBottom(oThis, (String) obj);
												getData();
											}
										}

										@Override
										public void onHandingFail(String errcode, String err) {
											MessageUtils.showMsgDialog(oThis, err);

										}
									}, dlzh, id, hzgx);
								}
							}, new OnClickListener() {

								// Cancelling the confirmation does nothing further.
								@Override
								public void onClick(View v) {
								}
							});
						}

					}
				}).show();
	}
}
