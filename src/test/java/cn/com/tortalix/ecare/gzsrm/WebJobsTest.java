/*
 * Drives the app under Robolectric to check the home page's service tiles, hospital tab and
 * banner, and the WebActivity container that opens their pages. Helpers build an account bound
 * through post() calls, then start the app and tap a tile. load() stands in for the WebView
 * engine: it fetches the last URL and fires the client callbacks in the order a real load would,
 * because the shadow only records loadUrl calls. js() calls the page bridge by reflection. A
 * content provider is registered under MediaStore.AUTHORITY before every test, and the photo tests
 * set its static picture before returning an album result.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.tortalix.ecare.gzsrm.activity.CropImageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.ImagePagerActivity;
import cn.com.tortalix.ecare.gzsrm.activity.LoginActivity;
import cn.com.tortalix.ecare.gzsrm.activity.PerfectUserActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.activity.TiecardActivity;
import cn.com.tortalix.ecare.gzsrm.activity.UserListActivity;
import cn.com.tortalix.ecare.gzsrm.activity.WebActivity;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;

/**
 * The home page's services (the 住院 tab, the banner) and the web container.
 */
public class WebJobsTest extends AppTestBase {
	/**
	 * TILES and PAGES are parallel arrays of nine entries each: TILES[i] on the home page must
	 * open page PAGES[i]. For example, index 2, fragment_first_pd, opens mzhzxx.html. Reordering
	 * one array without the other breaks tilesOpenTheirPagesForTheChosenMember.
	 */
	private static final int[] TILES = { R.id.fragment_first_zjyy, R.id.fragment_first_gzjh, R.id.fragment_first_pd,
			R.id.fragment_first_ghxx, R.id.fragment_first_gpth, R.id.fragment_first_fycx, R.id.fragment_first_jcbg,
			R.id.fragment_first_yyxx, R.id.fragment_first_jf };
	private static final String[] PAGES = { "yygh", "gzjh", "mzhzxx", "yghxx", "gpth", "fycx", "report", "yyyxx",
			"cfcx" };

	/**
	 * The device's media store: every picture it is asked for is the one in the album, and a file the camera
	 * is to write stays as it is named (the system scans it into the store when the app targets API 23).
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself. A test sets it before
		 * the album result arrives, and query() reads it on every call.
		 */
		static File picture;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, selection and order, and returns one row holding the picture's path.
		 * The caller must ask for exactly one column, because MatrixCursor rejects a row whose
		 * length differs from the projection.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picture.getAbsolutePath() });
			return cursor;
		}

		/**
		 * Maps the given path to a file uri under EXTRA_STREAM unchanged, so a camera output file
		 * keeps the name it was given.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Every uri is reported as PNG, which matches what photo() writes.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are accepted and dropped, so the store only ever answers with the one picture.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void deviceWithStorageAndMedia() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** A logged-in account whose household head is chosen and bound to a HIS patient (as TiecardActivity leaves it). */
	private static void boundAccount() {
		String phone = phone();
		account(phone, "赵六", true);
		// user!saveMessage is posted with the phone as sjh first; the bind request below then
		// carries server.smsCode(phone) as its message.
		post("user!saveMessage", Collections.singletonMap("sjh", phone));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("dlzh", phone);
		// The bind targets the member currently stored in userinfo, taken by its id.
		entity.put("jtcyid", JSON.parseObject(pref("userinfo")).getLong("id"));
		entity.put("yydm", "gz_gy_02");
		entity.put("patid", "100003");
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("entity", entity);
		req.put("message", server.smsCode(phone));
		req.put("lxdh", phone);
		// The reply is a JSON array whose first element is the bound member. Storing it as
		// userinfo means every page opened afterwards carries that bound record in its ?userinfo=
		// query.
		JSONObject member = JSON.parseArray(post("user!tieCard20160601", req)).getJSONObject(0);
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userinfo", member.toJSONString());
	}

	/** From the app's start with a bound member, the page of a 首页 tile. */
	private static WebActivity openPage(int tile) {
		// The account must be bound before the app starts, or the tile's gate shows a prompt
		// instead of starting WebActivity.
		boundAccount();
		HomePageActivity home = startApp();
		click(home, tile);
		return next(WebActivity.class);
	}

	private static String loaded(WebActivity web) {
		// The last URL given to loadUrl, including javascript: URLs the activity pushes into the
		// page. The photo, image and gated-link tests read those.
		return shadowOf(web.getmLJWebView()).getLastLoadedUrl();
	}

	private static String page(String name) {
		// For example, page("gzjh") gives URLUtils.MAIN + "yxt/gzjh.html".
		return URLUtils.MAIN + "yxt/" + name + ".html";
	}

	/** What the WebView engine does with the last URL it was given: fetches the page and reports its load. */
	private static void load(WebActivity web) throws Exception {
		WebView view = web.getmLJWebView();
		ShadowWebView shadow = shadowOf(view);
		String url = shadow.getLastLoadedUrl();
		// The query is stripped before fetching because the URL carries ?userinfo=...; the page is
		// read over a real connection, so MAIN must be reachable from the test JVM.
		String html = new String(new URL(url.split("\\?")[0]).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Each load adds a history entry, so after two loads the shadow has a page to go back to,
		// as the back test needs.
		shadow.pushEntryToHistory(url);
		shadow.getWebViewClient().onPageStarted(view, url, null);
		// (?s) lets .* cross line breaks. For example, "<head><title>yygh</title>" yields "yygh",
		// the title the first web test expects. If there is no title tag, the whole HTML is passed
		// on unchanged.
		shadow.getWebChromeClient().onReceivedTitle(view, html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
		shadow.getWebChromeClient().onProgressChanged(view, 100);
		shadow.getWebViewClient().onPageFinished(view, url);
		// Runs the main-looper tasks the callbacks posted before the caller asserts.
		idleFor(0);
	}

	/** Calls the page bridge (window.js) as a page script would. */
	private static void js(WebActivity web, String method, Object... args) throws Exception {
		// Looked up by the name the activity registered it under. Every declared method with the
		// requested name is invoked with the same arguments, so an overload whose parameters
		// differ would make invoke throw.
		Object js = shadowOf(web.getmLJWebView()).getJavascriptInterface("js");
		for (Method m : js.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(js, args);
			}
		}
		idleFor(0);
	}

	/**
	 * The assertion message is the text, so a missing label names itself in the failure.
	 */
	private static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull(text, view);
		view.performClick();
		idleFor(0);
	}

	/** The class of the activity started last, or null. */
	private static String started() {
		// getNextStartedActivity removes the intent it returns, so successive calls walk the queue
		// of starts. A final null proves nothing extra was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** A picture as a camera leaves it. */
	private static File photo(File file) throws Exception {
		// A 640 by 480 PNG, giving the crop screen and the upload real pixels to work on.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The crop screen the page started, confirmed; returns its result to the page. */
	private static void crop(WebActivity web) {
		// Robolectric does not deliver results on its own. This takes the crop request the page
		// queued, builds CropImageActivity from it, taps 确定, and hands the crop's code and intent
		// back to WebActivity as the system would.
		Intent request = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
		tap(crop.getWindow().getDecorView(), "确定");
		shadowOf(web).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	// ---- services, 住院, banner ----

	@Test
	public void tilesOpenTheirPagesForTheChosenMember() {
		boundAccount();
		HomePageActivity home = startApp();
		// Each click from the same home activity starts a new WebActivity, which next() returns.
		// The expected URL is the page plus the URI-encoded userinfo preference.
		for (int i = 0; i < TILES.length; i++) {
			click(home, TILES[i]);
			assertEquals(page(PAGES[i]) + "?userinfo=" + Uri.encode(pref("userinfo")), loaded(next(WebActivity.class)));
		}
	}

	@Test
	public void hospitalTabOpensTheInpatientPage() {
		boundAccount();
		HomePageActivity home = startApp();
		// The inpatient tile lives on the second tab, so the tab is switched first.
		click(home, R.id.second_btn);
		click(home, R.id.fragment_second_zyxx);
		assertEquals(page("zybrxx") + "?userinfo=" + Uri.encode(pref("userinfo")), loaded(next(WebActivity.class)));
	}

	@Test
	public void gateRefusesUntilLoggedInNamedMemberChosenAndBound() {
		// Each step moves the account one stage further (logged in, named, member chosen, bound),
		// clicks a different tile, answers the prompt with YES and checks which screen starts.
		HomePageActivity home = startApp();
		click(home, R.id.fragment_first_zjyy);
		assertEquals("是否立即登录?", answer(YES));
		assertEquals(LoginActivity.class.getName(), started());

		account(phone(), null, false);
		click(home, R.id.fragment_first_gzjh);
		assertEquals("是否立即完善?", answer(YES));
		assertEquals(PerfectUserActivity.class.getName(), started());

		account(phone(), "赵六", false);
		click(home, R.id.fragment_first_pd);
		assertEquals("请选择家庭成员!", answer(YES));
		assertEquals(UserListActivity.class.getName(), started());

		account(phone(), "赵六", true);
		click(home, R.id.fragment_first_ghxx);
		assertEquals("该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", answer(YES));
		Intent tiecard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TiecardActivity.class.getName(), tiecard.getComponent().getClassName());
		// The bind prompt hands the chosen member to TiecardActivity as userjtcy; the ids must
		// match.
		assertEquals(JSON.parseObject(pref("userinfo")).getLong("id"),
				JSON.parseObject(tiecard.getStringExtra("userjtcy")).getLong("id"));
		assertNull(started());
	}

	@Test
	public void bannerShowsTheHospitalsImages() {
		HomePageActivity home = startApp();
		Gallery gallery = (Gallery) home.findViewById(R.id.adgallery);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ovalLayout1);
		// The first dot turning focused shows the banner has loaded. Each of the three images then
		// has to arrive decoded, 320 pixels wide.
		waitFor(() -> shadowOf(((ImageView) dots.getChildAt(0)).getDrawable())
				.getCreatedFromResId() == R.drawable.dot_focused);
		assertEquals(3, gallery.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			final int index = i;
			waitFor(() -> {
				Drawable d = ((ImageView) gallery.getAdapter().getView(index, null, gallery)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 320;
			});
		}
	}

	// ---- the web container ----

	@Test
	public void webPageTitleLinksRefreshRetryBackAndClose() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_zjyy);
		WebView view = web.getmLJWebView();
		WebViewClient client = shadowOf(view).getWebViewClient();
		load(web);
		assertEquals("yygh", text(web, R.id.webmain_title));
		// On the first page 关闭 is hidden.
		assertEquals(View.GONE, web.findViewById(R.id.webmain_close).getVisibility());

		// a link to another page: the WebView follows it, and 关闭 appears
		assertFalse(client.shouldOverrideUrlLoading(view, page("gzjh")));
		view.loadUrl(page("gzjh"));
		load(web);
		assertEquals("gzjh", text(web, R.id.webmain_title));
		assertEquals(View.VISIBLE, web.findViewById(R.id.webmain_close).getVisibility());

		click(web, R.id.webmain_refresh);
		assertEquals(1, shadowOf(view).getReloadInvocations());

		// a page that fails to load: the error frame, whose retry loads it again
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page("fycx"));
		idleFor(0);
		assertEquals(View.VISIBLE, web.findViewById(R.id.mErrorFrame).getVisibility());
		assertEquals("服务连接失败", text(web, R.id.online_error_btn_retry));
		click(web, R.id.mBtnRetry);
		assertEquals(page("fycx"), loaded(web));
		load(web);
		assertEquals(View.GONE, web.findViewById(R.id.mErrorFrame).getVisibility());

		// a page whose certificate fails is not loaded
		boolean[] cancelled = { false };
		// Only cancel is overridden; the flag proves the client refused the certificate instead of
		// proceeding.
		client.onReceivedSslError(view, new SslErrorHandler() {
			public void cancel() {
				cancelled[0] = true;
			}
		}, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, page("gpth")));
		assertTrue(cancelled[0]);

		// a tel: link goes to the system
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:085112345678"));
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:085112345678"), dial.getData());

		click(web, R.id.webmain_close);
		assertTrue(web.isFinishing());
	}

	@Test
	public void webBackGoesThroughHistoryThenCloses() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_pd);
		WebView view = web.getmLJWebView();
		load(web);
		view.loadUrl(page("report"));
		load(web);
		// The arrow calls goBack while history has an earlier page, and the activity stays. The
		// text label beside it finishes the activity instead.
		click(web, R.id.webmain_back);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		click(web, R.id.webmain_back_text);
		assertTrue(web.isFinishing());
	}

	// ---- page photos ----

	@Test
	public void pagePhotoFromTheAlbumIsCroppedUploadedAndHandedBack() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_ghxx);
		load(web);
		js(web, "selectPic");
		// The page's selectPic opens a sheet; its album option starts ACTION_PICK for a result.
		sheet("从相册选取");
		Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the album's answer: one picture, found through the media store
		MediaStoreStandIn.picture = photo(new File(web.getCacheDir(), "album.png"));
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		crop(web);

		String prefix = "javascript:callBackImgPath('https://ecare.oss-cn-hangzhou.aliyuncs.com/images/";
		waitFor(() -> loaded(web).startsWith(prefix));
		// The name sits between the prefix and the closing "')" (two characters). For example,
		// "...images/a.png')" yields "a.png".
		String name = loaded(web).substring(prefix.length(), loaded(web).length() - 2);
		File stored = new File(web.getFilesDir(), "oss/ecare/images/" + name);
		// A non-empty file under oss/ecare/images proves the cropped bytes were uploaded.
		assertTrue(stored.length() > 0);
	}

	@Test
	public void pagePhotoRefusedWithoutStorageCancelledOrFailedUpload() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_fycx);
		load(web);
		// Drains for-result starts left from setup, so later reads see only this test's starts.
		while (shadowOf(web).getNextStartedActivityForResult() != null)
			; // the starts that led here
		Context app = RuntimeEnvironment.getApplication();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		js(web, "selectPic");
		sheet("自拍头像");
		// With storage removed, the camera option only shows a toast and starts nothing.
		assertEquals(app.getString(R.string.sd_card_does_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getNextStartedActivityForResult());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// the camera closed without a picture; the album closed without one
		js(web, "selectPic");
		sheet("自拍头像");
		Intent shot = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		shadowOf(web).receiveResult(shot, Activity.RESULT_CANCELED, null);
		js(web, "selectPic");
		sheet("从相册选取");
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Neither the cancelled camera nor the album result without data queued a crop start.
		assertNull(shadowOf(web).getNextStartedActivityForResult());
		// the album's picture from a provider that gives no file: the crop screen gets no path
		js(web, "selectPic");
		sheet("从相册选取");
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://docs.example/pictures/1")));
		// The crop screen is still started, but its PATH extra is null.
		assertNull(shadowOf(web).getNextStartedActivityForResult().intent.getStringExtra("PATH"));

		// a picture taken, but the upload fails (nowhere to store it)
		js(web, "selectPic");
		sheet("自拍头像");
		shot = shadowOf(web).getNextStartedActivityForResult().intent;
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the picture at the camera's EXTRA_OUTPUT path, as a camera would.
		photo(new File(out.getPath()));
		File images = new File(web.getFilesDir(), "oss/ecare/images");
		images.getParentFile().mkdirs();
		// createNewFile succeeds only when nothing exists there. A plain file where the images
		// directory belongs makes storing the upload beneath it fail.
		assertTrue(images.createNewFile());
		shadowOf(web).receiveResult(shot, Activity.RESULT_OK, null);
		crop(web);
		waitFor(() -> "图片上传失败!".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the page is never handed a picture path.
		assertFalse(loaded(web).startsWith("javascript:callBackImgPath"));
	}

	// ---- page images, closing, reloading ----

	@Test
	public void pageImageOpensFullScreen() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_jcbg);
		load(web);
		// After the page finishes, the last URL loaded is script that routes image taps to the
		// bridge's openImage.
		assertTrue(loaded(web).contains("window.js.openImage(this.src)"));
		String src = URLUtils.MAIN + "images/banner1.png";
		js(web, "openImage", src);
		ImagePagerActivity pager = next(ImagePagerActivity.class);
		assertArrayEquals(new String[] { src }, pager.getIntent().getStringArrayExtra("image_urls"));
		// The pager is the first child of the activity's content view; its first page must show
		// the image decoded at 320 pixels wide.
		ViewPager views = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> views.getChildCount() > 0 && ((ImageView) views.getChildAt(0)).getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) views.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
	}

	@Test
	public void pageClosesItself() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_yyxx);
		load(web);
		js(web, "closeWebView");
		assertTrue(web.isFinishing());
		// closed, it leaves the app running
		((Instrumentation) ReflectionHelpers.getField(web, "mInstrumentation")).callActivityOnDestroy(web);
		assertNull(WebActivity.instance);
	}

	@Test
	public void choosingABoundMemberReloadsTheOpenPageForThem() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_yyxx);
		// The page without its query, for comparing against the reloaded URL.
		String page = loaded(web).split("\\?")[0];
		UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
		ListView members = (ListView) list.findViewById(R.id.user_list);
		waitFor(() -> members.getAdapter().getCount() > 0);
		// Picking the first member and confirming with 选定当前成员 finishes the list and reloads the
		// open page.
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		idleFor(0);
		sheet("选定当前成员");
		assertTrue(list.isFinishing());
		// the page's one userinfo is the chosen member's record, encoded
		assertEquals(page + "?userinfo=" + Uri.encode(pref("userinfo")), loaded(web));
	}

	// ---- gated links ----

	@Test
	public void gatedLinkRunsItsScriptForABoundMember() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_jf);
		load(web);
		WebView view = web.getmLJWebView();
		// The text after ? is run in the page as a javascript: URL, and true means the WebView
		// does not follow the link.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page("cfcx") + "?appointButton()"));
		assertEquals("javascript:appointButton()", loaded(web));
	}

	@Test
	public void gatedLinkRefusedForUnboundNoMemberNoNameOrLoggedOut() throws Exception {
		WebActivity web = openPage(R.id.fragment_first_gpth);
		load(web);
		WebView view = web.getmLJWebView();
		WebViewClient client = shadowOf(view).getWebViewClient();
		String link = page("gpth") + "?appointButton()";
		Context app = RuntimeEnvironment.getApplication();
		JSONObject member = JSON.parseObject(pref("userinfo"));
		JSONObject user = JSON.parseObject(pref("user"));

		// Each step spoils one more piece of state and keeps the earlier ones. With the member
		// unbound, unset and the name gone, the prompt is 完善, so the gate checks login, then name,
		// then member, then binding, and reports the first that fails.
		member.put("sfbk", "0"); // another member, not bound, chosen in the member list
		PreferencesUtils.putString(app, "userinfo", member.toJSONString());
		assertTrue(client.shouldOverrideUrlLoading(view, link));
		assertEquals("该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", answer(YES));
		assertEquals(TiecardActivity.class.getName(), started());

		PreferencesUtils.putString(app, "userinfo", "");
		assertTrue(client.shouldOverrideUrlLoading(view, link));
		assertEquals("请选择家庭成员!", answer(YES));
		assertEquals(UserListActivity.class.getName(), started());

		user.remove("name");
		PreferencesUtils.putString(app, "user", user.toJSONString());
		assertTrue(client.shouldOverrideUrlLoading(view, link));
		assertEquals("是否立即完善?", answer(YES));
		assertEquals(PerfectUserActivity.class.getName(), started());

		PreferencesUtils.putString(app, "user", "");
		assertTrue(client.shouldOverrideUrlLoading(view, link));
		assertEquals("是否立即登录?", answer(YES));
		assertEquals(LoginActivity.class.getName(), started());
		// None of the refused links ran the page's script.
		assertFalse(loaded(web).startsWith("javascript:appointButton"));
	}
}
