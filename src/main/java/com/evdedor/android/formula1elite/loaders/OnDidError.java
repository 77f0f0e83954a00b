package com.evdedor.android.formula1elite.loaders;

@FunctionalInterface
public interface OnDidError {
    /**
     * Carries no detail. The loaders call it only when the request fails, never on a parse error.
     */
    void error();
}
