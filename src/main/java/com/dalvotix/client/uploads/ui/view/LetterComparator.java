/*
 * Orders SortItem objects by their sort letters, putting "@" before everything and "#" after
 * everything; other values use String.compareTo.
 */
package com.dalvotix.client.uploads.ui.view;

import java.util.Comparator;

/**
 * 对实现了SortItem接口的类实现排序
 */
public class LetterComparator implements Comparator {@Override
public int compare(Object o1, Object o2) {
    // The raw Comparator casts both arguments, so a non-SortItem throws ClassCastException.
    return this.compareLetters((SortItem) o1,(SortItem) o2);
}
    public int compareLetters(SortItem o1, SortItem o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
