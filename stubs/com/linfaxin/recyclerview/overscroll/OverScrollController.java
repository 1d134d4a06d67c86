// Stand-in for linfaxin RecyclerView (com.linfaxin.recyclerview, not served by Maven Central): only the members this project calls.
package com.linfaxin.recyclerview.overscroll;

/** Names the listener told how far a list has been pulled past its top. */
public final class OverScrollController {
    private OverScrollController() {
    }

    public interface OverScrollChangeListener {
        /** offset: how far the list is pulled past its edge, in pixels (0 when back in place). */
        void onOverScrollChanged(int offset);
    }
}
