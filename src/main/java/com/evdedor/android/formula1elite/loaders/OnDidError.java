package com.evdedor.android.formula1elite.loaders;

@FunctionalInterface
public interface OnDidError {
    /**
     * Carries no detail. The loaders call it when the request fails or its reply fails to parse.
     */
    void error();
}
