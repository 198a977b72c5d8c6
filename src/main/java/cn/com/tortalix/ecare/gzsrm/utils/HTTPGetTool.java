/*
 * One shared instance builds a URL-encoded body from name/value pairs, adds the app-wide headers,
 * posts it and parses the reply as a fastjson object.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.NameValuePair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Blocking form POST for worker threads.
 */
public class HTTPGetTool {

	/**
	 * Holds no fields, so the one instance can serve several threads.
	 */
	private static HTTPGetTool tool = new HTTPGetTool();

	public static HTTPGetTool getTool() {
		return tool;
	}

	/**
	 * Posts params as a UTF-8 form with the app's headers; returns the JSON reply, or null when the
	 * request fails or the reply is not a JSON object.
	 */
	public JSONObject post(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Spaces become + and & becomes %26, so name "a b" with value "x&y" gives
				// a+b=x%26y; a null name or value throws and makes the call return null.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Set after Content-Type, so a header of that name in the shared map replaces it.
			for (Map.Entry<String, String> header : MyApplication.getInstance().getHeaderparams().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, even another 2xx, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return JSON.parseObject(IO.readString(conn.getInputStream()));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
