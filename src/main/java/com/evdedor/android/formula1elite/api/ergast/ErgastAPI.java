/*
 * Asynchronous season queries: each method only starts a request, and its outcome arrives later
 * through the success or error callback. raceIndex selects one race of the season.
 */
package com.evdedor.android.formula1elite.api.ergast;

import com.evdedor.android.formula1elite.api.request.OnError;
import com.evdedor.android.formula1elite.api.request.OnSuccess;

public interface ErgastAPI {

    void driverStandings(OnSuccess onSuccess, OnError onError);

    void constructorsStandings(OnSuccess onSuccess, OnError onError);

    void circuitsListing(OnSuccess onSuccess, OnError onError);

    void qualifyingResults(OnSuccess onSuccess, OnError onError, int raceIndex);

    void raceResults(OnSuccess onSuccess, OnError onError, int raceIndex);
}
