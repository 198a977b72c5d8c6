/*
 * Returns a random UUID in its 36-character text form.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import java.util.UUID;

public class UUIDGenerator {

	/**
	 * A random UUID with its dashes, e.g. for unique file names.
	 */
	public static String getFullUUID() {
		return UUID.randomUUID().toString();
	}
}
