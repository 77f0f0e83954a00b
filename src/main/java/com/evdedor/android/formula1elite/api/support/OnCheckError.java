/*
 * Receives the one outcome of a ConnectionCheck.doCheck run.
 */
package com.evdedor.android.formula1elite.api.support;

public interface OnCheckError {
    void onCheckError(CheckErrorType type);
}
