// Stand-in for the hospital's back end (EcareServer, EcarePnServer and the per-hospital server
// such as EcareServerGzGy02), which can't be had here. It keeps its state in memory, seeded from
// the resource /server/seed.json, and listens on 127.0.0.1 only. Every *.do call is a POST with
// one form field jsonReq (a JSON object) and is answered with HTTP 200 and
// {"success":true,"msg":...} or {"success":false,"errcode":"...","err":"..."}.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class HospitalServer {
	private static final String[] CARD_KEYS = {"patid", "cardno", "dzcardno", "blh", "cardtype"};

	private final HttpServer http;
	private final JSONObject seed;
	/** HIS patient records: yydm -> array of all-string rows. */
	private final JSONObject his;
	/** Accounts by login phone (dlzh). */
	private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	/** Family members by dlzh; the holder has hzgx 0. */
	private final Map<String, List<JSONObject>> families = new HashMap<String, List<JSONObject>>();
	/** Bound cards by "<member id>|<yydm>". */
	private final Map<String, JSONObject> cards = new HashMap<String, JSONObject>();
	/** Codes still valid (used up by the call that checks them) and the last code sent, by phone. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sent = new HashMap<String, String>();
	private final JSONArray messages = new JSONArray();
	private final JSONArray orders = new JSONArray();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int seq = 1000;

	/** A refusal, answered as {"success":false,"errcode":code,"err":message}. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String err) {
			super(err);
			this.code = code;
		}
	}

	private HospitalServer(int port) throws IOException {
		InputStream in = HospitalServer.class.getResourceAsStream("/server/seed.json");
		seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		in.close();
		his = seed.getJSONObject("his");
		for (JSONObject a : objects(seed.getJSONArray("accounts"))) {
			accounts.put(s(a, "dlzh"), newAccount(s(a, "dlzh"), s(a, "dlmm")));
			if (!s(a, "name").isEmpty()) {
				perfect(a);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static HospitalServer start(int port) {
		try {
			return new HospitalServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base the app uses as URLUtils.HOSTMAIN, with no trailing slash. */
	public String host() {
		return "http://127.0.0.1:" + port();
	}

	/** The last verification code "sent" to the phone, or null. */
	public synchronized String smsCode(String phone) {
		return sent.get(phone);
	}

	/** Sets the versionCode the update check (comm!findAndroidUpdateVersion) reports for the app of yydm. */
	public synchronized void setVersionCode(String yydm, int versionCode) {
		JSONObject v = seed.getJSONObject("versions").getJSONObject(yydm);
		if (v == null) {
			v = JSON.parseObject("{\"versionName\":\"\",\"updateMessage\":\"发现新版本\",\"apk\":\"ecare.apk\"}");
			seed.getJSONObject("versions").put(yydm, v);
		}
		v.put("versionCode", versionCode);
	}

	/** Enables or disables an account; a disabled one is refused by login and loginBack. */
	public synchronized void setAccountEnabled(String phone, boolean enabled) {
		account(phone).put("jlzt", enabled ? 1 : 0);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			System.out.println("[server] " + ex.getRequestMethod() + " " + path);
			String[] parts = path.split("/");
			JSONObject hos = parts.length > 2 ? hospital("", "/" + parts[1] + "/") : null;
			String last = parts.length > 0 ? parts[parts.length - 1] : "";
			if (path.endsWith(".do")) {
				String json = reply(last.substring(0, last.length() - 3),
						form(new String(body, StandardCharsets.UTF_8), query), hos);
				send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (hos != null && parts.length == 4 && "yxt".equals(parts[2]) && last.endsWith(".html")) {
				send(ex, 200, "text/html;charset=UTF-8",
						page(last.substring(0, last.length() - 5), hos, query).getBytes(StandardCharsets.UTF_8));
			} else if (hos != null && parts.length == 4 && "images".equals(parts[2])) {
				send(ex, 200, "image/png", png(last));
			} else if (parts.length == 3 && "down".equals(parts[1])) {
				// The apk the update check names; a few bytes stand for it.
				send(ex, 200, "application/vnd.android.package-archive",
						("stand-in apk " + last).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", "error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/** The jsonReq form field (URL-encoded JSON) of the body or query; a bare JSON body is taken too. */
	private static JSONObject form(String body, String query) {
		JSONObject q = new JSONObject();
		if (body.trim().startsWith("{")) {
			q.putAll(JSON.parseObject(body));
		}
		for (String src : new String[] {query, body}) {
			if (src == null || src.trim().startsWith("{")) {
				continue;
			}
			for (String kv : src.split("&")) {
				if (kv.startsWith("jsonReq=")) {
					String v = URLDecoder.decode(kv.substring(8), StandardCharsets.UTF_8);
					JSONObject o = v.trim().isEmpty() ? null : JSON.parseObject(v);
					if (o != null) {
						q.putAll(o);
					}
				}
			}
		}
		return q;
	}

	private String reply(String action, JSONObject q, JSONObject hos) {
		JSONObject r = new JSONObject(true);
		try {
			Object msg;
			synchronized (this) {
				msg = call(action, q, hos);
			}
			r.put("success", true);
			r.put("msg", msg);
		} catch (Fail f) {
			r.put("success", false);
			r.put("errcode", f.code);
			r.put("err", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.put("success", false);
			r.put("errcode", "500");
			r.put("err", "服务器处理失败！");
		}
		return r.toJSONString();
	}

	private Object call(String action, JSONObject q, JSONObject hos) {
		switch (action) {
		// EcareServer comm!/menu!: versions, card types, regions, hospitals, menus
		case "comm!findAndroidUpdateVersion":
			return version(s(q, "yydm"));
		case "comm!findCardListByYydm":
			return seed.getJSONArray("cardtypes");
		case "comm!findDzxxCity":
			return findCity(s(q, "dzmc"));
		case "comm!findDefHospital":
			return defHospital(s(q, "dzmc"));
		case "comm!findYxtYyxxkByYydmAll2":
			return hospitals("yydm", s(q, "yydm"));
		case "comm!findYxtYyxxk2":
			return hospitals("dzbm", s(q, "dzbm"));
		case "menu!findHospitalMenus":
			return menus(s(q, "yydm"));
		// EcareServer login!/user!: accounts, family members, HIS patients, cards
		case "login!login20151110":
			return login(s(q, "dlzh"), s(q, "dlmm"));
		case "login!loginBack":
			return copy(enabled(account(s(q, "dlzh"))));
		case "user!saveMessage":
			return sendCode(s(q, "sjh"));
		case "user!regUser":
			return register(obj(q, "entity"), s(q, "message"));
		case "user!findPassword":
			return findPassword(s(q, "sjh"), s(q, "message"));
		case "user!modifyPaswd":
			return modifyPassword(s(q, "dlzh"), s(q, "oldPsw"), s(q, "newPsw"));
		case "user!perfectUser":
			return perfect(obj(q, "entity"));
		case "user!findJtcy20151110":
			return family(s(q, "dlzh"), yydm(s(q, "yydm"), s(q, "url")));
		case "user!saveJtcy":
			return saveMember(obj(q, "entity"), s(q, "message"));
		case "user!updateJtcy":
			return updateMember(obj(q, "entity"), s(q, "message"));
		case "user!delJtcy":
			return deleteMember(s(q, "dlzh"), s(q, "id"));
		case "user!findBrJbxx":
			return findPatients(s(q, "hzxm"), s(q, "sfzh"), s(q, "phone"), hospital("", s(q, "url")));
		case "user!tieCard20160601":
			return tieCard(q);
		case "user!buildRecord20160601":
			return buildRecord(q);
		// EcarePnServer
		case "messages!findHisListAll":
			return history(q);
		// per-hospital base (MAIN / visiturl)
		case "common!findImgByYydm":
			return banners(s(q, "yydm").isEmpty() ? hos : hospital(s(q, "yydm"), ""));
		case "health!findJkzs":
			return jkzs(s(q, "pid"), s(q, "lbmc"));
		case "hospital!findNextTree":
			return nextTree(num(s(q, "id")));
		case "hospital!findLastTree":
			return lastTree(num(s(q, "pid")));
		case "hospital!findSearchTree":
			return searchTree(s(q, "nodename"));
		case "alipay!execAlipayPayNative":
			return pay(q);
		case "alipay!unBindUser":
			return unbind(s(q, "dlzh"), s(q, "partnerBuyerId"));
		default:
			throw new Fail("404", "未知接口：" + action);
		}
	}

	// ---- versions, regions, hospitals, menus, banners ----

	private JSONArray version(String yydm) {
		JSONArray out = new JSONArray();
		JSONObject v = seed.getJSONObject("versions").getJSONObject(yydm);
		if (v != null) {
			JSONObject r = copy(v);
			r.put("url", host() + "/down/" + r.remove("apk"));
			out.add(r);
		}
		return out;
	}

	private JSONArray regions(String pid) {
		JSONArray out = new JSONArray();
		for (JSONObject r : objects(seed.getJSONArray("regions"))) {
			if (r.getString("pid").equals(pid)) {
				out.add(r);
			}
		}
		return out;
	}

	/**
	 * A province name ("贵州", "贵州省") gives its cities; a city name ("贵阳市", "贵阳") gives that city. Only regions
	 * with a hospital are given: the app reads an empty list as "未匹配到相关医院" (HospitalListActivity) and lists
	 * these regions to pick a hospital from (HospitalDqSelActivity).
	 */
	private JSONArray findCity(String name) {
		JSONArray out = new JSONArray();
		for (JSONObject r : objects(seed.getJSONArray("regions"))) {
			String n = r.getString("dzmc");
			if (name.isEmpty() || !(n.equals(name) || name.startsWith(n) || n.startsWith(name))) {
				continue;
			}
			JSONArray cities = regions(r.getString("id"));
			for (Object c : cities.isEmpty() ? List.of(r) : cities) {
				if (!out.contains(c) && !hospitals("dzbm", ((JSONObject) c).getString("dzbm")).isEmpty()) {
					out.add(c);
				}
			}
		}
		return out;
	}

	private JSONObject defHospital(String city) {
		for (JSONObject r : objects(findCity(city))) {
			JSONObject h = hospital(r.getString("defyydm"), "");
			if (h != null) {
				JSONObject out = new JSONObject(true);
				out.put("city", r);
				out.put("hospital", hospitalView(h));
				return out;
			}
		}
		throw new Fail("1005", "未匹配到相关医院，请手动选择医院！");
	}

	/** By yydm (exact) or by dzbm (a province code takes in its cities' hospitals). */
	private JSONArray hospitals(String key, String value) {
		JSONArray out = new JSONArray();
		for (JSONObject h : objects(seed.getJSONArray("hospitals"))) {
			String v = h.getString(key);
			if (!value.isEmpty() && (v.equals(value) || ("dzbm".equals(key) && v.startsWith(value)))) {
				out.add(hospitalView(h));
			}
		}
		return out;
	}

	/** The hospital of code yydm, or the one whose per-hospital base appears in url; null if none. */
	private JSONObject hospital(String yydm, String url) {
		for (JSONObject h : objects(seed.getJSONArray("hospitals"))) {
			if (h.getString("yydm").equals(yydm) || url.contains("/" + h.getString("ctx") + "/")) {
				return h;
			}
		}
		return null;
	}

	private String yydm(String yydm, String url) {
		JSONObject h = yydm.isEmpty() ? hospital("", url) : null;
		return h == null ? yydm : h.getString("yydm");
	}

	private String visiturl(JSONObject h) {
		return host() + "/" + h.getString("ctx") + "/";
	}

	/** The hospital record as the app stores it (yydetail): visiturl is this server's per-hospital base. */
	private JSONObject hospitalView(JSONObject h) {
		JSONObject v = copy(h);
		v.remove("ctx");
		v.put("visiturl", visiturl(h));
		v.put("hosturl", "127.0.0.1:" + port());
		return v;
	}

	private JSONArray menus(String yydm) {
		JSONArray out = new JSONArray();
		JSONObject h = hospital(yydm, "");
		for (JSONObject m : objects(h == null ? null : seed.getJSONObject("menus").getJSONArray(yydm))) {
			JSONObject r = copy(m);
			r.put("yydm", yydm);
			String url = r.getString("url");
			r.put("url", url.isEmpty() || url.startsWith("http") ? url : visiturl(h) + url);
			out.add(r);
		}
		return out;
	}

	/** Comma-separated absolute URLs of the hospital's banner images. */
	private String banners(JSONObject h) {
		StringBuilder sb = new StringBuilder();
		JSONArray names = h == null ? null : seed.getJSONObject("banners").getJSONArray(h.getString("yydm"));
		for (int i = 0; names != null && i < names.size(); i++) {
			sb.append(i > 0 ? "," : "").append(visiturl(h)).append("images/").append(names.getString(i));
		}
		return sb.toString();
	}

	// ---- accounts ----

	private JSONObject newAccount(String dlzh, String dlmm) {
		JSONObject u = new JSONObject(true);
		u.put("id", String.valueOf(++seq));
		u.put("dlzh", dlzh);
		u.put("dlmm", dlmm);
		u.put("name", "");
		u.put("lxdh", dlzh);
		u.put("sfzh", "");
		u.put("lxdz", "");
		u.put("zclx", 1);
		u.put("zclxDis", "APP");
		u.put("active", 2);
		u.put("activeDis", "游客");
		u.put("jlzt", 1);
		u.put("zcrq", now());
		families.put(dlzh, new ArrayList<JSONObject>());
		return u;
	}

	private JSONObject account(String dlzh) {
		JSONObject u = accounts.get(dlzh);
		if (u == null) {
			throw new Fail("1001", "该手机号尚未注册！");
		}
		return u;
	}

	private static JSONObject enabled(JSONObject u) {
		if (u.getIntValue("jlzt") != 1) {
			throw new Fail("1006", "该账号已停用！");
		}
		return u;
	}

	private JSONObject login(String dlzh, String dlmm) {
		JSONObject u = account(dlzh);
		if (!u.getString("dlmm").equals(dlmm)) {
			throw new Fail("1002", "密码错误！");
		}
		return copy(enabled(u));
	}

	private static void checkPhone(String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("1004", "请输入正确的手机号！");
		}
	}

	/**
	 * No SMS leaves the machine in this stub: the six-digit code is only printed and kept in codes
	 * and sent, where smsCode reads it, while the hospital's back end texts it to the phone.
	 */
	private String sendCode(String phone) {
		checkPhone(phone);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		sent.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return "验证码已发送，请注意查收！";
	}

	/** Checks the code last sent to phone and uses it up. */
	private void useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw new Fail("1003", "验证码错误！");
		}
		codes.remove(phone);
	}

	private JSONObject register(JSONObject e, String code) {
		String dlzh = s(e, "dlzh");
		checkPhone(dlzh);
		if (s(e, "dlmm").isEmpty()) {
			throw new Fail("1007", "请输入密码！");
		}
		if (accounts.containsKey(dlzh)) {
			throw new Fail("1008", "该手机号已注册！");
		}
		useCode(dlzh, code);
		JSONObject u = newAccount(dlzh, s(e, "dlmm"));
		accounts.put(dlzh, u);
		return copy(u);
	}

	/** Resets the password to a new random one and tells it. */
	private String findPassword(String sjh, String code) {
		JSONObject u = account(sjh);
		useCode(sjh, code);
		String password = String.format("%06d", random.nextInt(1000000));
		u.put("dlmm", password);
		return "密码已重置为：" + password + "，请登录后修改密码！";
	}

	private JSONObject modifyPassword(String dlzh, String oldPsw, String newPsw) {
		JSONObject u = account(dlzh);
		if (!u.getString("dlmm").equals(oldPsw)) {
			throw new Fail("1002", "原密码错误！");
		}
		if (newPsw.isEmpty()) {
			throw new Fail("1007", "请输入新密码！");
		}
		u.put("dlmm", newPsw);
		return copy(u);
	}

	/** Completes the profile and creates or updates the holder member (hzgx 0). Repeating it changes nothing more. */
	private JSONObject perfect(JSONObject e) {
		JSONObject u = account(s(e, "dlzh"));
		if (s(e, "name").isEmpty()) {
			throw new Fail("1009", "请输入姓名！");
		}
		JSONObject holder = null;
		for (JSONObject m : families.get(u.getString("dlzh"))) {
			if (m.getIntValue("hzgx") == 0) {
				holder = m;
			}
		}
		if (holder == null) {
			holder = newMember(u.getString("dlzh"), 0, "户主");
			families.get(u.getString("dlzh")).add(0, holder);
		}
		fill(holder, e, s(e, "sfzh"));
		holder.put("sfzh", s(e, "sfzh"));
		if (holder.getString("lxdh").isEmpty()) {
			holder.put("lxdh", u.getString("dlzh"));
		}
		for (String k : new String[] {"name", "lxdh", "sfzh", "lxdz", "xb", "xbDis"}) {
			u.put(k, holder.get(k));
		}
		u.put("active", 1);
		u.put("activeDis", "正式");
		return copy(u);
	}

	// ---- family members and cards ----

	private JSONObject newMember(String dlzh, int hzgx, String hzgxDis) {
		JSONObject m = new JSONObject(true);
		m.put("id", String.valueOf(++seq));
		m.put("dlzh", dlzh);
		m.put("hzgx", hzgx);
		m.put("hzgxDis", hzgxDis);
		return m;
	}

	/** Copies the editable fields of entity e (keys read without regard to case) into member m. */
	private static void fill(JSONObject m, JSONObject e, String certno) {
		m.put("name", s(e, "name"));
		m.put("lxdh", s(e, "lxdh"));
		m.put("certno", certno);
		m.put("lxdz", s(e, "lxdz"));
		int xb = "2".equals(s(e, "xb")) || "女".equals(s(e, "xbDis")) ? 2 : 1;
		m.put("xb", xb);
		m.put("xbDis", xb == 2 ? "女" : "男");
		m.put("xbdis", xb == 2 ? "女" : "男");
		String birth = s(e, "birth").isEmpty() ? s(m, "birth") : s(e, "birth");
		if (birth.isEmpty() && certno.length() == 18) {
			birth = certno.substring(6, 10) + "-" + certno.substring(10, 12) + "-" + certno.substring(12, 14);
		}
		m.put("birth", birth);
	}

	private JSONObject member(String dlzh, String id) {
		for (JSONObject m : members(dlzh)) {
			if (m.getString("id").equals(id)) {
				return m;
			}
		}
		throw new Fail("1011", "家庭成员不存在！");
	}

	private List<JSONObject> members(String dlzh) {
		account(dlzh);
		return families.get(dlzh);
	}

	/** A member as the app reads it, with the card fields of hospital yydm (sfbk "0" = no card). */
	private JSONObject memberView(JSONObject m, String yydm) {
		JSONObject v = copy(m);
		JSONObject c = cards.get(m.getString("id") + "|" + yydm);
		v.put("yydm", yydm);
		v.put("sfbk", c == null ? "0" : "1");
		for (String k : CARD_KEYS) {
			v.put(k, c == null ? "" : c.getString(k));
		}
		return v;
	}

	private JSONArray family(String dlzh, String yydm) {
		JSONArray out = new JSONArray();
		for (JSONObject m : members(dlzh)) {
			out.add(memberView(m, yydm));
		}
		return out;
	}

	private void checkMember(JSONObject e) {
		if (s(e, "name").isEmpty()) {
			throw new Fail("1009", "请输入姓名！");
		}
		checkPhone(s(e, "lxdh"));
	}

	private JSONObject saveMember(JSONObject e, String code) {
		String dlzh = s(e, "dlzh");
		List<JSONObject> family = members(dlzh);
		checkMember(e);
		for (JSONObject m : family) {
			if (!s(e, "certno").isEmpty() && s(e, "certno").equals(m.getString("certno"))) {
				throw new Fail("1010", "该家庭成员已存在！");
			}
		}
		useCode(s(e, "lxdh"), code);
		int hzgx = num(s(e, "hzgx"));
		JSONObject m = newMember(dlzh, hzgx == 0 ? 10 : hzgx, s(e, "hzgxDis").isEmpty() ? "其他" : s(e, "hzgxDis"));
		fill(m, e, s(e, "certno"));
		m.put("sfzh", s(e, "sfzh"));
		family.add(m);
		return memberView(m, "");
	}

	/** Edits a member by id; the holder keeps hzgx 0 whatever is sent. */
	private String updateMember(JSONObject e, String code) {
		JSONObject m = member(s(e, "dlzh"), s(e, "id"));
		checkMember(e);
		useCode(s(e, "lxdh"), code);
		if (m.getIntValue("hzgx") != 0 && num(s(e, "hzgx")) != 0) {
			m.put("hzgx", num(s(e, "hzgx")));
			m.put("hzgxDis", s(e, "hzgxDis"));
		}
		fill(m, e, s(e, "certno"));
		return "修改成功！";
	}

	private String deleteMember(String dlzh, String id) {
		JSONObject m = member(dlzh, id);
		if (m.getIntValue("hzgx") == 0) {
			throw new Fail("1012", "户主不能删除！");
		}
		families.get(dlzh).remove(m);
		for (Iterator<String> it = cards.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith(id + "|")) {
				it.remove();
			}
		}
		return "删除成功！";
	}

	private JSONArray patients(String yydm) {
		JSONArray a = his.getJSONArray(yydm);
		if (a == null) {
			a = new JSONArray();
			his.put(yydm, a);
		}
		return a;
	}

	/** HIS lookup: same name, and the same ID number or the same phone. */
	private JSONArray findPatients(String name, String sfzh, String phone, JSONObject h) {
		JSONArray out = new JSONArray();
		for (String yydm : h == null ? his.keySet() : List.of(h.getString("yydm"))) {
			for (JSONObject p : objects(patients(yydm))) {
				if (!name.isEmpty() && name.equals(p.getString("hzxm"))
						&& ((!sfzh.isEmpty() && sfzh.equalsIgnoreCase(p.getString("sfzh")))
								|| (!phone.isEmpty() && phone.equals(p.getString("lxdh"))))) {
					out.add(p);
				}
			}
		}
		if (out.isEmpty()) {
			throw new Fail("2001", "没有找到病人信息！");
		}
		return out;
	}

	private JSONObject card(String patid, String cardno, String cardtype, String blh) {
		JSONObject c = new JSONObject(true);
		c.put("patid", patid);
		c.put("cardno", cardno);
		c.put("dzcardno", "DZ" + patid);
		c.put("blh", blh);
		c.put("cardtype", cardtype);
		return c;
	}

	/** Binds the HIS patient's card (or record number, type 5) to the member at the hospital; answers [member]. */
	private JSONArray tieCard(JSONObject q) {
		JSONObject e = obj(q, "entity");
		String dlzh = s(e, "dlzh"), id = s(e, "jtcyid"), yydm = yydm(s(e, "yydm"), s(q, "url"));
		JSONObject m = member(dlzh, id);
		JSONObject p = null;
		for (JSONObject r : objects(patients(yydm))) {
			if (!s(e, "patid").isEmpty() && r.getString("patid").equals(s(e, "patid"))) {
				p = r;
			}
		}
		if (p == null) {
			throw new Fail("2002", "未找到该病人的就诊信息，请重新选择！");
		}
		String cardno = s(e, "cardno").isEmpty() ? p.getString("cardno") : s(e, "cardno");
		if (cardno.isEmpty()) {
			cardno = p.getString("blh");
		} else if (!cardno.equals(p.getString("cardno")) && !cardno.equals(p.getString("blh"))) {
			throw new Fail("2004", "卡号与病人信息不符！");
		}
		String cardtype = cardno.equals(p.getString("blh")) ? "5" : s(e, "cardtype").isEmpty() ? p.getString("cardtype") : s(e, "cardtype");
		for (JSONObject o : members(dlzh)) {
			JSONObject c = cards.get(o.getString("id") + "|" + yydm);
			if (o != m && c != null && c.getString("patid").equals(p.getString("patid"))) {
				throw new Fail("2003", "该卡已被其他家庭成员绑定！");
			}
		}
		useCode(s(q, "lxdh").isEmpty() ? s(e, "lxdh") : s(q, "lxdh"), s(q, "message"));
		cards.put(id + "|" + yydm, card(p.getString("patid"), cardno, cardtype, p.getString("blh")));
		message(dlzh, "绑卡成功", m.getString("name") + "已绑定" + hospital(yydm, "").getString("yymc") + "卡号" + cardno);
		JSONArray out = new JSONArray();
		out.add(memberView(m, yydm));
		return out;
	}

	/** Self-service record: creates a HIS patient with a new card and binds it to the member. */
	private JSONObject buildRecord(JSONObject q) {
		JSONObject e = obj(q, "entity"), uc = obj(q, "userCard");
		String dlzh = s(uc, "dlzh").isEmpty() ? s(e, "dlzh") : s(uc, "dlzh");
		String id = s(uc, "jtcyid").isEmpty() ? s(e, "id") : s(uc, "jtcyid");
		JSONObject m = member(dlzh, id);
		JSONObject h = hospital(s(uc, "yydm"), s(q, "url"));
		if (h == null || h.getIntValue("zzjd") == 0) {
			throw new Fail("2006", "该医院暂不支持自助建档！");
		}
		String yydm = h.getString("yydm");
		if (cards.containsKey(id + "|" + yydm)) {
			throw new Fail("2007", "该成员已绑卡，无需建档！");
		}
		for (JSONObject p : objects(patients(yydm))) {
			if (!m.getString("certno").isEmpty() && m.getString("certno").equals(p.getString("sfzh"))) {
				throw new Fail("2008", "已有就诊档案，请直接绑卡！");
			}
		}
		if (!s(e, "lxdz").isEmpty()) {
			m.put("lxdz", s(e, "lxdz"));
		}
		if (!s(e, "birth").isEmpty()) {
			m.put("birth", s(e, "birth"));
		}
		// The numbers follow this stub's own scheme rather than the hospital's HIS, which issues
		// its own: seq is raised first and 900000 added, so seq 1004 gives patid 901005, card
		// JZK901005 and record BL901005.
		String patid = String.valueOf(900000 + ++seq);
		JSONObject p = new JSONObject(true);
		p.put("patid", patid);
		p.put("blh", "BL" + patid);
		p.put("hzxm", m.getString("name"));
		p.put("sex", m.getString("xbDis"));
		p.put("sfzh", m.getString("certno"));
		p.put("lxdz", m.getString("lxdz"));
		p.put("ghbz", "0");
		p.put("lxdh", m.getString("lxdh"));
		p.put("pzlx", "1");
		p.put("birth", m.getString("birth"));
		p.put("cardno", "JZK" + patid);
		p.put("cardtype", "1");
		p.put("ghrq", "");
		patients(yydm).add(p);
		cards.put(id + "|" + yydm, card(patid, "JZK" + patid, "1", "BL" + patid));
		message(dlzh, "建档成功", m.getString("name") + "已在" + h.getString("yymc") + "建档，卡号JZK" + patid);
		return memberView(m, yydm);
	}

	// ---- messages, billing ----

	private void message(String dlzh, String title, String content) {
		JSONObject body = new JSONObject(true);
		body.put("content", content);
		body.put("time", now());
		JSONObject m = new JSONObject(true);
		m.put("xh", String.valueOf(++seq));
		m.put("accountname", dlzh);
		m.put("msgtype", "0");
		m.put("title", title);
		m.put("message", body.toJSONString());
		m.put("time", body.getString("time"));
		messages.add(m);
	}

	/** The account's messages whose day lies in [hisStartDate, hisEndDate], from start, at most limit. */
	private JSONArray history(JSONObject q) {
		String from = s(q, "hisStartDate"), to = s(q, "hisEndDate");
		int start = num(s(q, "start")), limit = s(q, "limit").isEmpty() ? 20 : num(s(q, "limit"));
		JSONArray out = new JSONArray();
		int n = 0;
		for (JSONObject m : objects(messages)) {
			String day = m.getString("time").substring(0, 10);
			if (m.getString("accountname").equals(s(q, "accountname"))
					&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
					&& n++ >= start && out.size() < limit) {
				out.add(m);
			}
		}
		return out;
	}

	/** Billing stand-in: records the order and answers it unpaid; it never reports a payment. */
	private JSONObject pay(JSONObject q) {
		if (s(q, "patid").isEmpty()) {
			throw new Fail("3001", "缺少病人信息！");
		}
		try {
			if (Double.parseDouble(s(q, "zje")) <= 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException ex) {
			throw new Fail("3002", "金额不正确！");
		}
		JSONObject o = new JSONObject(true);
		o.putAll(q);
		o.put("orderno", "ZF" + System.currentTimeMillis() + (++seq));
		o.put("zfzt", "0");
		o.put("zfztDis", "未支付");
		o.put("time", now());
		orders.add(o);
		return copy(o);
	}

	private String unbind(String dlzh, String partnerBuyerId) {
		// Nothing is unbound at Alipay in this stub: for any registered dlzh the request is only
		// logged in orders and answered as done, whatever partnerBuyerId holds.
		account(dlzh);
		JSONObject o = new JSONObject(true);
		o.put("czlx", "unbind");
		o.put("dlzh", dlzh);
		o.put("partnerBuyerId", partnerBuyerId);
		o.put("time", now());
		orders.add(o);
		return "解除绑定成功！";
	}

	// ---- encyclopedia and navigation trees ----

	/** pid "" = any parent; lbmc "" = any name, else names containing it. */
	private JSONArray jkzs(String pid, String lbmc) {
		JSONArray out = new JSONArray();
		for (JSONObject n : objects(seed.getJSONArray("jkzs"))) {
			if ((!pid.isEmpty() || !lbmc.isEmpty()) && (pid.isEmpty() || pid.equals(n.getString("pid")))
					&& n.getString("lbmc").contains(lbmc)) {
				out.add(n);
			}
		}
		return out;
	}

	private JSONObject node(int id) {
		for (JSONObject n : objects(seed.getJSONArray("dhtree"))) {
			if (n.getIntValue("id") == id) {
				return n;
			}
		}
		return null;
	}

	private static JSONObject tree(int pid, String nodename, JSONArray lists) {
		JSONObject t = new JSONObject(true);
		t.put("bottom", lists.isEmpty());
		t.put("pid", pid);
		t.put("nodename", nodename);
		t.put("lists", lists);
		return t;
	}

	/** The children of node id (0 = top); bottom when it has none. */
	private JSONObject nextTree(int id) {
		JSONArray lists = new JSONArray();
		for (JSONObject n : objects(seed.getJSONArray("dhtree"))) {
			if (n.getIntValue("pid") == id) {
				lists.add(n);
			}
		}
		JSONObject n = node(id);
		return tree(id, n == null ? "" : n.getString("text"), lists);
	}

	/** One level up from the list of node pid's children; bottom when that list is the top one. */
	private JSONObject lastTree(int pid) {
		JSONObject n = node(pid);
		return n == null ? tree(0, "", new JSONArray()) : nextTree(n.getIntValue("pid"));
	}

	private JSONObject searchTree(String text) {
		JSONArray lists = new JSONArray();
		for (JSONObject n : objects(seed.getJSONArray("dhtree"))) {
			if (!text.isEmpty() && (n.getString("text").contains(text) || n.getString("remark").contains(text))) {
				lists.add(n);
			}
		}
		return tree(0, text, lists);
	}

	// ---- pages and images ----

	/** Any yxt/<name>.html: names itself, shows the patient of ?userinfo= and has an appointButton link. */
	private String page(String name, JSONObject h, String query) {
		String patient = "未选择就诊人";
		int i = query == null ? -1 : query.lastIndexOf("userinfo=");
		try {
			JSONObject u = i < 0 ? null : JSON.parseObject(URLDecoder.decode(query.substring(i + 9), StandardCharsets.UTF_8));
			patient = u == null ? patient : u.getString("name") + (s(u, "patid").isEmpty() ? "" : " (" + s(u, "patid") + ")");
		} catch (RuntimeException e) {
			// unreadable userinfo: keep the default text
		}
		String base = visiturl(h);
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head><body>"
				+ "<h1 id=\"page\">yxt/" + name + ".html</h1><p>" + esc(h.getString("yymc")) + "</p>"
				+ "<p>就诊人：<span id=\"patient\">" + esc(patient) + "</span></p>"
				+ "<p><a id=\"appoint\" href=\"" + base + "yxt/" + name + ".html?appointButton()\">预约</a></p>"
				+ "<img src=\"" + base + "images/banner1.png\" alt=\"banner\">"
				+ "<script>function appointButton(){document.getElementById('page').setAttribute('data-appoint','1');}"
				+ "var q=location.href,i=q.lastIndexOf('userinfo=');if(i>=0){var s=q.substring(i+9);"
				+ "try{s=decodeURIComponent(s)}catch(e){}try{var u=JSON.parse(s);"
				+ "document.getElementById('patient').textContent=u.name+(u.patid?' ('+u.patid+')':'')}catch(e){}}"
				+ "</script></body></html>";
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small checked PNG coloured after its name. */
	private synchronized byte[] png(String name) throws IOException {
		// Any name under images/ gets a picture in this stub, drawn on first request and then
		// served from images, whereas the hospital's server sends its stored banner files.
		byte[] bytes = images.get(name);
		if (bytes == null) {
			BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
			int color = 0x404040 | (name.hashCode() & 0xBFBFBF);
			for (int y = 0; y < 160; y++) {
				for (int x = 0; x < 320; x++) {
					img.setRGB(x, y, (x / 40 + y / 40) % 2 == 0 ? color : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			bytes = out.toByteArray();
			images.put(name, bytes);
		}
		return bytes;
	}

	// ---- helpers ----

	/** The value of key k, found without regard to case ("ID"/"id", "xbDis"/"xbdis"), trimmed; "" if absent. */
	static String s(JSONObject o, String k) {
		Object v = o == null ? null : o.get(k);
		if (o != null && v == null) {
			for (Map.Entry<String, Object> e : o.entrySet()) {
				if (e.getKey().equalsIgnoreCase(k) && e.getValue() != null) {
					v = e.getValue();
				}
			}
		}
		return v == null ? "" : v.toString().trim();
	}

	private static JSONObject obj(JSONObject q, String k) {
		JSONObject o = q.getJSONObject(k);
		return o == null ? new JSONObject() : o;
	}

	private static int num(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject(true);
		c.putAll(o);
		return c;
	}

	private static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.size(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
