/*
 * Sends a GET or a form-encoded POST, using a new DefaultHttpClient for each call, and returns the
 * status and UTF-8 body in a map. Any status, including error codes, comes back as a normal
 * result.
 */
package com.valbevan.vssmobile.utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP calls. The result map holds "code" (the HTTP status, Integer) and "data" (the body
 * text); it is empty when the request fails.
 */
public class HttpUtil {

	public static Map<String, Object> sendGet(String url) {
		return execute(new HttpGet(url));
	}

	/**
	 * Posts params as a UTF-8 form.
	 */
	public static Map<String, Object> sendPost(String url, HashMap<String, String> params) {
		HttpPost post = new HttpPost(url);
		// A failure while building the form, including null params, returns an empty map without
		// sending anything.
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<String, Object>();
		}
		return execute(post);
	}

	private static Map<String, Object> execute(HttpUriRequest request) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			// The code is stored before the body is read, so if reading the body throws, the map
			// holds "code" but no "data".
			result.put("code", response.getStatusLine().getStatusCode());
			result.put("data", EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions are only printed, so callers tell failure apart by checking which keys are
		// present.
		return result;
	}
}
