package com.qq.e.comm.plugin.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map that keeps every value put under a key.
 */
public class MultiValueMap<K, V> {

    private final Map<K, Collection<V>> values = new ConcurrentHashMap<K, Collection<V>>();

    /**
     * Synchronized so that two puts for a new key cannot each create a list and lose one of them.
     * Duplicate values are kept.
     */
    public synchronized void put(K key, V value) {
        Collection<V> list = values.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<V>();
            values.put(key, list);
        }
        list.add(value);
    }

    /**
     * The values of key, empty for a key that has none.
     */
    public Collection<V> get(K key) {
        // Never returns null. The list returned is live, but being copy-on-write, iterating it
        // during puts sees a snapshot and does not throw.
        Collection<V> list = values.get(key);
        return list == null ? Collections.<V>emptyList() : list;
    }
}
