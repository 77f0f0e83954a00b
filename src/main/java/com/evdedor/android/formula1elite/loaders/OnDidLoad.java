package com.evdedor.android.formula1elite.loaders;

import java.util.List;

@FunctionalInterface
public interface OnDidLoad<T> {
    /**
     * The list can be empty or partial when the response could not be fully parsed.
     */
    void finished(List<T> list);
}
