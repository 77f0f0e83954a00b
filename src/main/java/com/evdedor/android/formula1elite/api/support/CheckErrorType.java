/*
 * Outcomes of a connectivity check, reported through OnCheckError.
 */
package com.evdedor.android.formula1elite.api.support;

public enum CheckErrorType {
    SERVER_ERROR, DEVICE_ERROR, NO_ERROR
}
