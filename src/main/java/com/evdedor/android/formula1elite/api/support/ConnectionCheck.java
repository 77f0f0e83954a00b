/*
 * Probes whether the configured server answers by fetching the current year's driver standings.
 * The outcome is reported as reachable, server failure or device-side failure.
 */
package com.evdedor.android.formula1elite.api.support;

import android.content.Context;

import com.evdedor.android.formula1elite.MainActivity;
import com.evdedor.android.formula1elite.api.ergast.RemoteRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ConnectionCheck {
    private RequestQueue requestQueue;
    private Context context;

    public ConnectionCheck(Context context) {
        // A private queue is used because HTTPRequest.addToRequestQueue would replace the 2000 ms
        // policy set below.
        requestQueue = Volley.newRequestQueue(context);
        this.context = context;
    }

    public void doCheck(OnCheckError onCheckError) {

        String url = getTestURL();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                (response) -> {
                    onCheckError.onCheckError(CheckErrorType.NO_ERROR);
                },
                (ex) -> {
                    // A ServerError means the server answered with a failure status. Timeouts,
                    // missing connectivity and every other error count as device errors.
                    if (ex instanceof ServerError) {
                        onCheckError.onCheckError(CheckErrorType.SERVER_ERROR);
                    } else {
                        onCheckError.onCheckError(CheckErrorType.DEVICE_ERROR);
                    }
        });

        // 2000 ms with no retries, so a failed probe reports within about two seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }

    private String getTestURL() {
        return RemoteRequest.getBaseURL(context) + MainActivity.currentYear + "/driverStandings.json";
    }
}
