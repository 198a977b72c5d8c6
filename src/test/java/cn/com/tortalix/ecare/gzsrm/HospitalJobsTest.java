/*
 * Drives the hospital-choice screens under Robolectric and checks what they store in preferences
 * and where they lead. There are two paths. The location screen reads a city from the static
 * LocationClient.city, lists that city's hospitals, and a tap opens the home page. The manual path
 * picks a region and then a hospital, each on a picker whose result is handed back by hand, and
 * then confirms. Both paths end by checking that the home page's tile loads a page from the chosen
 * hospital's server. The city field is shared static state, so it is put back after every test.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HospitalActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HospitalDqSelActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HospitalListActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HospitalSelActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.activity.WebActivity;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;

/** Choosing the hospital: by location and by region, then hospital. */
public class HospitalJobsTest extends AppTestBase {
	/**
	 * Read once at class load, so resetCity can restore whatever LocationClient.city held before
	 * any test changed it.
	 */
	private static final String CITY = LocationClient.city;

	@After
	public void resetCity() {
		// The field is static, so without this a city set by one test would still be there for
		// later tests in the same run.
		LocationClient.city = CITY;
	}

	/** Starts the location screen as the code does (plain intent, no extras). */
	private static HospitalListActivity locate(String city) {
		// The screen reads the city while it starts, so it must be set before the activity is
		// built; an empty string is the no-fix case that
		// noFixTellsLocationFailedAndRefreshLocatesAgain relies on.
		LocationClient.city = city;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HospitalListActivity.class);
		// setup() runs create, start and resume, so the screen has already begun its lookup when
		// it is returned.
		return Robolectric.buildActivity(HospitalListActivity.class, intent).setup().get();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Waits for a list's rows (a reply from an HTTPGetTool thread) and returns their count. */
	private static int rows(Activity activity, int id) {
		// The adapter exists at once but is empty until the reply lands, so the count is polled
		// until it is positive; a list that must stay empty would never satisfy this, which is why
		// the no-fix test reads its count directly.
		waitFor(() -> list(activity, id).getAdapter().getCount() > 0);
		return list(activity, id).getAdapter().getCount();
	}

	private static void tap(Activity activity, int id, int position) {
		ListView list = list(activity, id);
		// The row view is built fresh from the adapter, and the position is also passed as the
		// item id; idling the main looper then runs what the click posted, such as starting the
		// next screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of a screen started for a result back to its caller, as Android would. */
	private static void handBack(Activity picker, Activity caller) {
		ShadowActivity result = shadowOf(picker);
		// A picker that has not finished has not set its final result, so handing it back would
		// test nothing.
		assertEquals(true, picker.isFinishing());
		// Robolectric does not route results between activities on its own, so the caller is given
		// the picker's start intent, result code and result data, as onActivityResult would
		// receive them.
		shadowOf(caller).receiveResult(picker.getIntent(), result.getResultCode(), result.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signed in with a chosen member who has a card, the home page's 医院信息 tile opens the chosen hospital's page. */
	private static void tileOpensTheChosenHospitalsPage(HomePageActivity home) {
		account(phone(), "孙七", true);
		// Rewrites the stored userinfo JSON with sfbk set to "1", so the member counts as having a
		// card, which is what this helper assumes.
		PreferencesUtils.putString(home, "userinfo", JSON.parseObject(pref("userinfo")).fluentPut("sfbk", "1").toJSONString());
		click(home, R.id.fragment_first_yyxx);
		String url = shadowOf(next(WebActivity.class).getmLJWebView()).getLastLoadedUrl();
		// Only the prefix is compared, which is the chosen hospital's server path and page,
		// whatever query follows the question mark.
		assertTrue(url, url.startsWith(server.host() + "/EcareServerGzZy01/yxt/yyyxx.html?"));
	}

	@Test
	public void locationListsTheCitysHospitalsAndATapOpensHome() {
		HospitalListActivity screen = locate("遵义市");
		assertEquals(1, rows(screen, R.id.hospital_list_lv));
		assertEquals("遵义市", text(screen, R.id.city));
		// Locating alone stores the city's region code and name, before any hospital is tapped.
		assertEquals("00120002", pref("dzbm"));
		assertEquals("遵义市", pref("dzmc"));

		tap(screen, R.id.hospital_list_lv, 0);
		assertEquals("gz_zy_01", pref("yydm"));
		assertEquals("遵义示例医院", pref("yymc"));
		// visiturl is the server host plus the chosen hospital's context path, so later requests
		// go to that hospital.
		assertEquals(server.host() + "/EcareServerGzZy01/", pref("visiturl"));
		assertEquals("gz_zy_01", JSON.parseObject(pref("yydetail")).getString("yydm"));
		assertEquals(true, screen.isFinishing());
		HomePageActivity home = next(HomePageActivity.class);
		assertEquals("遵义示例医院", text(home, R.id.action_center_tv));
		tileOpensTheChosenHospitalsPage(home);
		noTaskLeftInALooper();
	}

	@Test
	public void noFixTellsLocationFailedAndRefreshLocatesAgain() {
		// With an empty city the screen reports a failed location by toast and stores an empty
		// region code.
		HospitalListActivity screen = locate("");
		waitFor(() -> "网络异常，自动定位失败!".equals(ShadowToast.getTextOfLatestToast()));
		// Read directly rather than through rows, which would wait for a count above zero that
		// never comes.
		assertEquals(0, list(screen, R.id.hospital_list_lv).getAdapter().getCount());
		assertEquals("", pref("dzbm"));

		// 重新定位 once the device has a fix
		LocationClient.city = "贵阳市";
		// Refresh reads LocationClient.city again, so the city set just above is used without
		// restarting the screen.
		click(screen, R.id.refresh);
		assertEquals(1, rows(screen, R.id.hospital_list_lv));
		assertEquals("贵阳市", text(screen, R.id.city));
		assertEquals("00120001", pref("dzbm"));
	}

	@Test
	public void aCityWithoutHospitalsOffersToPickByHand() {
		HospitalListActivity screen = locate("六盘水市");
		// The dialog appears only after the empty hospital list arrives, so its appearance is what
		// the test waits for.
		waitFor(() -> dialog() != null);
		assertEquals("六盘水市", text(screen, R.id.city));
		// The message is compared after the positive answer, which starts the picker checked on
		// the next line.
		assertEquals("未匹配到相关医院，是否手动选择?", answer(YES));
		next(HospitalActivity.class);

		// 手动选择 leads to the same picker; this screen stays open underneath
		click(screen, R.id.hospitalsel);
		next(HospitalActivity.class);
		// Neither route to the picker finished this screen, so going back returns to it.
		assertEquals(false, screen.isFinishing());
	}

	@Test
	public void regionThenHospitalThenConfirmOpensHome() {
		// as ReqActivity starts it (plain intent); nothing chosen yet
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HospitalActivity.class);
		HospitalActivity screen = Robolectric.buildActivity(HospitalActivity.class, intent).setup().get();
		// With nothing chosen yet, the region label starts empty.
		assertEquals("", text(screen, R.id.hospitalselect_dqmc));

		click(screen, R.id.hospitalselect_dq);
		HospitalDqSelActivity regions = next(HospitalDqSelActivity.class);
		assertEquals("贵州", text(regions, R.id.dq_mc));
		// the cities of 贵州 that have a hospital
		assertEquals(2, rows(regions, R.id.hostitaldqselect_sub_list));
		// Position 1 is the second of the two cities, which the assertions below show is 遵义市 with
		// region code 00120002.
		tap(regions, R.id.hostitaldqselect_sub_list, 1);
		// The caller's label and stored region change only once the picker's result has been
		// handed back.
		handBack(regions, screen);
		assertEquals("遵义市", text(screen, R.id.hospitalselect_dqmc));
		assertEquals("00120002", pref("dzbm"));

		// The hospital picker lists the hospitals of the region stored just before, so this step
		// depends on the region handover.
		click(screen, R.id.hospitalselect_yy);
		HospitalSelActivity hospitals = next(HospitalSelActivity.class);
		assertEquals(1, rows(hospitals, R.id.hostitalsel_list));
		tap(hospitals, R.id.hostitalsel_list, 0);
		handBack(hospitals, screen);
		assertEquals("遵义示例医院", text(screen, R.id.hospitalselect_yymc));
		assertEquals("gz_zy_01", pref("yydm"));
		assertEquals("遵义示例医院", pref("yymc"));
		assertEquals(server.host() + "/EcareServerGzZy01/", pref("visiturl"));
		assertEquals("gz_zy_01", JSON.parseObject(pref("yydetail")).getString("yydm"));

		// The hospital is already in preferences at this point; confirming only moves on to the
		// home page.
		click(screen, R.id.hospitalselect_qd_btn);
		HomePageActivity home = next(HomePageActivity.class);
		assertEquals("遵义示例医院", text(home, R.id.action_center_tv));
		tileOpensTheChosenHospitalsPage(home);
		noTaskLeftInALooper();
	}

	@Test
	public void eachStepAsksForWhatIsMissing() {
		// Starting the app first stores the server's default hospital, so the screen opens with a
		// hospital named but no region.
		startApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HospitalActivity.class);
		HospitalActivity screen = Robolectric.buildActivity(HospitalActivity.class, intent).setup().get();
		assertEquals("贵州示例医院", text(screen, R.id.hospitalselect_yymc));
		// Without a region the hospital button refuses with a dialog and starts nothing, as the
		// null next intent below shows.
		click(screen, R.id.hospitalselect_yy);
		assertEquals("请选择地区！", answer(YES));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a new region clears the hospital stored before (here the start-up's), so 确定 asks again
		click(screen, R.id.hospitalselect_dq);
		HospitalDqSelActivity regions = next(HospitalDqSelActivity.class);
		rows(regions, R.id.hostitaldqselect_sub_list);
		tap(regions, R.id.hostitaldqselect_sub_list, 1);
		handBack(regions, screen);
		// Choosing a region clears the stored hospital name and code, so a hospital from another
		// region cannot be confirmed.
		assertEquals("", text(screen, R.id.hospitalselect_yymc));
		assertEquals("", pref("yydm"));
		click(screen, R.id.hospitalselect_qd_btn);
		assertEquals("请选择医院！", answer(YES));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
