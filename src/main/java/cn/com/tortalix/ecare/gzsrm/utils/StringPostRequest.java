/*
 * Volley request that POSTs a map as form parameters and hands the reply body to a success
 * listener as a string. Volley calls getParams to build the body, then parseNetworkResponse on a
 * network thread, then deliverResponse, which Volley's default delivery runs on the main thread.
 * Errors go to the ErrorListener given to super.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Form POST of params, delivering the reply body as a UTF-8 string.
 */
public class StringPostRequest extends Request<String> {

	private Response.Listener<String> listener;
	private Map<String, String> params;

	public StringPostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params, Context context) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The body is always decoded as UTF-8, whatever charset the response headers name; the
		// cache entry comes from those headers.
		return Response.success(new String(response.data, Charset.forName("UTF-8")),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// listener is called without a null check, so one must be given to the constructor.
		listener.onResponse(response);
	}
}
