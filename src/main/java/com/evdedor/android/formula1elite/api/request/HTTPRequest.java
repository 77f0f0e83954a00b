/*
 * Process-wide holder of the one Volley request queue that requests share, giving a uniform
 * timeout policy to each request added.
 */
package com.evdedor.android.formula1elite.api.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HTTPRequest {

    private static HTTPRequest instance;
    private RequestQueue requestQueue;
    private static Context ctx;
    private final int CONNECTION_TIMEOUT = 2500;

    private HTTPRequest(Context context) {
        ctx = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Only the first caller's context is kept, and later contexts are ignored.
     */
    public static synchronized HTTPRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new HTTPRequest(ctx);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Using the application context keeps the queue from holding on to an activity.
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {

        // A request with any other timeout gets 2500 ms, one retry and a backoff multiplier of
        // 1.0. The check skips requests whose timeout is already 2500.
        if (req.getRetryPolicy().getCurrentTimeout() != CONNECTION_TIMEOUT) {
            req.setRetryPolicy(new DefaultRetryPolicy(CONNECTION_TIMEOUT, 1, 1.0f));
        }

        getRequestQueue().add(req);
    }
}
