/*
 * Emptiness checks used throughout the Google Assist code to test optional strings, lists and maps
 * in one call before reading them.
 */
package com.dorsafen.uk.jado.googleassist.util;

import java.util.List;
import java.util.Map;

/**
 * Every overload treats null the same as empty.
 */
public class CollectionUtil {

    public static boolean isEmpty(String data) {
        return data == null || data.isEmpty();
    }    

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }
}
