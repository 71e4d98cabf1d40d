/*
 * RequestQueue subclass whose constructors pass straight to Volley's, adding no behavior of its
 * own.
 */
package org.brinovio.master.http;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.toolbox.Volley;

public class BrinovioRequestQueue extends RequestQueue {

    public BrinovioRequestQueue(Cache cache, Network network,
            int threadPoolSize, ResponseDelivery delivery) {
        super(cache, network, threadPoolSize, delivery);
    }

    public BrinovioRequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
    }

    public BrinovioRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }

    /**
     * Returns a plain Volley queue built from the context, not a BrinovioRequestQueue, so callers
     * get Volley's default cache and network setup.
     */
    public static RequestQueue newRequestQueue(Context context){
        return Volley.newRequestQueue(context);
    }
}
