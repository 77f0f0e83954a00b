/*
 * Implements the season queries over HTTP for the one year given at construction. Each method
 * builds its URL from the configured base address, the year and a fixed path, then sends a GET
 * through the shared HTTPRequest queue. The raw response text goes to OnSuccess unparsed, or the
 * error's localized message goes to OnError. Parsing is left to the callers.
 */
package com.evdedor.android.formula1elite.api.ergast;

import android.content.Context;

import com.evdedor.android.formula1elite.api.request.HTTPRequest;
import com.evdedor.android.formula1elite.api.request.OnError;
import com.evdedor.android.formula1elite.api.request.OnSuccess;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import androidx.preference.PreferenceManager;

public class RemoteRequest implements ErgastAPI {

    private Context context;
    /**
     * Season put into every URL. It is fixed for the object's lifetime, so another season needs a
     * new RemoteRequest.
     */
    private int year;

    public RemoteRequest(Context context, int year) {
        this.context = context;
        this.year = year;
    }

    @Override
    public void driverStandings(OnSuccess onSuccess, OnError onError) {

        // Volley delivers both callbacks on the main thread. The error message can be null when
        // the failure carries no message text.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getDriversURL(),
                (response) -> onSuccess.onParseFinished(response),
                (ex) -> onError.onError(ex.getLocalizedMessage()));

        HTTPRequest.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public void constructorsStandings(OnSuccess onSuccess, OnError onError) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, getConstructorsURL(),
                (response) -> onSuccess.onParseFinished(response),
                (ex) -> onError.onError(ex.getLocalizedMessage()));

        HTTPRequest.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public void circuitsListing(OnSuccess onSuccess, OnError onError) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, getCircuitsURL(),
                (response) -> onSuccess.onParseFinished(response),
                (ex) -> onError.onError(ex.getLocalizedMessage()));

        HTTPRequest.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public void qualifyingResults(OnSuccess onSuccess, OnError onError, int raceIndex) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, getQualifyingsURL(raceIndex),
                (response) -> onSuccess.onParseFinished(response),
                (ex) -> onError.onError(ex.getLocalizedMessage()));

        HTTPRequest.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public void raceResults(OnSuccess onSuccess, OnError onError, int raceIndex) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, getResultsURL(raceIndex),
                (response) -> onSuccess.onParseFinished(response),
                (ex) -> onError.onError(ex.getLocalizedMessage()));

        HTTPRequest.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The server's base address: the "ergast_url" setting, or the public Ergast API when unset.
     */
    public static String getBaseURL(Context context) {
        // Read each time a URL is built, so a changed setting applies to the next request. The
        // value must end with a slash, because the builders below append the year with no
        // separator.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ergast_url", "https://ergast.com/api/f1/");
    }

    private String getDriversURL() {
        return getBaseURL(context) + this.year + "/driverStandings.json";
    }

    private String getConstructorsURL() {
        return getBaseURL(context) + this.year + "/constructorStandings.json";
    }

    private String getCircuitsURL() {
        // There is no sub-path here: for year 2019 the URL is the base followed by "2019.json".
        return getBaseURL(context) + this.year + ".json";
    }

    private String getQualifyingsURL(int index) {
        // With year 2019 and index 3 this gives the base followed by "2019/3/qualifying.json". The
        // index is not checked, so zero or a negative value is sent as is.
        return getBaseURL(context) + this.year + "/" + index + "/qualifying.json";
    }

    private String getResultsURL(int index) {
        return getBaseURL(context) + this.year + "/" + index + "/results.json";
    }
}
