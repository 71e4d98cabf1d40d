/*
 * Volley request that parses the response body as JSON into an instance of the given class with
 * Gson and hands it to one listener that also receives errors. Each request starts from static
 * default JSON Accept and Content-Type headers, then overlays caller-supplied headers, and
 * getHeaders returns that per-request map.
 */
package org.brinovio.master.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BrinovioGsonRequest<T> extends JsonRequest<T> {
	private Gson mGson = new Gson();
	private Class<T> mClass;
	/**
	 * Static defaults shared by every request; each request copies them into its own map.
	 */
	private static HashMap<String, String> headers = new HashMap<String, String>();
	/**
	 * Copied at construction, so putAll on one request never alters the shared defaults.
	 */
	private final HashMap<String, String> mHeaders = new HashMap<String, String>(headers);
	private final BrinovioUIDataListener<T> mListener;
	static {
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json; charset=UTF-8");
	}

	public BrinovioGsonRequest(int method, String url, String requestBody,
			Class<T> clazz, BrinovioUIDataListener<T> listener, Map<String, String> header) {
		// The listener is passed as both the success and the error listener, so it implements both
		// Volley listener interfaces.
		super(method, url, requestBody, listener, listener);
		mClass = clazz;
		mListener = listener;
		// Initial timeout of 5 * 10000 = 50000 ms, at most one retry, backoff multiplier 1.0.
		setRetryPolicy(new DefaultRetryPolicy(5 * 10000, 1, 1.0f));
		// drop any authorization present in this request's headers
		if(mHeaders.containsKey("Authorization")){
			mHeaders.remove("Authorization");
		}
		// Entries in header overwrite the defaults of the same name for this request only.
		if(header!=null){
			mHeaders.putAll(header);
		}
	}

	public BrinovioGsonRequest(String url, Class<T> clazz, String requestBody,
			BrinovioUIDataListener<T> listener, Map<String, String> header) {
		// Defaults the method to GET; requestBody is still passed along.
		this(Request.Method.GET, url, requestBody, clazz, listener,header);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> res;
		try {
			// Charset comes from the response Content-Type header; HttpHeaderParser falls back to
			// ISO-8859-1 when none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The cache entry is built from the response's cache headers.
			res = Response
					.success(mGson.fromJson(jsonString, mClass),
							HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset is reported through the error listener as a ParseError.
			res = Response.error(new ParseError(e));
		}
		return res;
	}

	@Override
	protected void deliverResponse(T t) {
		// Skips delivery when no listener was given.
		if (mListener != null) {
			mListener.onResponse(t);
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders;
	}
}
