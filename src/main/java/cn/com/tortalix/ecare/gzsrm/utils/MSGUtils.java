/*
 * Two shared string constants, "no session" and "empty", used as message values.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

public class MSGUtils {
	public static final String NOSESSION="no session";
	public static final String EMPTY="empty";
}
