/*
 * Treats null and the zero-length string as empty. A string of spaces such as " " is not empty.
 */
package cn.com.tortalix.ecare.gzsrm.update.utils;

public class TextUtils {
	public static boolean isEmpty(String str) {
		if(str==null||str.equals("")){
			return true;
		}else{
			return false;
		}
	}
}
