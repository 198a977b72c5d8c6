/*
 * Builds a new SimpleDateFormat on each call, so no formatter instance is ever shared between
 * threads.
 */
package cn.com.tortalix.ecare.gzsrm.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTimeUtil {

	public static String yyyy_MM_dd = "yyyy-MM-dd";
	public static String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";

	public static String DateToStr(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
