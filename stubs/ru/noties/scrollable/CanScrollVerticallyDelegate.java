// Stands in for ru.noties:scrollable's CanScrollVerticallyDelegate (the library is not served).
package ru.noties.scrollable;

/** Tells a scrolling container whether the child can still scroll in a direction. */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
