package com.evdedor.android.formula1elite.loaders;

import java.util.List;

@FunctionalInterface
public interface OnDidLoad<T> {
    /**
     * The list can be empty, when the reply holds no entries.
     */
    void finished(List<T> list);
}
