/*
 * Volley request for the app's HTTP calls. The constructors fill in the method (GET when none is
 * given), an optional body and optional headers. Volley reads getHeaders, getBodyContentType and
 * getBody while sending. parseNetworkResponse then turns the raw bytes into text on a worker
 * thread, and deliverResponse hands that text to the listener.
 */
package com.brinovio.eapilpanorama.utility.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * Request whose reply is handed over as UTF-8 text; an optional body is sent as UTF-8 JSON and
 * the given headers (null for none) go with it.
 */
public class EPStringRequest extends Request<String> {
    /**
     * This content type is reported even for GET requests without a body, because
     * getBodyContentType does not check mRequestBody.
     */
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";
    private final BrinovioUIDataListener<String> mListener;
    private final String mRequestBody;
    private final Map<String, String> mHeaders;

    public EPStringRequest(int method, String url, String requestBody,
            BrinovioUIDataListener<String> listener, Map<String, String> headers) {
        // The same listener goes to Volley as the error listener, so that one object receives both
        // replies and failures.
        super(method, url, listener);
        mListener = listener;
        mRequestBody = requestBody;
        mHeaders = headers;
    }

    public EPStringRequest(int method, String url, BrinovioUIDataListener<String> listener,
            Map<String, String> headers) {
        this(method, url, null, listener, headers);
    }

    public EPStringRequest(String url, BrinovioUIDataListener<String> listener, Map<String, String> headers) {
        this(Method.GET, url, null, listener, headers);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The bytes are decoded as UTF-8 whatever charset the reply declares. parseCacheHeaders
        // keeps the server's cache headers for Volley's cache.
        String text = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener, the parsed reply is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A given map replaces the default headers entirely instead of being added to them.
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }
}
