package cn.com.tortalix.ecare.gzsrm.utils;

import android.net.Uri;

public class URLUtils {
	/**
	 * HOSTMAIN has no trailing slash and MAIN has one. Because paths below come both with and
	 * without a leading slash, check which base a path is joined to before moving it between
	 * groups.
	 */
	public static String HOSTMAIN="https://ecare.example:8090";
	public static String MAIN="https://ecare.example:8070/EcareServerGzGy02/";
	public static final String URLGPTH="yxt/gpth.html";
	public static final String URLJYBG="yxt/jybg.html";
	public static final String URLFYCX="yxt/fycx.html";
	public static final String URLCFCX="yxt/cfcx.html";
	public static final String URLWDJF="yxt/jf.html";
	public static final String URLYNKCZ="yxt/ynkcz.html";
	public static final String URLMZHZXX="yxt/mzhzxx.html";
	public static final String URLYYJS="yxt/yyjs.html";
	public static final String URLJCBG="yxt/report.html";
	public static final String URLKSJS="yxt/ksjs.html";
	public static final String URLTXYY="yxt/txyy.html";
	public static final String URLPTYY="yxt/ptyy.html";
	public static final String URLZJZX="yxt/zjzx.html";
	public static final String URLZJYY="yxt/yygh.html";//专家预约
	public static final String URLTXGH="yxt/gtxh.html";
	/**
	 * Has the same value as URLMZHZXX, but the two are separate constants, so changing one does
	 * not change the other.
	 */
	public static final String URLGHPD="yxt/mzhzxx.html";
	public static final String URLGZJH="yxt/gzjh.html";
	public static final String URLGZKH="yxt/gzkh.html";
	public static final String URLGHJL="yxt/yghxx.html";
	public static final String URLYYJL="yxt/yyyxx.html";
	public static final String URLKSYZ="yxt/ksyz.html";
	public static final String URLJZPJ="yxt/jzpjjl.html";
	public static final String URLZYXX="yxt/zybrxx.html";
	public static final String URLMYDDC="yxt/mydlb.html";
	public static final String URLMYBBSZX="yxt/mybbszx.html";
	public static final String URLMYKSYZ="yxt/myksyz.html";
	/**
	 * Has the same value as URLZYXX, and each must be changed on its own.
	 */
	public static final String URLZYBRXX="yxt/zybrxx.html";
	
	public static final String URLFINDHISLISTALL="/EcarePnServer/messages!findHisListAll.do";
	public static final String URLBUILDREOCRD="/EcareServer/user!buildRecord20160601.do";
	public static final String URLTIECARD="/EcareServer/user!tieCard20160601.do";
	public static final String URLLOGIN="/EcareServer/login!login20151110.do";
	
	
	
	public static final String URLLOGINBACK="/EcareServer/login!loginBack.do";

	public static final String URLFINDDEFHOSPITAL="/EcareServer/comm!findDefHospital.do";
	public static final String URLFINDBRJBXX="/EcareServer/user!findBrJbxx.do";

	public static final String URLFINDJTCY="/EcareServer/user!findJtcy20151110.do";
	public static final String URLREGUSER="/EcareServer/user!regUser.do";
	public static final String URLPERFECTUSER="/EcareServer/user!perfectUser.do";
	
	public static final String URLSAVEJTCY="/EcareServer/user!saveJtcy.do";
	public static final String URLDELJTCY="/EcareServer/user!delJtcy.do";
	public static final String URLUPDATEJTCY="/EcareServer/user!updateJtcy.do";
	public static final String URLMODIFYPASWD="/EcareServer/user!modifyPaswd.do";
	public static final String URLFINDPASSWORD="/EcareServer/user!findPassword.do";

	public static final String URLFINDCARDLISTBYYYDM="/EcareServer/comm!findCardListByYydm.do";	
	public static final String URLFINDDZXXPROVINCE="/EcareServer/comm!findDzxxProvince.do";
	public static final String URLFINDDZXXCITY="/EcareServer/comm!findDzxxCity.do";
	public static final String URLFINDDZXXCITYBYPARENT="/EcareServer/comm!findDzxxCityByParent.do";
	public static final String URLFINDYXTYYXXKBYYYDM="/EcareServer/comm!findYxtYyxxkByYydmAll2.do";
	/**
	 * Unlike most paths here, this one has no leading slash or context name.
	 */
	public static final String URLFINDIMGBYYYDM="common!findImgByYydm.do";
	
	public static final String URLFINDYXTYYXXK="/EcareServer/comm!findYxtYyxxk2.do";
	public static final String URLFINDMYDTM="myddc!findMydtm.do";//就诊小结：查询我的电子单
	public static final String URLFINDJKZS="health!findJkzs.do";//健康指数

	public static final String URLSAVEMESSAGE="/EcareServer/user!saveMessage.do";
	public static final String URLFINDHOSPITALMENUS="/EcareServer/menu!findHospitalMenus.do";//根据医院编号查询 医院的具体科系,提供给医生资讯使用

	public static final String URLFINDSEARCHTREE="hospital!findSearchTree.do";
	public static final String URLFINDNEXTTREE="hospital!findNextTree.do";
	public static final String URLFINDLASTTREE="hospital!findLastTree.do";

	
	public static final String URLEXECALIPAYPAYNATIVE="alipay!execAlipayPayNative.do";
	public static final String URLUNBINDUSER="alipay!unBindUser.do";
	
	public static final String URLUPDATE="/EcareServer/comm!findAndroidUpdateVersion.do";//app升级

	/**
	 * A complete address in its own right, independent of HOSTMAIN and MAIN.
	 */
	public  static  final String URLIMAGE="http://203.0.113.10:8090/down/splash.png";
	public  static  final String URLSAVEMYDDCXX="myddc!saveMyddcxx.do";

	/**
	 * The page address with the chosen member's JSON, encoded, as its last parameter "userinfo", in
	 * place of the one an earlier choice left there.
	 */
	public static String userinfoUrl(String url, String userinfo) {
		// url must not be null. The regex removes everything from the first "?userinfo=" or
		// "&userinfo=" to the end, including any parameters after it. For example,
		// "a.html?x=1&userinfo=%7B%7D" becomes "a.html?x=1", and "a.html?userinfo=..." becomes
		// "a.html".
		String page = url.replaceFirst("[?&]userinfo=.*$", "");
		// The separator depends on what remains: "a.html?x=1" gets "&" and "a.html" gets "?".
		// Encoding keeps JSON characters such as braces, quotes and spaces inside the one
		// parameter. Because userinfo is always appended last, the next call's regex removes it
		// whole.
		return page + (page.contains("?") ? "&" : "?") + "userinfo=" + Uri.encode(userinfo);
	}
}
