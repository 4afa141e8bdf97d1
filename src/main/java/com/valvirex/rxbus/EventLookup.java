/*
 * Wraps a map as an RxJava function that returns the value stored under an Integer key, or null
 * when the key is absent.
 */
package com.valvirex.rxbus;

import java.util.Map;

import rx.functions.Func1;

final class EventLookup implements Func1 {
    private final Map map;

    private EventLookup(Map map) {
        this.map = map;
    }

    static Func1 of(Map map) {
        return new EventLookup(map);
    }

    @Override
    public Object call(Object key) {
        return map.get((Integer) key);
    }
}
