/*
 * Drives the family-member list end to end against the shared HospitalServer. Each test registers
 * a fresh account on the server, may add and bind members there, starts the app, and opens the
 * list from the home page. The row, sheet and dialog helpers read views built by the list's
 * adapter and press sheet items and dialog buttons as a user would. withCode and code() fetch the
 * SMS code the server generated, so both server set-up and form submits pass the code check. The
 * tests cover listing, choosing, adding, editing and deleting members, viewing e-cards, binding
 * cards, self-service cards, and each form's field checks.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.BookbuildingActivity;
import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.ModifyinformationActivity;
import cn.com.tortalix.ecare.gzsrm.activity.PersonInfoActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.activity.RegisterJtcyActivity;
import cn.com.tortalix.ecare.gzsrm.activity.TiecardActivity;
import cn.com.tortalix.ecare.gzsrm.activity.UserListActivity;

/** Family members and medical cards, from the home page's 家庭成员 button. */
public class FamilyJobsTest extends AppTestBase {
	/**
	 * An 18-digit number that the ID validator accepts.
	 */
	private static final String ZHANG_ID = "520102198001011235";
	/**
	 * Five hundred copies of one character, made by replacing the NULs of a fresh array; used to
	 * trip the forms' maximum-length checks.
	 */
	private static final String LONG = new String(new char[500]).replace('\0', '路');
	/**
	 * The dialog text shown when the chosen member has no card bound.
	 */
	private static final String OFFER = "该家庭成员未绑定医疗卡，是否立即绑定医疗卡(只查看住院信息无需绑定医疗卡)?";

	/** Set-up through the server: a code sent to lxdh goes with the request as "message". */
	private static String withCode(String action, String lxdh, Map<String, Object> req) {
		// The code must be requested before it can be read from the server.
		post("user!saveMessage", map("sjh", lxdh));
		req.put("message", server.smsCode(lxdh));
		return post(action, req);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Arguments are key, value pairs; an odd count fails with an
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Adds a member to the account (set-up); returns its id. */
	private static String member(String dlzh, String name, String certno, String lxdh) {
		// The reply's "msg" is the saved member as JSON; only its id is returned.
		return JSON.parseObject(withCode("user!saveJtcy", lxdh, map("entity",
				map("dlzh", dlzh, "name", name, "certno", certno, "lxdh", lxdh, "xb", 1, "xbDis", "男")))).getString("id");
	}

	/** Binds HIS patient 100001 (张三's 就诊卡) to the member (set-up). */
	private static void bind(String dlzh, String id, String lxdh) {
		// The same number is both the request's lxdh and the phone the code goes to.
		withCode("user!tieCard20160601", lxdh, map("lxdh", lxdh, "entity",
				map("dlzh", dlzh, "jtcyid", id, "yydm", "gz_gy_02", "patid", "100001")));
	}

	/** Home page 家庭成员 → the member list, once it has loaded. */
	private static UserListActivity list(HomePageActivity home) {
		// The home page's right-hand action text is the entry to the list.
		click(home, R.id.action_right_tv);
		UserListActivity list = next(UserListActivity.class);
		// The list fills from a network reply, so the wait lasts until the adapter has rows.
		waitFor(() -> rows(list) > 0);
		return list;
	}

	private static ListView listView(UserListActivity list) {
		return (ListView) list.findViewById(R.id.user_list);
	}

	private static int rows(UserListActivity list) {
		return listView(list).getAdapter().getCount();
	}

	private static View rowView(UserListActivity list, int position) {
		// Builds a fresh row from the adapter, with no view to recycle, rather than reading the
		// one on screen; clicks on it reach the adapter's listeners.
		return listView(list).getAdapter().getView(position, null, listView(list));
	}

	/** The visible texts of a row, joined by '|'. */
	private static String row(UserListActivity list, int position) {
		StringBuilder sb = new StringBuilder();
		texts(rowView(list, position), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Visibility is checked only on the TextView itself, so a visible text inside a hidden
		// group is still included.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Taps a row, then the item of the 选定操作 sheet it opens. */
	private static void sheet(UserListActivity list, int position, String item) {
		ListView lv = listView(list);
		// The position also serves as the item id.
		lv.performItemClick(rowView(list, position), position, position);
		// Lets the tap's handler run so the sheet is showing before an item is searched for.
		idle();
		sheet(item);
	}

	/** The activity comes back to the front (its onResume runs again). */
	private static void resume(Activity activity) {
		((android.app.Instrumentation) ReflectionHelpers.getField(activity, "mInstrumentation")).callActivityOnResume(activity);
		// onResume is where the screens reload, so the tests call this after returning from a
		// child screen.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String error(Activity a, int id) {
		// Null when the field shows no error.
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Presses the code button and, once the app says it was sent, types the code the server sent to phone. */
	private static void code(Activity a, int button, int field, String phone) {
		click(a, button);
		// Waits for the app's confirmation first; typing earlier could race the code the server
		// has not yet made.
		waitDialog("验证码已发送，请注意查收！");
		type(a, field, server.smsCode(phone));
	}

	/** Waits for a plain dialog whose message is text, then presses its 确定. */
	private static void waitDialog(String text) {
		// The latest dialog is fetched on every pass, since a new dialog may replace the one seen
		// before.
		waitFor(() -> dialog() != null && dialog().isShowing() && text.equals(shadowOf(dialog()).getMessage().toString()));
		answer(YES);
	}

	@Test
	public void listShowsMembersAndCards() {
		String phone = phone();
		account(phone, "赵六", false);
		String other = phone();
		bind(phone, member(phone, "张三", ZHANG_ID, other), other);
		UserListActivity list = list(startApp());
		assertEquals(2, rows(list));
		String holder = row(list, 0), bound = row(list, 1);
		// The holder row carries the holder mark and an empty ID, because account() sets none.
		assertTrue(holder, holder.startsWith("姓名:赵六-户主|手机号:" + phone + "|身份证:|"));
		// The holder has no card, so no bind text appears on the row.
		assertTrue(holder, !holder.contains("绑定"));
		assertTrue(bound, bound.contains("姓名:张三|手机号:" + other + "|身份证:" + ZHANG_ID));
		// The bound member's row shows the card numbers of HIS patient 100001 and the bind text.
		assertTrue(bound, bound.contains("实体卡号:JZK100001|电子卡号:DZ100001|") && bound.contains("绑定|"));
	}

	@Test
	public void chooseTheActiveMember() {
		account(phone(), "赵六", false);
		HomePageActivity home = startApp();
		UserListActivity list = list(home);
		sheet(list, 0, "选定当前成员");
		// unbound: the binding offer; 确定 opens the binding screen for the member
		assertEquals(OFFER, answer(YES));
		// The binding screen is only asked for here and never started with next(), so the list
		// stays open.
		Intent tie = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TiecardActivity.class.getName(), tie.getComponent().getClassName());
		assertEquals("赵六", JSON.parseObject(tie.getStringExtra("userjtcy")).getString("name"));
		assertTrue(!list.isFinishing());
		// 取消 still chooses the member
		sheet(list, 0, "选定当前成员");
		// 取消 ends the offer, yet the member is still chosen and the list closes.
		assertEquals(OFFER, answer(NO));
		assertTrue(list.isFinishing());
		assertEquals("赵六", JSON.parseObject(pref("userinfo")).getString("name"));
		// The home page's label is refreshed in its onResume.
		resume(home);
		assertEquals("家庭成员\n赵六", text(home, R.id.action_right_tv));
	}

	@Test
	public void addAMember() {
		String phone = phone(), other = phone();
		account(phone, "赵六", false);
		UserListActivity list = list(startApp());
		click(list, R.id.action_right_iv);
		RegisterJtcyActivity add = next(RegisterJtcyActivity.class);
		type(add, R.id.registeruserinfo_name, "李四");
		// The ID box starts ticked, so the ID field takes part in the checks.
		assertTrue(((CheckBox) add.findViewById(R.id.cbxpcard)).isChecked());
		type(add, R.id.registeruserinfo_pcard, "520102198502022346");
		type(add, R.id.registeruserinfo_phone, other);
		type(add, R.id.registeruserinfo_dz, "贵阳市南明区示例街2号");
		click(add, R.id.registeruserinfo_girl);
		code(add, R.id.registeruserinfo_send, R.id.registeruserinfo_checkmessage, other);
		click(add, R.id.registeruserinfo_save);
		// The form closes only after the server has accepted the member.
		waitFor(add::isFinishing);
		assertEquals("李四", JSON.parseObject(pref("userjtcy")).getString("name"));
		// the app goes back to the home page; the list there shows the new member
		list = list(next(HomePageActivity.class));
		assertEquals(2, rows(list));
		String r = row(list, 1);
		assertTrue(r, r.startsWith("姓名:李四|手机号:" + other + "|身份证:520102198502022346|"));
	}

	@Test
	public void editAMember() {
		String phone = phone();
		account(phone, "赵六", false);
		UserListActivity list = list(startApp());
		sheet(list, 0, "修改成员信息");
		ModifyinformationActivity edit = next(ModifyinformationActivity.class);
		assertEquals("赵六", text(edit, R.id.modifyin_name));
		assertEquals(phone, text(edit, R.id.modifyin_phone));
		// tapping the name offers to clear it
		click(edit, R.id.modifyin_name);
		// The prompt's confirm button is looked up by an id in the app's own R class.
		ShadowDialog.getLatestDialog().findViewById(cn.com.tortalix.ecare.gzsrm.R.id.prompt_dialog_qd).performClick();
		assertEquals("", text(edit, R.id.modifyin_name));
		type(edit, R.id.modifyin_name, "赵小六");
		type(edit, R.id.modifyin_dz, "贵阳市观山湖区示例大道9号");
		code(edit, R.id.modifyin_send, R.id.modifyin_checkmessage, phone);
		click(edit, R.id.modifyin_save);
		waitDialog("修改成功！");
		assertTrue(edit.isFinishing());
		// Coming back to the list reloads it, which is what shows the new name.
		resume(list);
		waitFor(() -> row(list, 0).startsWith("姓名:赵小六-户主|"));
	}

	@Test
	public void deleteAMemberButNotTheHolder() {
		String phone = phone();
		account(phone, "赵六", false);
		// The member has an empty ID and its own fresh phone number.
		member(phone, "王五", "", phone());
		UserListActivity list = list(startApp());
		assertEquals(2, rows(list));
		sheet(list, 0, "删除");
		// The holder's delete shows a refusal, not a confirmation.
		assertEquals("户主不允许删除!", answer(YES));
		sheet(list, 1, "删除");
		assertEquals("是否删除该家庭成员?", answer(YES));
		// Success is reported by a toast, and the list then reloads to one row.
		waitFor(() -> "删除成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		waitFor(() -> rows(list) == 1);
		assertTrue(row(list, 0).startsWith("姓名:赵六-户主|"));
	}

	@Test
	public void aMembersECard() {
		String phone = phone(), other = phone();
		account(phone, "赵六", false);
		bind(phone, member(phone, "张三", ZHANG_ID, other), other);
		UserListActivity list = list(startApp());
		sheet(list, 1, "个人电子信息");
		PersonInfoActivity info = next(PersonInfoActivity.class);
		assertEquals("张三", text(info, R.id.personinfo_name));
		assertEquals(ZHANG_ID, text(info, R.id.personinfo_sfzh));
		assertEquals("BL100001", text(info, R.id.personinfo_blh));
		assertEquals("DZ100001", text(info, R.id.personinfo_dzkh));
		assertEquals("JZK100001", text(info, R.id.personinfo_stkh));
		// Both card images are 300 pixels wide bitmaps.
		assertEquals(300, bitmapWidth(info.findViewById(R.id.personinfo_dzk)));
		assertEquals(300, bitmapWidth(info.findViewById(R.id.personinfo_stk)));
		// the card's row opens its bar code and QR code
		click(info, R.id.personinfo_stkhxx);
		AlertDialog codes = dialog();
		assertEquals("实体卡号:JZK100001", ((TextView) codes.findViewById(R.id.personinfo_dzkh_kh)).getText().toString());
		// The bar code is twice as wide as the QR code.
		assertEquals(600, bitmapWidth(codes.findViewById(R.id.personinfo_dzkh_txm)));
		assertEquals(300, bitmapWidth(codes.findViewById(R.id.personinfo_dzkh_ewm)));
	}

	private static int bitmapWidth(View image) {
		// Asserts the image is visible, then reads the width of the bitmap it draws.
		assertEquals(View.VISIBLE, image.getVisibility());
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void bindACard() {
		String phone = phone(), other = phone();
		account(phone, "赵六", false);
		member(phone, "张三", ZHANG_ID, other);
		UserListActivity list = list(startApp());
		// Uses the row's own bind button instead of the sheet.
		rowView(list, 1).findViewById(R.id.userlist_item_tieBtn).performClick();
		TiecardActivity tie = next(TiecardActivity.class);
		// the HIS lookup lists both of 张三's records
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.brlist) != null);
		ListView his = (ListView) dialog().findViewById(R.id.brlist);
		assertEquals(2, his.getAdapter().getCount());
		// The first record is the 就诊卡; choosing it fills in the card type and number.
		his.performItemClick(his.getAdapter().getView(0, null, his), 0, 0);
		assertEquals("就诊卡", text(tie, R.id.tiecard_jzk));
		assertEquals("JZK100001", text(tie, R.id.tiecard_cardno));
		code(tie, R.id.tiecard_send, R.id.tiecard_yzm, other);
		click(tie, R.id.tiecard_add);
		waitDialog("绑卡成功");
		waitFor(tie::isFinishing);
		resume(list);
		// The reloaded list shows the new card on the member's row.
		waitFor(() -> row(list, 1).contains("实体卡号:JZK100001|"));
		assertTrue(row(list, 1).contains("绑定|"));
	}

	@Test
	public void selfServiceCardForAMemberTheHospitalDoesNotKnow() {
		String phone = phone();
		account(phone, "赵六", false);
		UserListActivity list = list(startApp());
		sheet(list, 0, "绑定医疗卡/更换医疗卡");
		TiecardActivity tie = next(TiecardActivity.class);
		// The holder has no hospital record, so the lookup ends in a not-found dialog.
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("没有找到病人信息！若未在本院就诊过，请选择右上角进行自助办卡；若已在本院就诊过，请到门诊收费窗口进行身份信息更新!", answer(YES));
		// That reply turns the right-hand action into the self-service entry.
		assertEquals("自助办卡", text(tie, R.id.action_right_tv));
		click(tie, R.id.action_right_tv);
		BookbuildingActivity build = next(BookbuildingActivity.class);
		// The self-service form arrives pre-filled with the member's name and phone.
		assertEquals("赵六", text(build, R.id.bookbuilding_name));
		assertEquals(phone, text(build, R.id.bookbuilding_sjh));
		type(build, R.id.bookbuilding_lxdz, "贵阳市花溪区示例路6号");
		click(build, R.id.bookbuilding_savebtn);
		waitDialog("建档成功!");
		waitFor(build::isFinishing);
		resume(list);
		waitFor(() -> row(list, 0).contains("绑定|"));
		// A card made by self service gets a number beginning "JZK9".
		assertTrue(row(list, 0), row(list, 0).contains("实体卡号:JZK9"));
	}

	@Test
	public void addMemberChecks() {
		account(phone(), "赵六", false);
		click(list(startApp()), R.id.action_right_iv);
		RegisterJtcyActivity add = next(RegisterJtcyActivity.class);
		// Each save stops at the first failing field, so the errors appear one at a time in this
		// order.
		click(add, R.id.registeruserinfo_save);
		assertEquals("真实姓名不能为空", error(add, R.id.registeruserinfo_name));
		type(add, R.id.registeruserinfo_name, "李四");
		type(add, R.id.registeruserinfo_pcard, "520102198502022345");
		click(add, R.id.registeruserinfo_save);
		assertEquals("请输入正确的身份证", error(add, R.id.registeruserinfo_pcard));
		click(add, R.id.cbxpcard); // the ID number is optional: unticked, the field goes
		click(add, R.id.registeruserinfo_save);
		assertEquals("手机号不能为空", error(add, R.id.registeruserinfo_phone));
		// The send-code button runs its own phone checks, with its own messages.
		click(add, R.id.registeruserinfo_send);
		assertEquals("请输入手机号", error(add, R.id.registeruserinfo_phone));
		type(add, R.id.registeruserinfo_phone, "1234567890");
		click(add, R.id.registeruserinfo_save);
		assertEquals("请输入正确的手机号", error(add, R.id.registeruserinfo_phone));
		click(add, R.id.registeruserinfo_send);
		assertEquals("请输入正确的手机号", error(add, R.id.registeruserinfo_phone));
		type(add, R.id.registeruserinfo_phone, phone());
		click(add, R.id.registeruserinfo_save);
		assertEquals("请输入验证码", error(add, R.id.registeruserinfo_checkmessage));
		// A code the server never sent; it gets past the app's checks and is refused by the
		// server.
		type(add, R.id.registeruserinfo_checkmessage, "000000");
		type(add, R.id.registeruserinfo_dz, LONG);
		click(add, R.id.registeruserinfo_save);
		assertEquals("超出最大长度", error(add, R.id.registeruserinfo_dz));
		// The address is cleared so the wrong code is the only thing left to refuse.
		type(add, R.id.registeruserinfo_dz, "");
		click(add, R.id.registeruserinfo_save);
		waitDialog("验证码错误！");
		// A refused save leaves the form open.
		assertTrue(!add.isFinishing());
	}

	@Test
	public void editMemberChecks() {
		String phone = phone();
		account(phone, "赵六", false);
		UserListActivity list = list(startApp());
		sheet(list, 0, "修改成员信息");
		ModifyinformationActivity edit = next(ModifyinformationActivity.class);
		// Clicking toggles the ID box so that the ID field is checked.
		click(edit, R.id.cbxpcard);
		// Seventeen digits, one short.
		type(edit, R.id.modifyin_pcard, "52010219800101123");
		click(edit, R.id.modifyin_save);
		assertEquals("请输入正确的身份证", error(edit, R.id.modifyin_pcard));
		type(edit, R.id.modifyin_pcard, ZHANG_ID);
		click(edit, R.id.modifyin_save);
		assertEquals("请输入验证码", error(edit, R.id.modifyin_checkmessage));
		type(edit, R.id.modifyin_checkmessage, "000000");
		type(edit, R.id.modifyin_dz, LONG);
		click(edit, R.id.modifyin_save);
		assertEquals("超出最大长度", error(edit, R.id.modifyin_dz));
		// Angle brackets count as illegal characters in the address.
		type(edit, R.id.modifyin_dz, "示例路<1号>");
		click(edit, R.id.modifyin_save);
		assertEquals("输入非法字符", error(edit, R.id.modifyin_dz));
		type(edit, R.id.modifyin_dz, "示例路1号");
		click(edit, R.id.modifyin_save);
		waitDialog("验证码错误！");
		// the app lets an empty name through; the server refuses it
		type(edit, R.id.modifyin_name, "");
		click(edit, R.id.modifyin_save);
		waitDialog("请输入姓名！");
		assertTrue(!edit.isFinishing());
	}

	@Test
	public void cardChecks() {
		String phone = phone(), other = phone();
		account(phone, "赵六", false);
		member(phone, "张三", ZHANG_ID, other);
		UserListActivity list = list(startApp());
		sheet(list, 1, "绑定医疗卡/更换医疗卡");
		TiecardActivity tie = next(TiecardActivity.class);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.brlist) != null);
		ListView his = (ListView) dialog().findViewById(R.id.brlist);
		// The code is checked before the card type.
		click(tie, R.id.tiecard_add);
		assertEquals("请输入验证码", error(tie, R.id.tiecard_yzm));
		type(tie, R.id.tiecard_yzm, "000000");
		click(tie, R.id.tiecard_add);
		assertEquals("请选择卡类型", error(tie, R.id.tiecard_jzk));
		// The second record is the 保障卡.
		his.performItemClick(his.getAdapter().getView(1, null, his), 1, 1);
		assertEquals("保障卡", text(tie, R.id.tiecard_jzk));
		click(tie, R.id.tiecard_add);
		waitDialog("验证码错误！");
		// a refused bind leaves the screen open to try again
		runFor(500);
		assertFalse(tie.isFinishing());
		resume(list);
		waitFor(() -> rows(list) == 2);
		// The refused bind left the member without a card.
		assertTrue(!row(list, 1).contains("绑定|"));
		// 张三 has a hospital record already: self-service creation is refused
		sheet(list, 1, "绑定医疗卡/更换医疗卡");
		TiecardActivity again = next(TiecardActivity.class);
		// The self-service entry is opened without waiting for this screen's lookup dialog.
		click(again, R.id.action_right_tv);
		BookbuildingActivity build = next(BookbuildingActivity.class);
		type(build, R.id.bookbuilding_lxdz, LONG);
		click(build, R.id.bookbuilding_savebtn);
		assertEquals("超出最大长度", error(build, R.id.bookbuilding_lxdz));
		type(build, R.id.bookbuilding_lxdz, "示例路1号");
		click(build, R.id.bookbuilding_savebtn);
		// The server refuses because the member already has a hospital record, and the form stays
		// open.
		waitDialog("已有就诊档案，请直接绑卡！");
		runFor(500);
		assertFalse(build.isFinishing());
	}
}
