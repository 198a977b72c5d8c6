/*
 * Gives every Robolectric test of the app one in-process HospitalServer, points the app's URLUtils
 * at it before each test, and tears down dialogs, screens and the Volley queue after each test.
 * Tests build their state on the server through post() and account(). These call it the way the
 * app's HTTPGetTool does, and account() also writes the preferences the app reads at start. Tests
 * then drive the UI with startApp(), next(), click(), sheet() and answer(). Replies arrive on
 * other threads, so waitFor() alternates draining the main looper with short sleeps. The server
 * and the phone counter are static, so accounts outlive a test and each test takes fresh numbers
 * from phone().
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.BaseActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.SplashActivity;
import cn.com.tortalix.ecare.gzsrm.activity.WebActivity;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.utils.HTTPGetTool;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import server.HospitalServer;

/** Runs the app under Robolectric against the stand-in hospital server, in process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Created by the first test that runs, then reused by every later test and subclass in the
	 * JVM; nothing here stops it.
	 */
	protected static HospitalServer server;
	/** Next number for phone(), seeded from the clock so runs against a kept server differ too. */
	private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis());

	@Before
	public void pointAtServer() {
		// Only the first test starts the server; the port comes from the "port" system property,
		// or 0 when none is given.
		if (server == null) {
			server = HospitalServer.start(Integer.getInteger("port", 0));
			// Addresses the code names for other hosts (default banners) go to this machine.
			System.setProperty("http.proxyHost", "127.0.0.1");
			// The proxy is the server's own port, so plain HTTP to any host is answered by the
			// same server.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// Assigned on every test, not only the first, so the app's static URL fields always name
		// the shared server whatever they held before.
		URLUtils.HOSTMAIN = server.host();
		URLUtils.MAIN = server.host() + "/EcareServerGzGy02/";
		// each test is a new start of the app: no page of an earlier one is open
		WebActivity.instance = null;
	}

	/**
	 * Each test ends as the app's process does: its dialogs and screens leave the window manager and
	 * are destroyed, its requests are cancelled, so countdowns and late replies of one test touch no
	 * view during the next one's start.
	 */
	@After
	public void closeScreens() {
		// A copy is walked, so dismissing a dialog cannot disturb the list being iterated.
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs()))
			dialog.dismiss();
		// Walks a copy, since destroying an activity may change activityList while it is being
		// walked.
		for (Activity activity : new ArrayList<Activity>(BaseActivity.activityList)) {
			View decor = activity.getWindow().getDecorView();
			// Only a decor still in the window manager is removed; an activity never shown, or
			// already detached, is skipped.
			if (decor.isAttachedToWindow())
				activity.getWindowManager().removeViewImmediate(decor);
			// Destroys through the activity's own Instrumentation, read by reflection; activities
			// already destroyed are left alone.
			if (!activity.isDestroyed())
				((Instrumentation) ReflectionHelpers.getField(activity, "mInstrumentation")).callActivityOnDestroy(activity);
		}
		// Cleared after the loop so the next test's first screen starts an empty list.
		BaseActivity.activityList.clear();
		// The app's queue is read by reflection; the always-true filter cancels every pending
		// request, so no late reply reaches the next test.
		RequestQueue queue = ReflectionHelpers.getField(MyApplication.getInstance(), "requestQueue");
		queue.cancelAll(request -> true);
		queue.stop();
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is ten seconds of real time; with 20 ms sleeps that is at most about 500
		// passes.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Draining first means a reply queued since the last pass is handled before the
				// condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition become an AssertionError, so the test fails instead of
			// erroring; an AssertionError thrown inside the condition passes through unchanged.
			throw new AssertionError(e);
		}
		// Reached only when the deadline passes without the condition holding.
		fail("condition not reached in time");
	}

	/** Runs the main looper for millis of real time, for replies that may still come. */
	protected static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Reuses waitFor with a clock condition, so the looper keeps draining the whole time;
		// millis of 10000 or more trips waitFor's own limit and fails.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** No thread is left waiting in a looper inside the app's code (a task that never returned to its pool). */
	protected static void noTaskLeftInALooper() {
		// A thread counts only when its stack holds both Looper.loop and a frame of the app's
		// package; its name becomes the failure message.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			boolean loop = false, app = false;
			for (StackTraceElement e : thread.getValue()) {
				loop |= e.getClassName().equals(Looper.class.getName()) && e.getMethodName().equals("loop");
				app |= e.getClassName().startsWith("cn.com.tortalix.");
			}
			assertFalse(thread.getKey().getName(), loop && app);
		}
	}

	/** Lets the looper's clock run, e.g. past an animation. */
	protected static void idleFor(long millis) {
		// Advances the looper's virtual clock rather than real time; startApp passes 2100 so the
		// splash screen's timed step runs at once.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Starts the activity the app asked for last, which must be of the given class. */
	protected static <T extends Activity> T next(Class<T> type) {
		// Takes the most recent queued start request and removes it, so a second next() sees the
		// start before it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the app from its launcher and follows the splash to the home page. */
	protected static HomePageActivity startApp() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		idleFor(2100);
		// the hospital record the server gives for the stored code
		waitFor(() -> !"示例医院".equals(pref("yymc")));
		return next(HomePageActivity.class);
	}

	/** One form post to the stand-in through the app's HTTPGetTool; returns its "msg" as text. */
	protected static String post(String action, Object request) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The whole request goes as a single form field "jsonReq", with null fields kept.
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(request)));
		// The path differs from URLUtils.MAIN; for example "user!regUser" posts to host +
		// "/EcareServer/user!regUser.do".
		JSONObject json = HTTPGetTool.getTool().post(server.host() + "/EcareServer/" + action + ".do", params);
		// The whole reply is the failure message, so a refusal shows the server's reason.
		assertEquals(json.toJSONString(), Boolean.TRUE, json.getBoolean("success"));
		// "msg" is itself JSON text, which callers parse into their own types.
		return json.getString("msg");
	}

	/**
	 * A registered account with a completed profile (name), logged in as LoginActivity leaves it:
	 * "user" and "dlzh" stored. With chooseHolder, the holder is also the chosen member ("userinfo").
	 */
	protected static YxtUserzb account(String phone, String name, boolean chooseHolder) {
		// Asks the server to send a code first, so that smsCode(phone) has one to return for the
		// registration.
		post("user!saveMessage", Collections.singletonMap("sjh", phone));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("dlzh", phone);
		entity.put("dlmm", "secret1");
		entity.put("lxdh", phone);
		Map<String, Object> reg = new HashMap<String, Object>();
		reg.put("entity", entity);
		reg.put("message", server.smsCode(phone));
		YxtUserzb user = JSON.parseObject(post("user!regUser", reg), YxtUserzb.class);
		// With a null name the profile stays incomplete and the registration reply is what gets
		// stored.
		if (name != null) {
			user.setName(name);
			user.setXb(1);
			user.setXbDis("男");
			user = JSON.parseObject(post("user!perfectUser", Collections.singletonMap("entity", user)), YxtUserzb.class);
		}
		Context context = RuntimeEnvironment.getApplication();
		// Writes the same keys LoginActivity leaves, so startApp() finds the user already logged
		// in.
		PreferencesUtils.putString(context, "user", JsonBuilder.getInstance().toJsonWithNull(user));
		PreferencesUtils.putString(context, "dlzh", phone);
		if (chooseHolder) {
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("dlzh", phone);
			req.put("yydm", "gz_gy_02");
			// The member whose hzgx is 0 is the holder; if several match, the last one written
			// wins.
			for (Object member : JSON.parseArray(post("user!findJtcy20151110", req)))
				if (((JSONObject) member).getIntValue("hzgx") == 0)
					PreferencesUtils.putString(context, "userinfo", ((JSONObject) member).toJSONString());
		}
		return user;
	}

	/**
	 * A mobile number no other test in this run uses (the stand-in keeps accounts across test classes):
	 * "13" and 9 digits, the first of them 0-7, so never one of the fixed 138.../139... numbers.
	 */
	protected static String phone() {
		// The modulo keeps the tail in 0..799999999, so the first of the nine digits is 0-7; for
		// example, a counter of 1700000000123 gives "13000000123".
		return "13" + String.format("%09d", phones.getAndIncrement() % 800000000L);
	}

	protected static String pref(String key) {
		// An absent key reads as "".
		return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Depth first, the TextView under root showing exactly text, or null. */
	protected static View find(View root, String text) {
		// The match is exact on the whole text and depth first, so the first match in child order
		// wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		// The instanceof test is in the loop condition, so a view that is not a group has no
		// children to visit.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the item of the latest sheet (widgets.ActionSheetDialog) showing text. */
	protected static void sheet(String item) {
		// The latest dialog of any kind is taken, not only action sheets.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertNotNull("no sheet shown", sheet);
		View view = find(sheet.getWindow().getDecorView(), item);
		assertNotNull(item, view);
		view.performClick();
		// Drains the looper so handlers that the click posted run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		// An id missing from the layout gives null here, and the click then fails with a
		// NullPointerException.
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The latest dialog's message, then presses its button (positive or negative). */
	protected static String answer(int which) {
		AlertDialog dialog = dialog();
		assertNotNull("no dialog shown", dialog);
		// The message is read before the button is pressed, because the press may dismiss the
		// dialog.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/**
	 * Button constants for answer().
	 */
	protected static final int YES = DialogInterface.BUTTON_POSITIVE;
	protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
