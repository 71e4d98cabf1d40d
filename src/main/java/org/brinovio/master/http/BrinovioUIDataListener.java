package org.brinovio.master.http;

import com.android.volley.Response;

/**
 * One object for both Volley callbacks: the parsed reply and the error.
 */
public interface BrinovioUIDataListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
