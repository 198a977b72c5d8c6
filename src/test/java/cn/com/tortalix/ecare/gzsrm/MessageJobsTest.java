/*
 * Exercises the 消息 tab and the background request handlers. Messages are inserted straight into
 * the local EMMessageLocal table through the app's DAO. The home page's tab is then opened, and
 * its rows, paging, deletions and read flags are checked against the table. Each handler is called
 * with an Answer callback that records success or failure as one string, and the test waits for
 * that string and for the progress dialog to close. Some tests point the static URLUtils.HOSTMAIN
 * and MAIN at a port where nothing listens, or at an HTML page, so every handler reports the same
 * failure.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.gzsrm.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.gzsrm.fragment.FourFragment;
import cn.com.tortalix.ecare.gzsrm.library.PullToRefreshListView;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.EMMessageLocal;
import cn.com.tortalix.ecare.gzsrm.model.Node;
import cn.com.tortalix.ecare.gzsrm.runner.CardHandler;
import cn.com.tortalix.ecare.gzsrm.runner.CommMessageHandler;
import cn.com.tortalix.ecare.gzsrm.runner.HospitalMenuHandler;
import cn.com.tortalix.ecare.gzsrm.runner.MessageHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserLoginHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserlistHandler;
import cn.com.tortalix.ecare.gzsrm.runner.WinningPayHandler;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;

/** The 消息 tab over the local EMMessageLocal table, and the background handlers. */
public class MessageJobsTest extends AppTestBase {
	/**
	 * The hospital code that start-up stores (StartTest asserts it), so rows carrying it show on
	 * the tab, while gz_zy_01 rows belong to another hospital.
	 */
	private static final String YYDM = "gz_gy_02";

	/**
	 * Cached together with the application it was built for; Robolectric creates a new application
	 * for each test, so a DAO kept from an earlier test would belong to that test's application.
	 */
	private static EMMessageLocalDao dao;
	private static Object daoApp;

	/** The app's DAO (one per test's application). */
	private static EMMessageLocalDao dao() {
		// An identity check against the last application rebuilds the DAO exactly once per test
		// and reuses it within the test.
		if (daoApp != RuntimeEnvironment.getApplication()) {
			daoApp = RuntimeEnvironment.getApplication();
			dao = new EMMessageLocalImpl(RuntimeEnvironment.getApplication());
		}
		return dao;
	}

	/** Stores one row as push would deliver it; returns its id. */
	private static long row(String dlzh, String yydm, int xh, String msgtype, String time, String title,
			String message) {
		EMMessageLocal m = new EMMessageLocal();
		m.setDlzh(dlzh);
		m.setYydm(yydm);
		m.setXh(xh);
		m.setMsgtype(msgtype);
		m.setTime(time);
		m.setTitle(title);
		m.setMessage(message);
		// Every row stored here starts unread ("0"); the tab changes the flag for the rows it
		// shows.
		m.setIsread("0");
		// The value returned by insert is used as the row's id, and the deletion test compares it
		// against the id column.
		return dao().insert(m);
	}

	private static List<Map<String, String>> rows(String where, String... args) {
		// The where clause is pasted into the SQL, with its ? placeholders bound from args; rows
		// come back ordered by xh, with each column read as a string.
		return dao().query2MapList("select * from EMMessageLocal where " + where + " order by xh", args);
	}

	/** Opens the 消息 tab from the home page and waits for its first load to show n rows. */
	private static FourFragment messagesTab(HomePageActivity home, int n) {
		home.findViewById(R.id.four_btn).performClick();
		// Gives the tab switch time to add the fragment before it is looked up by its tag.
		idleFor(600);
		FourFragment tab = (FourFragment) home.getSupportFragmentManager().findFragmentByTag("消息");
		// Both conditions must hold: the count must match and the header and footer must be
		// hidden, so a load still running cannot change the list under the assertions.
		waitFor(() -> list(tab).getAdapter().getCount() == n && !refreshing(tab));
		return tab;
	}

	private static PullToRefreshListView pull(FourFragment tab) {
		return (PullToRefreshListView) tab.getView().findViewById(R.id.msg_remind_listview);
	}

	private static ListView list(FourFragment tab) {
		return pull(tab).getRefreshableView();
	}

	/** The refresh header or footer line is showing. */
	private static boolean refreshing(FourFragment tab) {
		PullToRefreshListView p = pull(tab);
		// Child 0 is taken as the header line and child 2 as the footer line, so this depends on
		// the pull view's child order.
		return p.getChildAt(0).getVisibility() == View.VISIBLE || p.getChildAt(2).getVisibility() == View.VISIBLE;
	}

	/** A finger drag on the list by dy pixels. */
	private static void drag(FourFragment tab, float dy) {
		PullToRefreshListView p = pull(tab);
		long t = SystemClock.uptimeMillis();
		// The drag starts at mid-height. A negative dy moves up, which the paging test uses to
		// load the next page at the bottom. A positive dy moves down, which it uses to reload from
		// the top.
		float y = p.getHeight() / 2f;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Only a down and an up are sent, 100 ms apart with no move events between them, so the
		// pull view must act on the distance between the two.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** The row the list draws at position, as texts of the given view ids. */
	private static String shown(FourFragment tab, int position, int... ids) {
		ListView lv = list(tab);
		// Each row is built from the adapter with no recycled view, so the texts are the ones
		// bound for that position even if it is off screen.
		View row = lv.getAdapter().getView(position, null, lv);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Texts are joined with "|"; an id whose view is not a TextView would throw
			// ClassCastException.
			sb.append(sb.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	@Test
	public void messagesTabShowsEachKindNewestFirstAndMarksThemRead() {
		String me = "13910000001";
		account(me, "张三", true);
		// One final digit is appended per row, so rows 1 to 9 get seconds 01 to 09, and the tab
		// shows some of these times.
		String t = "2016-06-01 08:00:0";
		row(me, YYDM, 1, "100", t + "1", "排队", "{\"type\":\"内科\",\"num\":\"12\",\"lastNum\":\"8\",\"weizhi\":\"2楼3诊室\",\"time\":\"09:30\"}");
		row(me, YYDM, 2, "200", t + "2", "挂号", "{\"fy\":\"10.00\",\"time\":\"06-02 上午\",\"ysmc\":\"王医生\",\"ghlx\":\"专家号\",\"ks\":\"内科\",\"num\":\"5\",\"dhrs\":\"3\"}");
		row(me, YYDM, 3, "300", t + "3", "缴费", "{\"jfdz\":\"门诊一楼\",\"jfje\":\"56.50\",\"items\":[{\"name\":\"血常规\",\"je\":\"20.00\"},{\"name\":\"挂号费\",\"je\":\"36.50\"}]}");
		row(me, YYDM, 4, "301", t + "4", "一日清单", "{\"zyh\":\"ZY001\",\"bq\":\"三病区\",\"zyrq\":\"2016-05-28\",\"dqrq\":\"2016-06-01\",\"je\":\"880.00\",\"items\":[{\"name\":\"床位费\",\"je\":\"80.00\"}]}");
		row(me, YYDM, 5, "400", t + "5", "导航", "{\"dhbt\":\"抽血\",\"dhdz\":\"门诊二楼\",\"dhmdd\":\"检验科\",\"dhmb\":\"3号窗口\"}");
		row(me, YYDM, 6, "401", t + "6", "导航", "{\"dhbt\":\"取药\",\"dhdz\":\"门诊一楼\",\"dhmdd\":\"药房\",\"dhmb\":\"5号窗口\"}");
		row(me, YYDM, 7, "600", t + "7", "复诊提醒", "{\"message\":\"明天上午复诊\"}");
		row(me, YYDM, 8, "610", t + "8", "用药提醒", "{\"message\":\"饭后服药\"}");
		row(me, YYDM, 9, "1001", t + "9", "通知", "医院明日停诊");
		// A row whose account is "winning" has the same hospital code, and the tab is expected to
		// show it to this user too, making ten rows.
		row("winning", YYDM, 10, "1002", "2016-06-01 08:00:10", "公告", "新院区开业");

		HomePageActivity home = startApp();
		FourFragment tab = messagesTab(home, 10);

		// Rows are listed newest first, so position 0 is xh 10 and position 9 is xh 1.
		assertEquals("公告|2016-06-01 08:00:10|新院区开业", shown(tab, 0, R.id.push_tx_item_tv01, R.id.push_tx_item_tv02, R.id.push_tx_item_tv03));
		assertEquals("通知|医院明日停诊", shown(tab, 1, R.id.push_tx_item_tv01, R.id.push_tx_item_tv03));
		assertEquals("用药提醒|饭后服药", shown(tab, 2, R.id.push_tx_item_tv01, R.id.push_tx_item_tv03));
		assertEquals("复诊提醒|2016-06-01 08:00:07|明天上午复诊", shown(tab, 3, R.id.push_tx_item_tv01, R.id.push_tx_item_tv02, R.id.push_tx_item_tv03));
		// Both navigation rows, 401 and 400, show their dhbt title, and the second text is that
		// title followed by ",请到".
		assertEquals("取药|取药,请到|门诊一楼|药房|5号窗口", shown(tab, 4, R.id.push_dh_item_tv01, R.id.push_dh_item_tv02,
				R.id.push_dh_item_tv03, R.id.push_dh_item_tv04, R.id.push_dh_item_tv05));
		assertEquals("抽血|抽血,请到", shown(tab, 5, R.id.push_dh_item_tv01, R.id.push_dh_item_tv02));
		assertEquals("ZY001|三病区|2016-05-28|2016-06-01|880.00", shown(tab, 6, R.id.push_yrqd_item_tv01, R.id.push_yrqd_item_tv02,
				R.id.push_yrqd_item_tv03, R.id.push_yrqd_item_tv05, R.id.push_yrqd_item_tv07));
		assertEquals("2016-06-01 08:00:03|门诊一楼|56.50", shown(tab, 7, R.id.push_pd_item_senddate, R.id.push_fy_item_tv01, R.id.push_fy_item_tv03));
		ListView lv = list(tab);
		// A payment row holds its own list, built from the message's items array, which has two
		// entries here.
		ListAdapter items = ((ListView) lv.getAdapter().getView(7, null, lv).findViewById(R.id.push_fy_item_list)).getAdapter();
		assertEquals(2, items.getCount());
		View item = items.getView(1, null, lv);
		assertEquals("挂号费", ((TextView) item.findViewById(R.id.push_items_list_tv_01)).getText().toString());
		assertEquals("36.50", ((TextView) item.findViewById(R.id.push_items_list_tv_03)).getText().toString());
		assertEquals("10.00|06-02 上午|王医生|专家号|内科|5|3", shown(tab, 8, R.id.push_gh_item_tv02, R.id.push_gh_item_tv04,
				R.id.push_gh_item_tv05, R.id.push_gh_item_tv06, R.id.push_gh_item_tv07, R.id.push_gh_item_tv09, R.id.push_gh_item_tv12));
		assertEquals("2016-06-01 08:00:01|内科|12|8|2楼3诊室|09:30", shown(tab, 9, R.id.push_pd_item_senddate, R.id.push_pd_item_tv01,
				R.id.push_pd_item_tv04, R.id.push_pd_item_tv06, R.id.push_pd_item_tv07, R.id.push_pd_item_tv08));
		// After the tab has shown them, no row of this hospital is left unread.
		assertEquals(0, rows("yydm = ? and isread <> '1'", YYDM).size());
	}

	/** Texts (rows' tv01 of 1001 messages) the list shows. */
	private static List<String> titles(FourFragment tab) {
		// Reads each row's tv01 text, which is meaningful for the 1001-style rows these tests
		// store.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list(tab).getAdapter().getCount(); i++)
			out.add(shown(tab, i, R.id.push_tx_item_tv01));
		return out;
	}

	private static void texts(String dlzh, int from, int to) {
		for (int i = from; i <= to; i++)
			row(dlzh, YYDM, i, "1001", String.format("2016-06-01 09:%02d", i), "消息" + i, "内容" + i);
	}

	@Test
	public void notificationOpensMessagesThatPageByTwentyAndReload() {
		String me = "13910000002";
		account(me, "李四", true);
		texts(me, 1, 25);
		startApp();
		// Passing itemId 3 opens the home page directly on the 消息 tab. The app was started first
		// so that a hospital is stored.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("itemId", 3);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		idleFor(600);
		FourFragment tab = (FourFragment) home.getSupportFragmentManager().findFragmentByTag("消息");
		// The first load is one page of 20 rows, newest first, so it runs from 消息25 down to 消息6.
		waitFor(() -> list(tab).getAdapter().getCount() == 20 && !refreshing(tab));
		assertEquals("消息25", titles(tab).get(0));
		assertEquals("消息6", titles(tab).get(19));

		// Selecting the last loaded row puts the list at its bottom, so the upward drag that
		// follows loads more instead of refreshing.
		list(tab).setSelection(19);
		idleFor(100);
		drag(tab, -pull(tab).getHeight() / 2f);
		// 25 is the first page's 20 rows plus the remaining 5.
		waitFor(() -> list(tab).getAdapter().getCount() == 25 && !refreshing(tab));
		assertEquals("消息1", titles(tab).get(24));

		texts(me, 26, 26);
		list(tab).setSelection(0);
		idleFor(100);
		// A downward drag at the top reloads from the first page, so the count drops back to 20
		// with the new 消息26 first.
		drag(tab, pull(tab).getHeight() / 2f);
		waitFor(() -> list(tab).getAdapter().getCount() == 20 && !refreshing(tab));
		assertEquals("消息26", titles(tab).get(0));
	}

	@Test
	public void deletingMessagesRemovesTheirRowsAndRefreshes() {
		String me = "13910000003", other = "13910000004";
		account(me, "王五", true);
		texts(me, 1, 5);
		row("winning", YYDM, 6, "1001", "2016-06-01 09:06", "消息6", "公告");
		// The ids of rows that belong to another account or another hospital are kept, to prove
		// later that clear_all left them alone.
		long keep = row(other, YYDM, 7, "1001", "2016-06-01 09:07", "消息7", "别人的");
		long there = row(me, "gz_zy_01", 8, "1001", "2016-06-01 09:08", "消息8", "别的医院");
		HomePageActivity home = startApp();
		// Six rows show: this user's five plus the "winning" row. The other user's row and the
		// other hospital's row are left out.
		FourFragment tab = messagesTab(home, 6);
		// Indexed by xh from 1 to 8, so nine slots are needed; the slots of rows owned by others
		// stay 0.
		long[] ids = new long[9];
		for (Map<String, String> r : rows("dlzh = ?", me))
			ids[Integer.parseInt(r.get("xh"))] = Long.parseLong(r.get("id"));

		// clear takes a single int id, which removes 消息5.
		tab.clear((int) ids[5]);
		idleFor(600);
		waitFor(() -> list(tab).getAdapter().getCount() == 5 && !refreshing(tab));
		assertEquals(List.of("消息6", "消息4", "消息3", "消息2", "消息1"), titles(tab));

		// clear_selected takes the ids as one comma-separated string, here with a space after the
		// comma.
		tab.clear_selected(ids[4] + ", " + ids[2]);
		idleFor(600);
		waitFor(() -> list(tab).getAdapter().getCount() == 3 && !refreshing(tab));
		assertEquals(List.of("消息6", "消息3", "消息1"), titles(tab));

		// The assertions below show what clear_all removes: this user's rows for this hospital and
		// the "winning" rows. It keeps another user's row and this user's row for another
		// hospital.
		tab.clear_all();
		idleFor(600);
		// The table is polled rather than the list, because an empty list alone cannot show that
		// the deletion has finished.
		waitFor(() -> rows("yydm = ? and dlzh = ?", YYDM, me).isEmpty() && !refreshing(tab));
		assertEquals(0, list(tab).getAdapter().getCount());
		assertEquals(0, rows("dlzh = 'winning'").size());
		assertEquals(String.valueOf(keep), rows("dlzh = ?", other).get(0).get("id"));
		assertEquals(String.valueOf(there), rows("dlzh = ? and yydm = 'gz_zy_01'", me).get(0).get("id"));
	}

	private static boolean progressShowing() {
		// The latest dialog still showing means a handler's progress dialog is up and its request
		// is pending.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** What a handler's callback got: "ok:" + data, or "fail:" + errcode + ":" + err. */
	private static class Answer implements HandingBusiness {
		/**
		 * volatile so that a write from whichever thread runs the callback is seen by the polling
		 * loop in await.
		 */
		volatile String got;

		@Override
		public void onHandingSuccess(Object data) {
			// Strings are kept as they are and anything else is serialized to JSON, so the text
			// after "ok:" can be parsed again.
			got = "ok:" + (data instanceof String ? data : JSON.toJSONString(data));
		}

		@Override
		public void onHandingFail(String errcode, String err) {
			got = "fail:" + errcode + ":" + err;
		}

		String await() {
			// Waiting for the progress dialog to close as well keeps one handler's dialog from
			// being mistaken for the next one's.
			waitFor(() -> got != null && !progressShowing());
			return got;
		}
	}

	@Test
	public void alipayOrderGetsTheBillingAnswerUnpaid() {
		String me = "13910000005";
		account(me, "赵六", true);
		HomePageActivity home = startApp();
		Answer answer = new Answer();
		new WinningPayHandler(home).handingBusiness(answer, "100001", "", "SJ001", "56.50", "56.50", "1", "门诊缴费",
				"GH001", "", me, "支付中");
		// The handler shows its progress dialog before it returns, while the request is still
		// pending.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// substring(3) drops the "ok:" prefix, leaving the order JSON.
		JSONObject order = JSON.parseObject(answer.await().substring(3));
		assertEquals("0", order.getString("zfzt"));
		assertEquals("未支付", order.getString("zfztDis"));
		assertEquals("56.50", order.getString("zje"));
		assertEquals(me, order.getString("dlzh"));
	}

	@Test
	public void alipayUnbindReachesTheUnbindAction() {
		String me = "13910000006";
		account(me, "钱七", true);
		HomePageActivity home = startApp();
		Answer answer = new Answer();
		new UserlistHandler(home).unBindUser(answer, me, "2088000000000001");
		assertEquals("ok:解除绑定成功！", answer.await());
	}

	@Test
	public void cardTypesAreStoredAsCardlist() {
		HomePageActivity home = startApp();
		Answer answer = new Answer();
		new CardHandler(home).handingBusiness(answer, "");
		String got = answer.await();
		assertEquals("就诊卡", JSON.parseArray(pref("cardlist")).getJSONObject(0).getString("text"));
		assertEquals(5, JSON.parseArray(pref("cardlist")).size());
		// The success value equals the stored list read as Node objects and serialized again, so
		// what is stored and what the callback gets hold the same five entries.
		assertEquals("ok:" + JSON.toJSONString(JSON.parseArray(pref("cardlist"), Node.class)), got);
	}

	@Test
	public void messageHistoryComesFromThePushServerAndTheLocalTable() {
		String me = "13910000007";
		account(me, "孙八", true);
		// Two posts to the server set up one history message. The second binds a card with the SMS
		// code the server issued, and that bound card is the 绑卡成功 message expected below.
		post("user!saveMessage", Map.of("sjh", me));
		JSONObject entity = new JSONObject(Map.of("dlzh", me, "jtcyid", JSON.parseObject(pref("userinfo")).getString("id"),
				"yydm", YYDM, "patid", "100003", "lxdh", me));
		post("user!tieCard20160601", Map.of("entity", entity, "message", server.smsCode(me)));
		HomePageActivity home = startApp();

		Answer history = new Answer();
		new CommMessageHandler(home).findHistoryMsg(history, "2016-01-01", "2099-12-31", me, "0", "20");
		JSONArray got = JSON.parseArray(history.await().substring(3));
		assertEquals(1, got.size());
		assertEquals("绑卡成功", got.getJSONObject(0).getString("title"));
		assertEquals(me, got.getJSONObject(0).getString("accountname"));
		Answer none = new Answer();
		new CommMessageHandler(home).findHistoryMsg(none, "2000-01-01", "2000-12-31", me, "0", "20");
		// A date range with no messages succeeds with an empty array rather than reporting a
		// failure.
		assertEquals("ok:[]", none.await());

		texts(me, 1, 3);
		row(me, YYDM, 4, "1001", "2016-06-01 09:04", "消息3", "内容3");
		row("winning", YYDM, 5, "1001", "2016-06-01 09:05", "公告", "公告");
		Answer local = new Answer();
		new CommMessageHandler(home).handingBusiness(local, me, YYDM, 1, 20, "");
		JSONArray page = JSON.parseArray(local.await().substring(3));
		assertEquals(2, page.size());
		// Only the page's size and its first row's hospital code are checked here.
		assertEquals(YYDM, page.getJSONObject(0).getString("yydm"));
	}

	@Test
	public void messagesTabDropsBrokenRowsAndLeavesOthersUnread() {
		String me = "13910000008";
		account(me, "周九", true);
		// Each of these known-type rows is unusable in its own way: text that is not JSON, an
		// empty message, an items field that is a string instead of an array, and further down a
		// row with no xh or title.
		row(me, YYDM, 1, "100", "2016-06-01 10:01", "排队", "not json");
		row(me, YYDM, 2, "200", "2016-06-01 10:02", "挂号", "");
		row(me, YYDM, 3, "300", "2016-06-01 10:03", "缴费", "{\"jfdz\":\"一楼\",\"jfje\":\"1\",\"items\":\"[x\"}");
		EMMessageLocal noXh = new EMMessageLocal();
		noXh.setDlzh(me);
		noXh.setYydm(YYDM);
		noXh.setMsgtype("400");
		noXh.setTime("2016-06-01 10:04");
		noXh.setMessage("{\"dhbt\":\"抽血\"}");
		dao().insert(noXh);
		row(me, YYDM, 5, "1001", "2016-06-01 10:05", "通知", "留下的");
		row("13910000009", YYDM, 6, "1001", "2016-06-01 10:06", "别人的", "x");
		row(me, "gz_zy_01", 7, "1001", "2016-06-01 10:07", "别的医院", "x");
		row(me, YYDM, 8, "999", "2016-06-01 10:08", "新类型", "{\"a\":\"1\"}"); // a kind the app does not know
		FourFragment tab = messagesTab(startApp(), 2);
		// Only the unknown type 999 and the plain 1001 row are listed, newest first by xh (8, then
		// 5).
		assertEquals(List.of("新类型", "通知"), titles(tab));
		// The broken rows are removed from the table as well as from the list.
		assertEquals(0, rows("dlzh = ? and yydm = ? and msgtype not in ('1001', '999')", me, YYDM).size());
		// The two rows left unread in the whole table are the other user's and the other
		// hospital's, so both rows that were shown were marked read.
		assertEquals(2, rows("isread = '0'").size());
	}

	/**
	 * The failure every handler reports when the connection fails or the reply is not JSON, as
	 * both tests below assert.
	 */
	private static final String FAILED = "fail:10000:连接服务器失败！";

	@Test
	public void handlersReportRefusalsAndNetworkErrors() {
		String me = "13910000010";
		account(me, "吴十", true);
		HomePageActivity home = startApp();
		Answer noPatient = new Answer(), noAmount = new Answer(), stranger = new Answer();
		// These refusals come back from the server with its own codes, while the connection itself
		// works.
		new WinningPayHandler(home).handingBusiness(noPatient, "", "", "", "10", "10", "1", "", "", "", me, "");
		assertEquals("fail:3001:缺少病人信息！", noPatient.await());
		new WinningPayHandler(home).handingBusiness(noAmount, "100001", "", "", "0", "0", "1", "", "", "", me, "");
		assertEquals("fail:3002:金额不正确！", noAmount.await());
		new UserlistHandler(home).unBindUser(stranger, "13910000011", "2088000000000002");
		assertEquals("fail:1001:该手机号尚未注册！", stranger.await());

		String down;
		// Binding port 0 yields a free port, and closing the socket at once leaves a port where
		// nothing listens, so connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			down = "http://127.0.0.1:" + socket.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// These fields are static, so every handler built afterwards in this test sends its
		// requests to the dead address.
		URLUtils.HOSTMAIN = down;
		URLUtils.MAIN = down + "/EcareServerGzGy02/";
		Answer[] failed = answers(7);
		new WinningPayHandler(home).handingBusiness(failed[0], "100001", "", "", "10", "10", "1", "", "", "", me, "");
		new UserlistHandler(home).unBindUser(failed[1], me, "2088000000000002");
		new CardHandler(home).handingBusiness(failed[2], "");
		new CommMessageHandler(home).findHistoryMsg(failed[3], "", "", me, "0", "20");
		new MessageHandler(home).handingBusiness(failed[4], me, "");
		new UserLoginHandler(home).handingBusiness(failed[5], me, "secret1", "");
		new HospitalMenuHandler(home).handingBusiness(failed[6], "");
		for (Answer a : failed)
			assertEquals(FAILED, a.await());
		// A failed card request stores nothing under cardlist.
		assertEquals("", pref("cardlist"));
	}

	private static Answer[] answers(int n) {
		Answer[] out = new Answer[n];
		for (int i = 0; i < n; i++)
			out[i] = new Answer();
		return out;
	}

	@Test
	public void handlersReportAPageThatIsNotJsonAndAHospitalLookupRefused() {
		String me = phone();
		HomePageActivity home = startApp();
		// an HTML page where the server's JSON reply should be
		URLUtils.HOSTMAIN = server.host() + "/EcareServerGzGy02/yxt/error.html?";
		// MAIN is set to the same page, so requests built from either base get HTML instead of
		// JSON.
		URLUtils.MAIN = URLUtils.HOSTMAIN;
		Answer[] html = answers(6);
		new UserlistHandler(home).initBrList(html[0], "郑一", "", me);
		new HospitalMenuHandler(home).handingBusiness(html[1], "");
		new MessageHandler(home).handingBusiness(html[2], me, "");
		new HospitalMenuHandler(home).handingBusinessYy(html[3], "");
		new UserLoginHandler(home).handingBusiness(html[4], me, "secret1", "");
		new HospitalMenuHandler(home).handingBusinessYyImg(html[5], "");
		for (Answer a : html)
			assertEquals(FAILED, a.await());
		// a server that answers success false
		URLUtils.HOSTMAIN = server.host() + "/EcareServer/gone.do?";
		URLUtils.MAIN = URLUtils.HOSTMAIN;
		Answer hospital = new Answer(), images = new Answer();
		new HospitalMenuHandler(home).handingBusinessYy(hospital, "");
		new HospitalMenuHandler(home).handingBusinessYyImg(images, "");
		// Here the connection works and the code and message come from the server's reply, so they
		// differ from FAILED.
		assertEquals("fail:404:未知接口：gone", hospital.await());
		assertEquals("fail:404:未知接口：gone", images.await());
	}
}
