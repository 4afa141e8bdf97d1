/*
 * Wraps a map as an RxJava function that returns the value stored under an Integer key, or null
 * when absent; used for sticky lookups.
 */
package com.valvirex.rxbus;

import java.util.Map;

import rx.functions.Func1;

final class StickyLookup implements Func1 {
    private final Map map;

    private StickyLookup(Map map) {
        this.map = map;
    }

    static Func1 of(Map map) {
        return new StickyLookup(map);
    }

    @Override
    public Object call(Object key) {
        return map.get((Integer) key);
    }
}
