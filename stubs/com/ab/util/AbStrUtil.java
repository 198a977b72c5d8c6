// Stand-in for the AndBase framework's AbStrUtil: string checks.
package com.ab.util;

public class AbStrUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
