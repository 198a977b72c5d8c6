/*
 * Covers the menu home page (ReqActivity) and its wheel of menus, the body-map encyclopedia,
 * in-hospital navigation, the account hub reached from the 个人 tab, the e-card page, update offers
 * and the exit dialog. Most screens the app opens are checked only through the intent that
 * started() returns. Screens whose behavior matters are built with next(). Several tests break the
 * hospital's server by storing an unreachable visiturl. The located city, the server's version
 * code and the chat login are shared state, and all three are put back after each test.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import cn.com.tortalix.ecare.gzsrm.activity.*;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.update.UpdateService;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;

/** The menu home page, the tools behind it and the account hub. */
public class ToolJobsTest extends AppTestBase {
	private static final String CITY = LocationClient.city;
	/**
	 * Port 1 on the loopback address, where nothing is expected to listen, so requests sent there
	 * fail.
	 */
	private static final String DOWN = "http://127.0.0.1:1/";

	@After
	public void restore() {
		LocationClient.city = CITY;
		// Version 1 is the one that offers no update, as accountHubRows shows; a test that leaves
		// 2 would make later tests meet an update dialog.
		server.setVersionCode("gz_gy_02", 1);
		// chatAssistantAfterSigningIn signs in to the chat manager, so that login is ended for
		// every test.
		EMChatManager.getInstance().logout();
	}

	private static String tv(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** No progress dialog open (a reply has landed). */
	private static boolean settled() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// No dialog at all also counts as settled.
		return latest == null || !latest.isShowing();
	}

	/** The activity the app started last (not built: a WebActivity must never be destroyed). */
	private static Intent started() {
		// Each call removes the recorded intent it returns, so a second call gives the next one or
		// null, and a checked intent cannot be matched twice.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent assertStarted(Class<?> type) {
		Intent intent = started();
		assertNotNull("no activity started", intent);
		// Compares the intent's component class name; an intent without a component would throw
		// NullPointerException here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// The reset makes the next call wait for a new toast instead of returning this one again.
		ShadowToast.reset();
		return text;
	}

	/** The menu home page, started by intent, once its wheel holds the menus. */
	private static ReqActivity menuHome() {
		ReqActivity req = Robolectric.buildActivity(ReqActivity.class).setup().get();
		// Child 1 of each wheel item is its caption, so a non-empty first caption means the menus
		// have arrived.
		waitFor(() -> ((TextView) ((ViewGroup) wheel(req).getChildAt(0)).getChildAt(1)).length() > 0);
		return req;
	}

	private static ViewGroup wheel(ReqActivity req) {
		return (ViewGroup) req.findViewById(R.id.id_menulayout);
	}

	private static void tapWheel(ReqActivity req, String caption) {
		ViewGroup wheel = wheel(req);
		for (int i = 0; i < wheel.getChildCount(); i++)
			if (caption.contentEquals(((TextView) ((ViewGroup) wheel.getChildAt(i)).getChildAt(1)).getText()))
				wheel.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuHomeWithAStoredHospital() {
		startApp();
		ReqActivity req = menuHome();
		assertEquals("贵州示例医院", text(req, R.id.action_center_tv));
		assertEquals("门诊服务住院服务健康资讯便民服务", text(req, R.id.reqmain_text1) + text(req, R.id.reqmain_text2)
				+ text(req, R.id.reqmain_text3) + text(req, R.id.reqmain_text4));
		// Seven wheel items for the stored hospital; the hospital found for 遵义市 gets three.
		assertEquals(7, wheel(req).getChildCount());
		// the banner
		waitFor(() -> ((ViewGroup) req.findViewById(R.id.ovalLayout1)).getChildCount() == 3);
		// the captions' slide-up sub-menus from yxt_yycdk; 费用查询 needs a signed-in user
		int[][] menus = {{R.id.btn4, R.id.pop_layout4, 2}, {R.id.btn3, R.id.pop_layout3, 3},
				{R.id.btn2, R.id.pop_layout2, 2}, {R.id.btn1, R.id.pop_layout1, 4}};
		ListView list = null;
		for (int[] menu : menus) {
			click(req, menu[0]);
			list = (ListView) ((ViewGroup) ((ViewGroup) req.findViewById(menu[1])).getChildAt(0)).getChildAt(0);
			assertEquals(menu[2], list.getAdapter().getCount());
		}
		// The last list opened is btn1's four items, and position 3 is the 费用查询 entry that needs a
		// signed-in user.
		list.performItemClick(null, 3, 3);
		assertEquals("是否立即登录?", answer(YES));
		assertStarted(LoginActivity.class);
		tapWheel(req, "疾病百科");
		assertStarted(EncyclopediasActivity.class);
		tapWheel(req, "院内导航");
		assertStarted(YndhActivity.class);
		// 预约 (gnbm 0005) goes through the checks
		click(req, R.id.yuyuebtn);
		assertEquals("是否立即登录?", answer(NO));
		// Declining the login starts nothing.
		assertNull(started());
		// signed in with the holder chosen: sfrz 0 opens the page with the member, 预约 asks for a card
		account("13911000001", "王菜单", true);
		tapWheel(req, "医院介绍");
		// The URL carries the stored userinfo, URL-encoded, as its query.
		assertEquals(server.host() + "/EcareServerGzGy02/yxt/yyjs.html?userinfo=" + Uri.encode(pref("userinfo")),
				assertStarted(WebActivity.class).getStringExtra("url"));
		click(req, R.id.yuyuebtn);
		assertEquals("该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", answer(YES));
		assertStarted(TiecardActivity.class);
		// the logo, the switch button and the title lead to the hospital choice
		for (int id : new int[] {R.id.yiyuanlogo, R.id.yiyuanqiehuanbtn, R.id.action_center_tv}) {
			click(req, id);
			assertStarted(HospitalActivity.class);
		}
	}

	@Test
	public void menuHomeFindsTheHospitalOfTheCity() {
		LocationClient.city = "遵义市";
		// Without startApp, the menu home page locates the city itself and stores the hospital it
		// finds.
		ReqActivity req = menuHome();
		assertEquals("gz_zy_01", pref("yydm"));
		assertEquals("遵义市", pref("dzmc"));
		assertEquals(server.host() + "/EcareServerGzZy01/", pref("visiturl"));
		assertEquals("遵义示例医院", text(req, R.id.action_center_tv));
		assertEquals(3, wheel(req).getChildCount());
		noTaskLeftInALooper();
	}

	@Test
	public void menuHomeWithoutAHospitalOfTheCity() {
		LocationClient.city = "六盘水市";
		ReqActivity req = Robolectric.buildActivity(ReqActivity.class).setup().get();
		// The toast comes first, and then the hospital choice is started.
		assertEquals("未匹配到相关医院，请手动选择医院！", toast());
		assertStarted(HospitalActivity.class);
		assertEquals("", pref("yydm"));
		click(req, R.id.yuyuebtn);
		assertEquals("请选择医院！", answer(YES));
		// With no hospital stored, 预约 refuses and sends the user to the hospital choice.
		assertStarted(HospitalActivity.class);
	}

	/** Taps the body map at (x, y) of body.json's 380 x 548 frame, centred on the picture. */
	private static void tapBody(EncyclopediasActivity enc, float x, float y) {
		View body = enc.findViewById(R.id.encyclopedias_body);
		int[] at = new int[2];
		body.getLocationOnScreen(at);
		// x and y are measured from the picture's centre and scaled from the 380 by 548 frame. For
		// example, on a view 548 px high, y -220 gives sy = top + 274 - 220 = top + 54. Half the
		// width and height use integer division.
		float sx = at[0] + body.getWidth() / 2 + x * body.getWidth() / 380;
		float sy = at[1] + body.getHeight() / 2 + y * body.getHeight() / 548;
		// A down and an up at the same point make a tap; they go to the activity, which decides
		// which body part was hit.
		enc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sx, sy, 0));
		enc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sx, sy, 0));
	}

	private static EncyclopediasActivity encyclopedia() {
		tapWheel(menuHome(), "疾病百科");
		return next(EncyclopediasActivity.class);
	}

	@Test
	public void encyclopediaBodyMapAndSearch() {
		EncyclopediasActivity enc = encyclopedia();
		// At (0, -220), near the top centre of the frame, the tap hits the head.
		tapBody(enc, 0, -220);
		assertNotNull(((ImageView) enc.findViewById(R.id.encyclopedias_part)).getDrawable());
		Intent query = assertStarted(QueryActivity.class);
		assertEquals("头部/0", query.getStringExtra("lbmc") + "/" + query.getStringExtra("pid"));
		// female, back: the same place below the head is the back
		click(enc, R.id.encyclopedias_sex);
		assertEquals("女性", text(enc, R.id.encyclopedias_man));
		click(enc, R.id.encyclopedias_turn);
		tapBody(enc, 0, -100);
		assertEquals("背部", started().getStringExtra("lbmc"));
		// the name search
		type(enc, R.id.encyclopedias_jbmc, " 感冒 ");
		click(enc, R.id.encyclopedias_jbcx);
		query = started();
		assertEquals("感冒/", query.getStringExtra("lbmc") + "/" + query.getStringExtra("pid"));
	}

	/** The list's row at position, laid out. */
	private static View row(ListView list, int position) {
		// A list gets child views only once it has been measured and laid out, so it is given a
		// fixed 480 by 800 size first.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Children are indexed from the first visible row; a position outside the 800 px gives
		// null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The rows' captions (view id), once the list holds count rows and no reply is pending. */
	private static String rows(ListView list, int id, int count) {
		waitFor(() -> list.getAdapter().getCount() == count && settled());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append(i > 0 ? "," : "").append(tv(row(list, i), id));
		return sb.toString();
	}

	@Test
	public void encyclopediaEntriesWithDetailsAndDrillingDown() {
		tapBody(encyclopedia(), 0, -220);
		QueryActivity query = next(QueryActivity.class);
		assertEquals("头部", text(query, R.id.action_center_tv));
		ListView list = (ListView) query.findViewById(R.id.query_hlist);
		assertEquals("头部", rows(list, R.id.query_list_mc, 1));
		// the expandable details
		View head = row(list, 0), details = head.findViewById(R.id.expandable);
		// The details start collapsed, and the toggle button opens them.
		assertEquals(View.GONE, details.getVisibility());
		head.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		// The details hold their own list view, so the same layout helper reads its first row.
		View detail = row((ListView) head.findViewById(R.id.query_list_lsitview), 0);
		assertEquals("[常见疾病][偏头痛、感冒]", tv(detail, R.id.query_list_mx_mc) + tv(detail, R.id.query_list_mx_nr));
		// drilling down: the entries under 头部
		head.findViewById(R.id.query_list_next).performClick();
		assertEquals("偏头痛,感冒", rows(list, R.id.query_list_mc, 2));
		noTaskLeftInALooper();
	}

	@Test
	public void encyclopediaErrors() {
		EncyclopediasActivity enc = encyclopedia();
		// no name; a tap beside the body
		click(enc, R.id.encyclopedias_jbcx);
		assertEquals("请输入查询条件!", answer(YES));
		// At (170, -250), the top right of the frame, the tap is beside the body and starts
		// nothing.
		tapBody(enc, 170, -250);
		assertNull(started());
		// a leaf has no entries below it: the list stays
		tapBody(enc, 0, -220);
		QueryActivity query = next(QueryActivity.class);
		ListView list = (ListView) query.findViewById(R.id.query_hlist);
		rows(list, R.id.query_list_mc, 1);
		row(list, 0).findViewById(R.id.query_list_next).performClick();
		// The first drill-down goes from the one head entry to its two entries.
		rows(list, R.id.query_list_mc, 2);
		row(list, 0).findViewById(R.id.query_list_next).performClick();
		// Drilling into a leaf finds nothing below it, and the same two rows stay.
		assertEquals("偏头痛,感冒", rows(list, R.id.query_list_mc, 2));
		// the hospital's server does not answer
		PreferencesUtils.putString(query, "visiturl", DOWN);
		// The current dialog is kept so the test can wait for a different one to appear.
		AlertDialog before = dialog();
		row(list, 1).findViewById(R.id.query_list_next).performClick();
		waitFor(() -> dialog() != before);
		assertEquals("连接服务器失败！", answer(YES));
		// The failed request leaves the list as it was.
		assertEquals(2, list.getAdapter().getCount());
	}

	private static YndhActivity navigation() {
		tapWheel(menuHome(), "院内导航");
		return next(YndhActivity.class);
	}

	private static String rows(YndhActivity nav, int count) {
		return rows((ListView) nav.findViewById(R.id.yndh_list), R.id.yndh_item_mc, count);
	}

	private static void tapRow(YndhActivity nav, int position) {
		row((ListView) nav.findViewById(R.id.yndh_list), position).findViewById(R.id.yndh_item_mc).performClick();
	}

	@Test
	public void navigationDownUpAndSearch() {
		YndhActivity nav = navigation();
		assertEquals("门诊楼,住院楼,医技楼", rows(nav, 3));
		assertEquals("贵州示例医院", text(nav, R.id.action_center_tv));
		View first = row((ListView) nav.findViewById(R.id.yndh_list), 0);
		assertEquals("门诊各科室/医院正门左侧", tv(first, R.id.yndh_item_memo) + "/" + tv(first, R.id.yndh_item_detail));
		tapRow(nav, 0);
		assertEquals("门诊一楼,门诊二楼", rows(nav, 2));
		assertEquals("门诊楼", text(nav, R.id.action_center_tv));
		tapRow(nav, 0);
		assertEquals("挂号收费处,西药房", rows(nav, 2));
		tapRow(nav, 1);
		// The last level has nothing below it, so the tap gives a toast and the rows stay.
		assertEquals("已到达底部！", toast());
		assertEquals("挂号收费处,西药房", rows(nav, 2));
		// up with the title's back, one level at a time
		click(nav, R.id.action_left_iv);
		assertEquals("门诊一楼,门诊二楼", rows(nav, 2));
		click(nav, R.id.action_left_iv);
		assertEquals("门诊楼,住院楼,医技楼", rows(nav, 3));
		type(nav, R.id.yndh_search, "消化");
		click(nav, R.id.yndh_search_btn);
		assertEquals("消化内科", rows(nav, 1));
		// After a search, the title shows the search term.
		assertEquals("消化", text(nav, R.id.action_center_tv));
		// out at the top
		click(nav, R.id.action_left_iv);
		// At the top level, back finishes the page.
		waitFor(() -> nav.isFinishing());
		noTaskLeftInALooper();
	}

	@Test
	public void navigationErrors() {
		YndhActivity nav = navigation();
		rows(nav, 3);
		click(nav, R.id.yndh_search_btn);
		assertEquals("请输入要查询的科室!", toast());
		type(nav, R.id.yndh_search, "牙科");
		click(nav, R.id.yndh_search_btn);
		assertEquals("没有查到相关科室！", toast());
		PreferencesUtils.putString(nav, "visiturl", DOWN);
		tapRow(nav, 0);
		// A failed request reports a network error by toast and keeps the current rows.
		assertEquals("网络连接错误！", toast());
		assertEquals("门诊楼,住院楼,医技楼", rows(nav, 3));
	}

	/** The account hub, from the home page's 个人 tab (its row takes one tap a second), signed in. */
	private static AccountManageActivity hub(HomePageActivity home) {
		// Signs in a new account only when no user is stored yet.
		if (pref("user").isEmpty())
			account(phone(), "钱十", true);
		click(home, R.id.third_btn);
		Intent[] intent = new Intent[1];
		// The click repeats inside the wait until an activity start is recorded. The intent is
		// saved as it is read, because started() removes it.
		waitFor(() -> {
			click(home, R.id.fragment_third_zhgl);
			return (intent[0] = started()) != null;
		});
		assertEquals(AccountManageActivity.class.getName(), intent[0].getComponent().getClassName());
		// The hub is built from the recorded intent, so any extras it carries reach the page.
		return Robolectric.buildActivity(AccountManageActivity.class, intent[0]).setup().get();
	}

	@Test
	public void accountHubRows() {
		HomePageActivity home = startApp();
		// signed out, 账号管理 offers the login first
		click(home, R.id.third_btn);
		click(home, R.id.fragment_third_zhgl);
		assertEquals("是否立即登录?", answer(YES));
		assertStarted(LoginActivity.class);
		AccountManageActivity hub = hub(home);
		// The version name the hub shows is 1.0, which matches version code 1 on the server, so no
		// update is offered.
		assertEquals("1.0", text(hub, R.id.bbxx));
		// Each row's view id is paired with the page it is expected to start.
		Object[][] rows = {{R.id.grxx, AccountActivity.class}, {R.id.xgmm, ModifypswActivity.class},
				{R.id.account, CodeActivity.class}, {R.id.jzzs, LoginActivity.class},
				{R.id.gywm, CompanycontentActivity.class}, {R.id.mzsm, DisclaimercontentActivity.class}};
		for (Object[] row : rows) {
			click(hub, (Integer) row[0]);
			assertStarted((Class<?>) row[1]);
		}
		// 版本更新 with the same version: nothing to offer
		AlertDialog before = dialog();
		click(hub, R.id.bbgx);
		waitFor(() -> settled());
		// With the same version, checking for updates shows no new dialog.
		assertEquals(before, dialog());
		click(hub, R.id.login_button);
		assertStarted(LoginActivity.class);
		// Signing out opens the login page and finishes the hub.
		assertTrue(hub.isFinishing());
	}

	@Test
	public void chatAssistantAfterSigningIn() {
		String phone = "13911000002";
		account(phone, "李助手", true);
		HomePageActivity home = startApp();
		// 退出登录, then signed in again on the login page
		click(hub(home), R.id.login_button);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.username, phone);
		type(login, R.id.password, "secret1");
		click(login, R.id.login_button);
		waitFor(() -> dialog() != null && dialog().isShowing());
		// After the login, a dialog asks a question that is answered NO, and the login page still
		// finishes.
		answer(NO);
		assertTrue(login.isFinishing());
		click(hub(home), R.id.jzzs);
		assertStarted(MainActivity.class);
	}

	/** The e-card page, from the hub's 电子就诊卡 row, on a phone with its storage mounted. */
	private static CodeActivity eCard() {
		// The e-card can only be saved when external storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(hub(startApp()), R.id.account);
		return next(CodeActivity.class);
	}

	/** Long-presses the e-card and picks that item of the sheet. */
	private static void sheet(CodeActivity code, String item) {
		code.findViewById(R.id.account_dialog).performLongClick();
		sheet(item);
	}

	/** Saves the e-card; returns the picture the app has the media scanner add. */
	private static File save(CodeActivity code) {
		sheet(code, "保存到手机");
		assertEquals("报存成功", toast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast must be the media scan of the saved picture.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File png = new File(scan.getData().getPath());
		// The picture is gzsrm.png inside a folder named images.
		assertEquals("images/gzsrm.png", png.getParentFile().getName() + "/" + png.getName());
		assertTrue(png.length() > 0);
		return png;
	}

	@Test
	public void eCardSaveAndShare() {
		CodeActivity code = eCard();
		click(code, R.id.accountmanage_fx);
		assertEquals("敬请期待", toast());
		sheet(code, "分享");
		assertEquals("敬请期待", toast());
		save(code);
		// Saving a second time succeeds again with the same file.
		save(code);
		click(code, R.id.accountmanage_back);
		assertTrue(code.isFinishing());
	}

	@Test
	public void eCardSaveErrors() {
		CodeActivity code = eCard();
		// the picture was removed from the images folder, then saved again
		assertTrue(save(code).delete());
		File png = save(code);
		// its name taken by a folder that is not empty: the save fails and says so
		assertTrue(png.delete() && new File(png, "x").mkdirs());
		sheet(code, "保存到手机");
		assertEquals("报存失败", toast());
		assertTrue(new File(png, "x").delete() && png.delete()); // the folder outlives the test
		// With storage reported as removed, the save stops with its own message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		sheet(code, "保存到手机");
		assertEquals("未安装sd卡，保存图片失败", toast());
	}

	@Test
	public void aboutUsAndDisclaimer() {
		AccountManageActivity hub = hub(startApp());
		click(hub, R.id.gywm);
		Activity page = next(CompanycontentActivity.class);
		assertEquals("关于我们", text(page, R.id.action_center_tv));
		click(page, R.id.action_left_iv);
		assertTrue(page.isFinishing());
		click(hub, R.id.mzsm);
		page = next(DisclaimercontentActivity.class);
		assertEquals("免责声明", text(page, R.id.action_center_tv));
		click(page, R.id.action_left_iv);
		assertTrue(page.isFinishing());
	}

	/** Checks the update service the app started; runs it: it fetches the apk and offers to install it. */
	private static void assertUpdateService() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
		// The apk URL is the server host plus /down/ecare-gzsrm.apk.
		assertEquals(server.host() + "/down/ecare-gzsrm.apk", intent.getStringExtra("apkurl"));
		// Created and then started with flags 0 and start id 1, as the system would start it.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = started()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file behind the install intent is read to check what the service downloaded.
		byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
		assertEquals("stand-in apk ecare-gzsrm.apk", new String(apk, "UTF-8"));
	}

	/** Waits for a new dialog and accepts the update it offers. */
	private static void upgrade(AlertDialog before) throws Exception {
		waitFor(() -> dialog() != before);
		// The dialog title must be 升级 before it is answered.
		assertEquals("升级", shadowOf(dialog()).getTitle().toString());
		assertEquals("发现新版本，是否立即升级？", answer(YES));
		assertUpdateService();
	}

	@Test
	public void updateOfferedAtStartAndFromTheHub() throws Exception {
		// Version 2 is newer than the app's, so start-up offers the update first.
		server.setVersionCode("gz_gy_02", 2);
		HomePageActivity home = startApp();
		// No dialog exists before this one, so any dialog that appears counts as new.
		upgrade(null);
		AccountManageActivity hub = hub(home);
		AlertDialog before = dialog();
		// the hub clears the app's own download folder, not the device's
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shared = new File(Environment.getExternalStorageDirectory(), "download/notes.pdf");
		shared.getParentFile().mkdirs();
		assertTrue(shared.createNewFile());
		click(hub, R.id.bbgx);
		upgrade(before);
		assertTrue(shared.exists());
		// and at the menu home page's start
		before = dialog();
		// Building the menu home page checks for updates again and offers one more time.
		menuHome();
		upgrade(before);
	}

	@Test
	public void appCheckPageOffersTheUpdate() throws Exception {
		server.setVersionCode("gz_gy_02", 2);
		// The update record is fetched from the server directly, and its first entry is passed to
		// the page as its msg extra.
		String update = JSON.parseArray(post("comm!findAndroidUpdateVersion", Collections.singletonMap("yydm", "gz_gy_02")))
				.getJSONObject(0).toJSONString();
		AppCheckActivity check = Robolectric.buildActivity(AppCheckActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppCheckActivity.class).putExtra("msg", update)).setup().get();
		// In the dialog's content, child 0 is the title, child 1 is the message and child 2 is the
		// accept button.
		ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("升级/发现新版本，是否立即升级？", ((TextView) box.getChildAt(0)).getText() + "/" + ((TextView) box.getChildAt(1)).getText());
		box.getChildAt(2).performClick();
		// Accepting finishes the page and starts the update service.
		assertTrue(check.isFinishing());
		assertUpdateService();
		// with nothing to show it closes
		assertTrue(Robolectric.buildActivity(AppCheckActivity.class).setup().get().isFinishing());
	}

	/** Back, then 取消 (right) in the exit dialog: the page stays. */
	private static void backThenCancel(Activity page) {
		// Only a down event is sent, and it alone opens the exit dialog.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// The right button is 取消, which closes the dialog and leaves the page open.
		exit.findViewById(R.id.right).performClick();
		assertTrue(!exit.isShowing() && !page.isFinishing());
	}

	@Test
	public void exitDialogOnBackCancelKeepsTheApp() {
		backThenCancel(startApp());
		// The menu home page shows the same exit dialog and keeps the page when 取消 is pressed.
		backThenCancel(menuHome());
	}
}
