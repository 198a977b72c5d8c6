/*
 * Small null-tolerant string checks: blankness, equality and a mobile-number pattern.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

public class StringUtil {

	/**
	 * True for null, "" and blanks only.
	 */
	public static boolean isEmpty(String str) {
		// trim() strips every character at or below a space, so tabs and newlines alone also count
		// as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Null-safe equals: two nulls are equal.
	 */
	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}

	/**
	 * A mainland mobile number: 11 digits starting 13 to 19.
	 */
	public static boolean isMobile(String str) {
		// matches() needs the whole string to fit: exactly eleven digits, a leading 1 and a second
		// digit from 3 to 9. "12345" fails on length, and any leading or trailing space also
		// fails.
		return str != null && str.matches("1[3-9]\\d{9}");
	}
}
