package com.zenvazo.gcmframwork;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

// Calls the backend; the system property gcm.base_url points it at another server than GCM_Config.BASE_URL
public class Api_web {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// Read on each call, so a property set after this class loads still redirects later
		// requests.
		client.get(System.getProperty("gcm.base_url", GCM_Config.BASE_URL) + url, params, handler);
	}
}
