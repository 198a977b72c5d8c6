package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.MainActivity;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.AccountActivity;
import cn.com.tortalix.ecare.gzsrm.activity.AccountManageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.CodeActivity;
import cn.com.tortalix.ecare.gzsrm.activity.CompanycontentActivity;
import cn.com.tortalix.ecare.gzsrm.activity.DisclaimercontentActivity;
import cn.com.tortalix.ecare.gzsrm.activity.EncyclopediasActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HospitalActivity;
import cn.com.tortalix.ecare.gzsrm.activity.LoginActivity;
import cn.com.tortalix.ecare.gzsrm.activity.ModifypswActivity;
import cn.com.tortalix.ecare.gzsrm.activity.QueryActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.activity.ReqActivity;
import cn.com.tortalix.ecare.gzsrm.activity.TiecardActivity;
import cn.com.tortalix.ecare.gzsrm.activity.WebActivity;
import cn.com.tortalix.ecare.gzsrm.activity.YndhActivity;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;

/** The menu home page (J37) and the tools behind it and the account hub (J35, J36, J38-J43). */
public class ToolJobsTest extends AppTestBase {
	private static final String CITY = LocationClient.city;

	@After
	public void restore() {
		LocationClient.city = CITY;
		server.setVersionCode("gz_gy_02", 1);
		EMChatManager.getInstance().logout();
	}

	/** The intent the app started last (not built: a WebActivity must never be destroyed). */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> type) {
		Intent intent = started();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** The menu home page, started by intent; waits for its wheel. */
	private static ReqActivity menuHome() {
		ReqActivity req = Robolectric.buildActivity(ReqActivity.class).setup().get();
		waitFor(() -> caption(wheel(req).getChildAt(0)).length() > 0);
		return req;
	}

	/** A wheel item's caption ("" before the menus arrive). */
	private static String caption(View item) {
		return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
	}

	private static ViewGroup wheel(ReqActivity req) {
		return (ViewGroup) req.findViewById(R.id.id_menulayout);
	}

	/** Taps the wheel item with that caption. */
	private static void tapWheel(ReqActivity req, String caption) {
		ViewGroup wheel = wheel(req);
		for (int i = 0; i < wheel.getChildCount(); i++) {
			if (caption.equals(caption(wheel.getChildAt(i)))) {
				wheel.getChildAt(i).performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no wheel item " + caption);
	}

	@Test
	public void menuHomeWithAStoredHospital() {
		startApp();
		started();
		ReqActivity req = menuHome();
		assertEquals("贵州示例医院", text(req, R.id.action_center_tv));
		assertEquals("门诊服务", text(req, R.id.reqmain_text1));
		assertEquals("住院服务", text(req, R.id.reqmain_text2));
		assertEquals("健康资讯", text(req, R.id.reqmain_text3));
		assertEquals("便民服务", text(req, R.id.reqmain_text4));
		assertEquals(7, wheel(req).getChildCount());
		// the banner
		waitFor(() -> ((ViewGroup) req.findViewById(R.id.ovalLayout1)).getChildCount() == 3);
		// a caption's slide-up sub-menu from yxt_yycdk
		click(req, R.id.btn1);
		ViewGroup pop = (ViewGroup) req.findViewById(R.id.pop_layout1);
		ListView list = (ListView) ((ViewGroup) pop.getChildAt(0)).getChildAt(0);
		assertEquals(4, list.getAdapter().getCount());
		// 费用查询 needs a signed-in user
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
		assertNull(started());
		// signed in with the holder chosen: sfrz 0 opens the page with the member, 预约 asks for a card
		account("13911000001", "王菜单", true);
		tapWheel(req, "医院介绍");
		Intent web = started();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.host() + "/EcareServerGzGy02/yxt/yyjs.html?userinfo=" + pref("userinfo"),
				web.getStringExtra("url"));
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
		ReqActivity req = menuHome();
		assertEquals("gz_zy_01", pref("yydm"));
		assertEquals("遵义市", pref("dzmc"));
		assertEquals(server.host() + "/EcareServerGzZy01/", pref("visiturl"));
		assertEquals("遵义示例医院", text(req, R.id.action_center_tv));
		assertEquals(3, wheel(req).getChildCount());
	}

	@Test
	public void menuHomeWithoutAHospitalOfTheCity() {
		LocationClient.city = "六盘水市";
		ReqActivity req = Robolectric.buildActivity(ReqActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未匹配到相关医院，请手动选择医院！", ShadowToast.getTextOfLatestToast());
		assertStarted(HospitalActivity.class);
		assertEquals("", pref("yydm"));
		click(req, R.id.yuyuebtn);
		assertEquals("请选择医院！", answer(YES));
		assertStarted(HospitalActivity.class);
	}

	/** Taps the body map at (x, y) of body.json's 380 x 548 frame, centred on the picture. */
	private static void tapBody(EncyclopediasActivity enc, float x, float y) {
		View body = enc.findViewById(R.id.encyclopedias_body);
		int[] at = new int[2];
		body.getLocationOnScreen(at);
		float sx = at[0] + body.getWidth() / 2 + x * body.getWidth() / 380;
		float sy = at[1] + body.getHeight() / 2 + y * body.getHeight() / 548;
		enc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sx, sy, 0));
		enc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sx, sy, 0));
	}

	@Test
	public void encyclopediaBodyMapAndSearch() {
		tapWheel(menuHome(), "疾病百科");
		EncyclopediasActivity enc = next(EncyclopediasActivity.class);
		assertEquals("疾病百科", text(enc, R.id.action_center_tv));
		tapBody(enc, 0, -220);
		assertNotNull(((ImageView) enc.findViewById(R.id.encyclopedias_part)).getDrawable());
		Intent query = started();
		assertEquals(QueryActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("头部", query.getStringExtra("lbmc"));
		assertEquals("0", query.getStringExtra("pid"));
		// female, back: the same place below the head is the back
		click(enc, R.id.encyclopedias_sex);
		assertEquals("女性", text(enc, R.id.encyclopedias_man));
		click(enc, R.id.encyclopedias_turn);
		tapBody(enc, 0, -100);
		assertEquals("背部", started().getStringExtra("lbmc"));
		// the name search
		((TextView) enc.findViewById(R.id.encyclopedias_jbmc)).setText(" 感冒 ");
		click(enc, R.id.encyclopedias_jbcx);
		query = started();
		assertEquals("感冒", query.getStringExtra("lbmc"));
		assertEquals("", query.getStringExtra("pid"));
	}

	/** The list's row at position, laid out. */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void encyclopediaEntriesWithDetailsAndDrillingDown() {
		tapWheel(menuHome(), "疾病百科");
		tapBody(next(EncyclopediasActivity.class), 0, -220);
		QueryActivity query = next(QueryActivity.class);
		assertEquals("头部", text(query, R.id.action_center_tv));
		ListView list = (ListView) query.findViewById(R.id.query_hlist);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View head = row(list, 0);
		assertEquals("头部", ((TextView) head.findViewById(R.id.query_list_mc)).getText().toString());
		// the expandable details
		View details = head.findViewById(R.id.expandable);
		assertEquals(View.GONE, details.getVisibility());
		head.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		View detail = row((ListView) head.findViewById(R.id.query_list_lsitview), 0);
		assertEquals("[常见疾病]", ((TextView) detail.findViewById(R.id.query_list_mx_mc)).getText().toString());
		assertEquals("[偏头痛、感冒]", ((TextView) detail.findViewById(R.id.query_list_mx_nr)).getText().toString());
		// drilling down: the entries under 头部
		head.findViewById(R.id.query_list_next).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("偏头痛", ((TextView) row(list, 0).findViewById(R.id.query_list_mc)).getText().toString());
		assertEquals("感冒", ((TextView) row(list, 1).findViewById(R.id.query_list_mc)).getText().toString());
	}

	@Test
	public void encyclopediaErrors() {
		tapWheel(menuHome(), "疾病百科");
		EncyclopediasActivity enc = next(EncyclopediasActivity.class);
		// no name; a tap beside the body
		click(enc, R.id.encyclopedias_jbcx);
		assertEquals("请输入查询条件!", answer(YES));
		tapBody(enc, 170, -250);
		assertNull(started());
		// a leaf has no entries below it: the list stays
		tapBody(enc, 0, -220);
		QueryActivity query = next(QueryActivity.class);
		ListView list = (ListView) query.findViewById(R.id.query_hlist);
		waitFor(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.query_list_next).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		row(list, 0).findViewById(R.id.query_list_next).performClick();
		assertEquals("偏头痛", text(query, R.id.action_center_tv));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, list.getAdapter().getCount());
		// the hospital's server does not answer
		PreferencesUtils.putString(query, "visiturl", "http://127.0.0.1:1/");
		android.app.AlertDialog searched = dialog();
		row(list, 1).findViewById(R.id.query_list_next).performClick();
		waitFor(() -> dialog() != searched);
		assertEquals("连接服务器失败！", answer(YES));
		assertEquals(2, list.getAdapter().getCount());
	}

	/** The navigation list's row captions, once the list holds count rows. */
	private static String rows(YndhActivity nav, int count) {
		ListView list = (ListView) nav.findViewById(R.id.yndh_list);
		waitFor(() -> list.getAdapter().getCount() == count && !ShadowDialog.getLatestDialog().isShowing());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append(i > 0 ? "," : "").append(((TextView) row(list, i).findViewById(R.id.yndh_item_mc)).getText());
		return sb.toString();
	}

	private static void tapRow(YndhActivity nav, int position) {
		row((ListView) nav.findViewById(R.id.yndh_list), position).findViewById(R.id.yndh_item_mc).performClick();
	}

	private static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	@Test
	public void navigationDownUpAndSearch() {
		tapWheel(menuHome(), "院内导航");
		YndhActivity nav = next(YndhActivity.class);
		assertEquals("门诊楼,住院楼,医技楼", rows(nav, 3));
		assertEquals("贵州示例医院", text(nav, R.id.action_center_tv));
		View first = row((ListView) nav.findViewById(R.id.yndh_list), 0);
		assertEquals("门诊各科室", ((TextView) first.findViewById(R.id.yndh_item_memo)).getText().toString());
		assertEquals("医院正门左侧", ((TextView) first.findViewById(R.id.yndh_item_detail)).getText().toString());
		tapRow(nav, 0);
		assertEquals("门诊一楼,门诊二楼", rows(nav, 2));
		assertEquals("门诊楼", text(nav, R.id.action_center_tv));
		tapRow(nav, 0);
		assertEquals("挂号收费处,西药房", rows(nav, 2));
		tapRow(nav, 1);
		assertEquals("已到达底部！", toast());
		assertEquals("挂号收费处,西药房", rows(nav, 2));
		// up with the title's back, one level at a time, then out at the top
		click(nav, R.id.action_left_iv);
		assertEquals("门诊一楼,门诊二楼", rows(nav, 2));
		click(nav, R.id.action_left_iv);
		assertEquals("门诊楼,住院楼,医技楼", rows(nav, 3));
		// the search
		((TextView) nav.findViewById(R.id.yndh_search)).setText("消化");
		click(nav, R.id.yndh_search_btn);
		assertEquals("消化内科", rows(nav, 1));
		assertEquals("消化", text(nav, R.id.action_center_tv));
		click(nav, R.id.action_left_iv);
		waitFor(() -> nav.isFinishing());
	}

	@Test
	public void navigationErrors() {
		tapWheel(menuHome(), "院内导航");
		YndhActivity nav = next(YndhActivity.class);
		rows(nav, 3);
		click(nav, R.id.yndh_search_btn);
		assertEquals("请输入要查询的科室!", toast());
		((TextView) nav.findViewById(R.id.yndh_search)).setText("牙科");
		click(nav, R.id.yndh_search_btn);
		assertEquals("没有查到相关科室！", toast());
		PreferencesUtils.putString(nav, "visiturl", "http://127.0.0.1:1/");
		tapRow(nav, 0);
		assertEquals("网络连接错误！", toast());
		assertEquals("门诊楼,住院楼,医技楼", rows(nav, 3));
	}

	/** The account hub, from the home page's 个人 tab. */
	private static AccountManageActivity hub(HomePageActivity home) {
		click(home, R.id.third_btn);
		Intent[] intent = new Intent[1];
		// the row takes one tap a second
		waitFor(() -> {
			click(home, R.id.fragment_third_zhgl);
			return (intent[0] = started()) != null;
		});
		assertEquals(AccountManageActivity.class.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(AccountManageActivity.class, intent[0]).setup().get();
	}

	@Test
	public void accountHubRows() {
		AccountManageActivity hub = hub(startApp());
		assertEquals("账号管理", text(hub, R.id.action_center_tv));
		assertEquals("1.0", text(hub, R.id.bbxx));
		Object[][] rows = {{R.id.grxx, AccountActivity.class}, {R.id.xgmm, ModifypswActivity.class},
				{R.id.account, CodeActivity.class}, {R.id.jzzs, LoginActivity.class},
				{R.id.gywm, CompanycontentActivity.class}, {R.id.mzsm, DisclaimercontentActivity.class}};
		for (Object[] row : rows) {
			click(hub, (Integer) row[0]);
			assertStarted((Class<?>) row[1]);
		}
		// 版本更新 with the same version: nothing to offer
		android.app.AlertDialog before = dialog();
		click(hub, R.id.bbgx);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, dialog());
		click(hub, R.id.login_button);
		assertStarted(LoginActivity.class);
		assertTrue(hub.isFinishing());
	}

	@Test
	public void chatAssistantAfterSigningIn() {
		String phone = "13911000002";
		account(phone, "李助手", true);
		HomePageActivity home = startApp();
		// signed out of the app: 退出登录, then sign in again on the login page
		click(hub(home), R.id.login_button);
		LoginActivity login = next(LoginActivity.class);
		((TextView) login.findViewById(R.id.username)).setText(phone);
		((TextView) login.findViewById(R.id.password)).setText("secret1");
		click(login, R.id.login_button);
		waitFor(() -> dialog() != null && dialog().isShowing());
		answer(NO);
		assertTrue(login.isFinishing());
		click(hub(home), R.id.jzzs);
		assertStarted(MainActivity.class);
	}

	/** The hospital's e-card page, from the hub's 电子就诊卡 row. */
	private static CodeActivity eCard() {
		// a phone with its storage mounted (Robolectric's default is none)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(hub(startApp()), R.id.account);
		return next(CodeActivity.class);
	}

	/** Long-presses the e-card and picks that item of the sheet. */
	private static void sheet(CodeActivity code, String item) {
		code.findViewById(R.id.account_dialog).performLongClick();
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup rows = (ViewGroup) content.getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (item.equals(((TextView) rows.getChildAt(i)).getText().toString()))
				rows.getChildAt(i).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Saves the e-card; returns the picture the app says it wrote (a media scan of it). */
	private static File save(CodeActivity code) {
		sheet(code, "保存到手机");
		assertEquals("报存成功", toast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File png = new File(scan.getData().getPath());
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
		// again, over the first one
		save(code);
		click(code, R.id.accountmanage_back);
		assertTrue(code.isFinishing());
	}

	@Test
	public void eCardSaveErrors() {
		CodeActivity code = eCard();
		// the picture was removed from the images folder, then saved again
		assertTrue(save(code).delete());
		save(code);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		sheet(code, "保存到手机");
		assertEquals("未安装sd卡，保存图片失败", toast());
	}

	@Test
	public void aboutUsAndDisclaimer() {
		AccountManageActivity hub = hub(startApp());
		click(hub, R.id.gywm);
		CompanycontentActivity about = next(CompanycontentActivity.class);
		assertEquals("关于我们", text(about, R.id.action_center_tv));
		click(about, R.id.action_left_iv);
		assertTrue(about.isFinishing());
		click(hub, R.id.mzsm);
		DisclaimercontentActivity disclaimer = next(DisclaimercontentActivity.class);
		assertEquals("免责声明", text(disclaimer, R.id.action_center_tv));
		click(disclaimer, R.id.action_left_iv);
		assertTrue(disclaimer.isFinishing());
	}
}
