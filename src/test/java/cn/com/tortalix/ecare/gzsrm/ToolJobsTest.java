package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.LocationClient;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.EncyclopediasActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HospitalActivity;
import cn.com.tortalix.ecare.gzsrm.activity.LoginActivity;
import cn.com.tortalix.ecare.gzsrm.activity.QueryActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.activity.ReqActivity;
import cn.com.tortalix.ecare.gzsrm.activity.TiecardActivity;
import cn.com.tortalix.ecare.gzsrm.activity.WebActivity;
import cn.com.tortalix.ecare.gzsrm.activity.YndhActivity;

/** The menu home page (J37) and the tools behind it and the account hub (J35, J36, J38-J43). */
public class ToolJobsTest extends AppTestBase {
	private static final String CITY = LocationClient.city;

	@After
	public void restore() {
		LocationClient.city = CITY;
		server.setVersionCode("gz_gy_02", 1);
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
		click(enc, R.id.encyclopedias_jbcx);
		assertEquals("请输入查询条件!", answer(YES));
		assertNull(started());
		((TextView) enc.findViewById(R.id.encyclopedias_jbmc)).setText(" 感冒 ");
		click(enc, R.id.encyclopedias_jbcx);
		query = started();
		assertEquals("感冒", query.getStringExtra("lbmc"));
		assertEquals("", query.getStringExtra("pid"));
	}
}
