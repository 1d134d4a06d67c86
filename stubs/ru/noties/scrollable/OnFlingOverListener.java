// Stands in for ru.noties:scrollable's OnFlingOverListener (the library is not served).
package ru.noties.scrollable;

/** Hands the rest of a fling that the container could not use on to the child. */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
