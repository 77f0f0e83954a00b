/*
 * Receives a successful request's raw response body, not yet parsed.
 */
package com.evdedor.android.formula1elite.api.request;

@FunctionalInterface
public interface OnSuccess {
    void onParseFinished(String responseData);
}
