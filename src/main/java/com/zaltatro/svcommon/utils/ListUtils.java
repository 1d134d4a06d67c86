package com.zaltatro.svcommon.utils;

import java.util.Collection;
import java.util.List;

/** Null-safe list helpers. */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The item at position, or null when the list is null or position is out of range. */
    public static <T> T getItem(List<T> list, int position) {
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }
}
