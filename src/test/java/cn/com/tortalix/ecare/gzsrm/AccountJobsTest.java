/*
 * Drives the account screens the way a user reaches them: home page, login, register, password
 * recovery, profile completion, password change, personal centre and the daily account check. Each
 * step is then checked against the shared preferences, dialogs, toasts and started activities it
 * leaves behind. The keys user, dlzh and userinfo hold the logged-in state, and a key built from
 * today's date and the phone marks the daily check. The tests rely on phone() giving a number not
 * yet registered on every call, so their accounts never collide.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.tortalix.ecare.gzsrm.activity.AccountActivity;
import cn.com.tortalix.ecare.gzsrm.activity.AccountManageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.Findpassword;
import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.LoginActivity;
import cn.com.tortalix.ecare.gzsrm.activity.ModifyinformationActivity;
import cn.com.tortalix.ecare.gzsrm.activity.ModifypswActivity;
import cn.com.tortalix.ecare.gzsrm.activity.PerfectUserActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.activity.RegisterActivity;
import cn.com.tortalix.ecare.gzsrm.activity.RegisterJtcyActivity;
import cn.com.tortalix.ecare.gzsrm.activity.TiecardActivity;
import cn.com.tortalix.ecare.gzsrm.activity.UserListActivity;
import cn.com.tortalix.ecare.gzsrm.common.MyTimeUtil;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserzb;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;

/** Account jobs as a user reaches them, against the stand-in server. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * A fixed ID number that the profile screen accepts; profileChecksNameIdCardAndAddress shows
	 * that changing only its last digit makes the screen reject it.
	 */
	private static final String ID = "520102199003071236";

	/** Clicks and returns the error the click left on field id. */
	private static String errorAfter(Activity activity, int button, int field) {
		click(activity, button);
		// field must be an EditText; null means the click left no error on it.
		CharSequence error = ((EditText) activity.findViewById(field)).getError();
		return error == null ? null : error.toString();
	}

	private static String today(String phone) {
		// Key of the daily-check flag: the date in MyTimeUtil's yyyy_MM_dd pattern, a dash, then
		// the phone. The tests expect "" there before the check runs and "true" after a login or
		// app start.
		return MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd, new Date()) + "-" + phone;
	}

	private static void put(String key, String value) {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), key, value);
	}

	private static void logOut() {
		// Blanks the three login keys rather than removing them; the tests treat "" in all three
		// as logged out.
		put("user", "");
		put("dlzh", "");
		put("userinfo", "");
	}

	/** The message of the latest plain dialog once it shows (a reply landed), then presses OK. */
	private static String shown() {
		waitFor(() -> dialog() != null && dialog().isShowing());
		return answer(YES);
	}

	private static String lastStarted() {
		// Only peeks, leaving the intent queued for a later getNextStartedActivity; returns null
		// when nothing was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Home page 家庭成员 while logged out → 是否立即登录? → Login. */
	private static LoginActivity loginFromHome() {
		HomePageActivity home = startApp();
		click(home, R.id.action_right_tv);
		// answer returns the dialog's message, which is checked before the YES answer leads on to
		// Login.
		assertEquals("是否立即登录?", answer(YES));
		return next(LoginActivity.class);
	}

	/** Home page 个人 tab → 账号管理. */
	private static AccountManageActivity accountManage() {
		HomePageActivity home = startApp();
		click(home, R.id.third_btn);
		click(home, R.id.fragment_third_zhgl);
		return next(AccountManageActivity.class);
	}

	/** A logged-in account whose profile also has an ID number. */
	private static YxtUserzb accountWithId(String phone, String name) {
		YxtUserzb user = account(phone, name, true);
		user.setSfzh(ID);
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("entity", user);
		// The profile is posted to user!perfectUser, and the server's returned user is stored
		// under "user", so screens that read the preference see the ID number.
		user = JSON.parseObject(post("user!perfectUser", req), YxtUserzb.class);
		put("user", JsonBuilder.getInstance().toJsonWithNull(user));
		return user;
	}

	@Test
	public void logsInFromTheHomePageAndSignsInToChat() {
		String phone = phone();
		account(phone, "张三", false);
		logOut();
		// The chat client starts disconnected, so the isConnected check below reflects this login
		// alone.
		EMChatManager.getInstance().logout();
		LoginActivity login = loginFromHome();
		type(login, R.id.username, phone);
		type(login, R.id.password, "secret1");
		click(login, R.id.login_button);
		// Waiting for a dialog covers both the login reply and the family-list reply; the
		// preference checks below need both to have landed.
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertTrue(pref("user").contains(phone));
		assertEquals(phone, pref("dlzh"));
		assertEquals("true", pref(today(phone)));
		// the chat stand-in is signed in as the account
		assertTrue(EMChatManager.getInstance().isConnected());
		// the family list put the holder in "userinfo"; no card yet → the card offer
		assertTrue(pref("userinfo").contains("张三"));
		assertEquals("该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", answer(YES));
		// Unlike the peek in lastStarted, getNextStartedActivity removes the intent from the
		// queue.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TiecardActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("userjtcy").contains("张三"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksItsFieldsAndTheServersAnswers() {
		String phone = phone();
		account(phone, "张三", false);
		logOut();
		LoginActivity login = loginFromHome();
		// The screen checks its fields in order and stops at the first failure, so each step here
		// fixes one field to expose the next error.
		assertEquals("手机号码不能为空！", errorAfter(login, R.id.login_button, R.id.username));
		type(login, R.id.username, "12345");
		assertEquals("请输入正确的手机号", errorAfter(login, R.id.login_button, R.id.username));
		type(login, R.id.username, phone);
		assertEquals("请输入密码", errorAfter(login, R.id.login_button, R.id.password));
		type(login, R.id.password, "wrong");
		click(login, R.id.login_button);
		// A wrong password gives only a toast, and nothing is stored under "user".
		waitFor(() -> "密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", pref("user"));
		// an unknown phone: the server's err, then the offer to register with what was typed
		String unknown = phone();
		type(login, R.id.username, unknown);
		type(login, R.id.password, "pw1234");
		click(login, R.id.login_button);
		waitFor(() -> "该手机号尚未注册！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("是否立即注册?", shown());
		RegisterActivity register = next(RegisterActivity.class);
		assertEquals(unknown, text(register, R.id.lxdh));
		assertEquals("pw1234", text(register, R.id.password));
		assertEquals("pw1234", text(register, R.id.repassword));
		// Login stays open beneath the register screen; a successful login finishes it instead.
		assertFalse(login.isFinishing());
	}

	@Test
	public void registersFromLoginWithAnSmsCodeAndOffersTheProfile() throws Exception {
		String phone = phone();
		LoginActivity login = loginFromHome();
		type(login, R.id.username, phone);
		type(login, R.id.password, "pw1234");
		click(login, R.id.action_right_tv);
		RegisterActivity register = next(RegisterActivity.class);
		assertEquals("注册", text(register, R.id.action_center_tv));
		// the code button asks the server and counts down
		click(register, R.id.messagebutton);
		assertEquals("验证码已发送，请注意查收！", shown());
		// smsCode reads the code the server issued for this phone.
		String code = server.smsCode(phone);
		assertEquals(6, code.length());
		assertFalse(register.findViewById(R.id.messagebutton).isEnabled());
		// A second after sending, the button label shows the countdown instead of its name.
		waitFor(() -> "59秒".equals(text(register, R.id.messagebutton)));
		// the last second of the countdown (not waited for in real time)
		Field count = RegisterActivity.class.getDeclaredField("count");
		count.setAccessible(true);
		count.setInt(register, 1);
		waitFor(() -> "发送".equals(text(register, R.id.messagebutton)));
		assertTrue(register.findViewById(R.id.messagebutton).isEnabled());

		type(register, R.id.checkmessage, code);
		click(register, R.id.savebutton);
		waitFor(() -> dialog() != null && dialog().isShowing());
		// Registering logs in at once: user and dlzh are set before the profile prompt is
		// answered.
		assertTrue(pref("user").contains(phone));
		assertEquals(phone, pref("dlzh"));
		assertEquals("立即完善注册信息?", answer(YES));
		assertTrue(register.isFinishing());
		PerfectUserActivity perfect = next(PerfectUserActivity.class);
		assertEquals(phone, text(perfect, R.id.lxdh));
	}

	@Test
	public void registerChecksItsFieldsTheAgreementAndTheCode() {
		LoginActivity login = loginFromHome();
		click(login, R.id.action_right_tv);
		RegisterActivity register = next(RegisterActivity.class);
		((CheckBox) register.findViewById(R.id.smcbx)).setChecked(false);
		// With the agreement unticked, save is disabled outright, so the field errors are checked
		// only after it is ticked again.
		assertFalse(register.findViewById(R.id.savebutton).isEnabled());
		((CheckBox) register.findViewById(R.id.smcbx)).setChecked(true);
		assertEquals("请输入手机号", errorAfter(register, R.id.savebutton, R.id.lxdh));
		assertEquals("请输入手机号", errorAfter(register, R.id.messagebutton, R.id.lxdh));
		type(register, R.id.lxdh, "1234567890");
		assertEquals("请输入正确的手机号", errorAfter(register, R.id.savebutton, R.id.lxdh));
		((EditText) register.findViewById(R.id.lxdh)).setError(null);
		// The error is cleared first so the assertion proves that the code button sets it, not a
		// leftover from save.
		assertEquals("请输入正确的手机号", errorAfter(register, R.id.messagebutton, R.id.lxdh));
		String phone = phone();
		type(register, R.id.lxdh, phone);
		assertEquals("请输入验证码", errorAfter(register, R.id.savebutton, R.id.checkmessage));
		// Any six digits pass the form; only the server judges the code, refusing it and storing
		// no login.
		type(register, R.id.checkmessage, "000000");
		assertEquals("请输入密码", errorAfter(register, R.id.savebutton, R.id.password));
		type(register, R.id.password, "pw1234");
		type(register, R.id.repassword, "pw9999");
		assertEquals("两次密码输入不一致", errorAfter(register, R.id.savebutton, R.id.repassword));
		type(register, R.id.repassword, "pw1234");
		click(register, R.id.savebutton);
		assertEquals("验证码错误！", shown());
		assertEquals("", pref("user"));
	}

	@Test
	public void theFamilyScreensCodeButtonsAskTheServer() {
		String phone = phone();
		account(phone, "冯一", true);
		HomePageActivity home = startApp();
		click(home, R.id.action_right_tv);
		UserListActivity users = next(UserListActivity.class);
		ListView list = (ListView) users.findViewById(R.id.user_list);
		// Retries, letting 50 ms pass each try, until the list has produced at least one row to
		// click into.
		waitFor(() -> {
			idleFor(50);
			return list.getChildCount() > 0;
		});
		// 新增家庭成员
		click(users, R.id.action_right_iv);
		RegisterJtcyActivity add = next(RegisterJtcyActivity.class);
		String other = phone();
		type(add, R.id.registeruserinfo_phone, other);
		click(add, R.id.registeruserinfo_send);
		assertEquals("验证码已发送，请注意查收！", shown());
		// Only that the server issued a code for the new member's phone is checked.
		assertTrue(server.smsCode(other) != null);
		// the row's card button
		list.getChildAt(0).findViewById(R.id.userlist_item_tieBtn).performClick();
		TiecardActivity tie = next(TiecardActivity.class);
		// Opening the card screen starts a hospital lookup whose answer shows as a dialog, and it
		// has to be dismissed before send is clicked.
		waitFor(() -> dialog() != null && dialog().isShowing());
		answer(YES); // the hospital lookup's answer
		click(tie, R.id.tiecard_send);
		assertEquals("验证码已发送，请注意查收！", shown());
		// the row's sheet → 修改成员信息
		list.performItemClick(list.getChildAt(0), 0, 0);
		sheet("修改成员信息");
		ModifyinformationActivity modify = next(ModifyinformationActivity.class);
		click(modify, R.id.modifyin_send);
		assertEquals("验证码已发送，请注意查收！", shown());
		// The button stays disabled while its countdown runs.
		assertFalse(modify.findViewById(R.id.modifyin_send).isEnabled());
	}

	@Test
	public void findsAPasswordFromLoginAndLogsInWithIt() {
		String phone = phone();
		account(phone, "王五", false);
		logOut();
		LoginActivity login = loginFromHome();
		click(login, R.id.findpw);
		Findpassword find = next(Findpassword.class);
		assertEquals("找回密码", text(find, R.id.action_center_tv));
		type(find, R.id.phoneno, phone);
		click(find, R.id.messagebutton);
		assertEquals("验证码已发送，请注意查收！", shown());
		assertTrue(text(find, R.id.messagebutton).endsWith("秒"));
		assertFalse(find.findViewById(R.id.messagebutton).isEnabled());
		type(find, R.id.checkmessage, server.smsCode(phone));
		click(find, R.id.save_button);
		String told = shown();
		// The message starts with seven characters, 密码已重置为：, followed by the six-character
		// password that substring(7, 13) takes.
		assertTrue(told, told.startsWith("密码已重置为："));
		assertTrue(find.isFinishing());
		// the password told works at Login
		type(login, R.id.username, phone);
		type(login, R.id.password, told.substring(7, 13));
		click(login, R.id.login_button);
		waitFor(() -> pref("user").contains(phone));
	}

	@Test
	public void findpasswordChecksPhoneCodeAndAccount() {
		LoginActivity login = loginFromHome();
		click(login, R.id.findpw);
		Findpassword find = next(Findpassword.class);
		assertEquals("请输入手机号", errorAfter(find, R.id.save_button, R.id.phoneno));
		type(find, R.id.phoneno, "2345");
		assertEquals("请输入正确的手机号", errorAfter(find, R.id.save_button, R.id.phoneno));
		String phone = phone();
		type(find, R.id.phoneno, phone);
		assertEquals("请输入验证码", errorAfter(find, R.id.save_button, R.id.checkmessage));
		type(find, R.id.checkmessage, "123456");
		click(find, R.id.save_button);
		// For an unregistered phone, the account check comes before the code is judged.
		assertEquals("该手机号尚未注册！", shown());
		// Creating the account between two clicks shows that each save asks the server again; the
		// same code is now refused as wrong.
		account(phone, null, false);
		logOut();
		click(find, R.id.save_button);
		assertEquals("验证码错误！", shown());
		assertFalse(find.isFinishing());
	}

	@Test
	public void completesTheProfileTheLoginOfANamelessAccountLeadsTo() {
		String phone = phone();
		account(phone, null, false);
		logOut();
		LoginActivity login = loginFromHome();
		type(login, R.id.username, phone);
		type(login, R.id.password, "secret1");
		click(login, R.id.login_button);
		// An account without a name leads to the profile prompt instead of the card offer.
		assertEquals("是否立即完善?", shown());
		assertTrue(login.isFinishing());
		PerfectUserActivity perfect = next(PerfectUserActivity.class);
		assertEquals(phone, text(perfect, R.id.lxdh));
		assertEquals("完善信息", text(perfect, R.id.action_center_tv));
		type(perfect, R.id.name, "赵六");
		click(perfect, R.id.girl);
		type(perfect, R.id.sfzh, ID);
		type(perfect, R.id.lxdz, "贵阳市云岩区");
		click(perfect, R.id.savebutton);
		// one request, then the member list (the holder chosen), then home, once
		int[] homes = {0};
		waitFor(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				homes[0] += HomePageActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
			return homes[0] > 0;
		});
		// After 500 ms more, no further start may be queued, so a second home launch would fail
		// the count below.
		runFor(500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, homes[0]);
		assertEquals("赵六", JSON.parseObject(pref("userinfo")).getString("name"));
		assertTrue(perfect.isFinishing());
		YxtUserzb user = JSON.parseObject(pref("user"), YxtUserzb.class);
		// Tapping girl stores xb as 2, with 女 as its display text.
		assertEquals(2, (int) user.getXb());
		assertEquals("女", user.getXbDis());
		assertEquals(ID, user.getSfzh());
		assertEquals("贵阳市云岩区", user.getLxdz());
		assertEquals(phone, pref("dlzh"));
	}

	@Test
	public void profileChecksNameIdCardAndAddress() {
		account(phone(), null, false);
		HomePageActivity home = startApp();
		click(home, R.id.action_right_tv);
		answer(YES);
		PerfectUserActivity perfect = next(PerfectUserActivity.class);
		assertEquals("请输入姓名", errorAfter(perfect, R.id.savebutton, R.id.name));
		type(perfect, R.id.name, "赵六");
		type(perfect, R.id.sfzh, "520102199003071235");
		assertEquals("请输入正确的身份证", errorAfter(perfect, R.id.savebutton, R.id.sfzh));
		// without the ID box the number is not asked for
		((CheckBox) perfect.findViewById(R.id.cbxsfzh)).setChecked(false);
		// A 500-character address: new char[500] is all '\0', and every one becomes 路.
		type(perfect, R.id.lxdz, new String(new char[500]).replace('\0', '路'));
		assertEquals("超出最大长度", errorAfter(perfect, R.id.savebutton, R.id.lxdz));
		assertFalse(perfect.isFinishing());
	}

	@Test
	public void changesThePasswordFromThePersonalTabAndLogsInWithIt() {
		String phone = phone();
		account(phone, "孙七", true);
		AccountManageActivity manage = accountManage();
		assertEquals("账号管理", text(manage, R.id.action_center_tv));
		click(manage, R.id.xgmm);
		ModifypswActivity modify = next(ModifypswActivity.class);
		type(modify, R.id.oldPsw, "secret1");
		type(modify, R.id.newPsw, "secret2");
		type(modify, R.id.newPsws, "secret2");
		// The right action-bar item submits the change.
		click(modify, R.id.action_right_tv);
		assertEquals("密码修改成功!", shown());
		assertTrue(modify.isFinishing());
		// logout from 账号管理, then the new password at Login
		click(manage, R.id.login_button);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.username, phone);
		type(login, R.id.password, "secret2");
		click(login, R.id.login_button);
		waitFor(() -> pref("user").contains(phone));
	}

	@Test
	public void modifypswChecksItsFieldsAndTheOldPassword() {
		account(phone(), "孙七", true);
		click(accountManage(), R.id.xgmm);
		ModifypswActivity modify = next(ModifypswActivity.class);
		assertEquals("请输入原密码", errorAfter(modify, R.id.action_right_tv, R.id.oldPsw));
		// The old password is judged only by the server, so "nope" passes the form and fails after
		// save.
		type(modify, R.id.oldPsw, "nope");
		assertEquals("请输入新密码", errorAfter(modify, R.id.action_right_tv, R.id.newPsw));
		type(modify, R.id.newPsw, "secret2");
		type(modify, R.id.newPsws, "secret3");
		assertEquals("两次密码输入不一致", errorAfter(modify, R.id.action_right_tv, R.id.newPsws));
		type(modify, R.id.newPsws, "secret2");
		click(modify, R.id.action_right_tv);
		assertEquals("原密码错误！", shown());
		assertFalse(modify.isFinishing());
	}

	@Test
	public void showsThePersonalCentreAndLogsOutFromIt() {
		String phone = phone();
		accountWithId(phone, "周八");
		AccountManageActivity manage = accountManage();
		click(manage, R.id.grxx);
		AccountActivity account = next(AccountActivity.class);
		assertEquals("个人中心", text(account, R.id.action_center_tv));
		assertEquals("周八", text(account, R.id.name));
		assertEquals(ID, text(account, R.id.sfzh));
		assertEquals(phone, text(account, R.id.sjh));
		click(account, R.id.password);
		assertEquals(ModifypswActivity.class.getName(), lastStarted());
		// Takes the password screen's intent off the queue, so the later lastStarted sees only the
		// start that logout makes.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Signs the chat client in so the check below shows that logout disconnects it.
		EMChatManager.getInstance().login(phone, "<em-password>", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		click(account, R.id.login_button);
		assertEquals("", pref("user"));
		assertEquals("", pref("dlzh"));
		assertEquals("", pref("userinfo"));
		assertFalse(EMChatManager.getInstance().isConnected());
		assertTrue(account.isFinishing());
		assertEquals(LoginActivity.class.getName(), lastStarted());
	}

	@Test
	public void dailyCheckRefreshesTheUserOnceADay() {
		String phone = phone();
		account(phone, "吴九", true);
		// No flag before the app starts; starting it runs the check, which sets the flag and
		// refreshes the stored user.
		assertEquals("", pref(today(phone)));
		startApp();
		waitFor(() -> "true".equals(pref(today(phone))));
		assertTrue(pref("user").contains("吴九"));
	}

	@Test
	public void dailyCheckLogsOutARefusedAccount() {
		String phone = phone();
		account(phone, "郑十", true);
		// Once the server refuses the account, the daily check toasts and clears the three login
		// keys and the chat session.
		server.setAccountEnabled(phone, false);
		startApp();
		waitFor(() -> "该账号已停用！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", pref("user"));
		assertEquals("", pref("dlzh"));
		assertEquals("", pref("userinfo"));
		assertFalse(EMChatManager.getInstance().isConnected());
	}
}
