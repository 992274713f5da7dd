/*
 * Static map helpers; the class cannot be instantiated.
 */
package com.albevex.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class MapHelper {

    private MapHelper() {}

    /**
     * A copy ordered by key that keeps insertion order, so an entry put again goes to the end.
     */
    public static <V> Map<String, V> sortByKey(Map<String, V> map) {
        // TreeMap sorts keys in String order, so "B" comes before "a"; keys added to the result
        // later go after the sorted ones.
        return new LinkedHashMap<String, V>(new TreeMap<String, V>(map));
    }
}
