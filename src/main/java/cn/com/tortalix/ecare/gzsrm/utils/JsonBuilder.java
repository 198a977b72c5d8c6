/*
 * Single shared serializer that writes every property, so a bean whose name is null gives
 * {"name":null} instead of {}.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonBuilder {

	private static JsonBuilder instance = new JsonBuilder();

	public static JsonBuilder getInstance() {
		return instance;
	}

	/**
	 * JSON text of obj, null properties written as null instead of left out.
	 */
	public String toJsonWithNull(Object obj) {
		return JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue);
	}
}
