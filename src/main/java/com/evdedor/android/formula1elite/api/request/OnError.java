/*
 * Receives a failed request's message text, which can be null.
 */
package com.evdedor.android.formula1elite.api.request;

@FunctionalInterface
public interface OnError {
    void onError(String exceptionDetail);
}
