// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by Maven Central): only the members this project calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;

/** A navigator that can drop the left margin of its first title. */
public class c_2 extends a_2 {
    public c_2(Context context) {
        super(context);
    }

    /** False lets the first title start at the left edge; true gives it the text margin too. */
    public void setMarginLeft(boolean marginLeft) {
        setFirstTitleMarginLeft(marginLeft);
    }
}
