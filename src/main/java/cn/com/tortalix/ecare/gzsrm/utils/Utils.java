/*
 * Parses JSON object text with fastjson into a map from its top-level keys to their values.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class Utils {

	/**
	 * The JSON object text as a map.
	 */
	public static Map<String, Object> getMap(String json) {
		return JSON.parseObject(json);
	}
}
