package com.ibm.wsaa.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A Map that keeps its keys in insertion order. Putting a key that is already there keeps its
 * place.
 */
public class OrderedMap extends LinkedHashMap {

    public OrderedMap() {
        super();
    }

    /** The keys in order. */
    public List keyList() {
        return new ArrayList(keySet());
    }

    /** The values in key order. */
    public List valueList() {
        return new ArrayList(values());
    }

    /** Puts the entry in first place (an entry already under the key is moved there). */
    public void insertFirst(Object key, Object value) {
        OrderedMap rest = new OrderedMap();
        rest.putAll(this);
        rest.remove(key);
        clear();
        put(key, value);
        putAll(rest);
    }
}
