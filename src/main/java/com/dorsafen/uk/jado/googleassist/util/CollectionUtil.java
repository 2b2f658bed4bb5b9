package com.dorsafen.uk.jado.googleassist.util;

import java.util.List;

/**
 * Both overloads treat null the same as empty.
 */
public class CollectionUtil {

    public static boolean isEmpty(String data) {
        return data == null || data.isEmpty();
    }    

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
