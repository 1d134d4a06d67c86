// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by Maven Central): only the members this project calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;

/** A navigator whose scrolling keeps the shown title at a chosen fraction of its width. */
public class b_2 extends a_2 {
    public b_2(Context context) {
        super(context);
    }

    /** 0 keeps the shown title at the left edge, 0.5 in the centre, 1 at the right edge. */
    public void setScrollPivotX(float scrollPivotX) {
        setScrollPivotXInternal(scrollPivotX);
    }
}
