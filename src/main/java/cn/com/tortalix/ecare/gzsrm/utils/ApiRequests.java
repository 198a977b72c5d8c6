/*
 * Builds Volley StringPostRequest objects that send the app-wide headers from MyApplication. Each
 * request makes exactly one attempt, with a ten-second timeout, and bypasses the response cache.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.content.Context;

import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.util.Map;

/**
 * @Description: volley主要方法重写请求
 */
public class ApiRequests {
	/**
	 * This is 10,000 ms, or 10 seconds, per attempt. The field is static but not final.
	 */
	private static int SOCKET_TIMEOUT = 10000; // milliseconds
    public static StringPostRequest getDummyObjectPost(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                                       String url, final Map<String, String> params, Context context){
		
		StringPostRequest postRequest = new StringPostRequest(url, listener, errorListener,params, context){
			 @Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            // Volley calls this when it sends the request, so header changes made in
		            // MyApplication after the request is built still take effect.
		            return MyApplication.getInstance().getHeaderparams();
		        }
			 @Override
			 public RetryPolicy getRetryPolicy() {
				 // Zero retries means a single 10-second attempt, so the backoff multiplier of 1.0
				 // is never applied.
				 RetryPolicy policy = new DefaultRetryPolicy(SOCKET_TIMEOUT,
					        0,
					        1.0f); 
				 return policy;
			 }
		};
        // Each POST goes to the network and is never answered from Volley's cache.
        postRequest.setShouldCache(false);
        return postRequest;
	}
}
