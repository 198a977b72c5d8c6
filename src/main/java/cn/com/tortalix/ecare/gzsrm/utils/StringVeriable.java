/*
 * Shared string constants: the empty string, upper-case TRUE and FALSE, and the separators comma,
 * semicolon, hash and slash.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

public class StringVeriable {
	public static final String STR_EMPTY="";
	public static final String STR_TRUE="TRUE";
	public static final String STR_FALSE="FALSE";
	public static final String STR_SPLIT=",";
	public static final String STR_SPLIT_CHSS=";";
	public static final String STR_SPLIT_ZD="#";
	public static final String STR_SPLIT_CHSSIDS="/";
	
}
