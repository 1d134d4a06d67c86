/*
 * Supplies the sort letters that LetterComparator orders items by.
 */
package com.dalvotix.client.uploads.ui.view;

public interface SortItem {
    public String getSortLetters();
}
