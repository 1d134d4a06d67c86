// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by Maven Central): only the members this project calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

/** A plain text title that switches between its normal and selected colour. */
public class b_2 extends SimplePagerTitleView {
    public b_2(Context context) {
        super(context);
    }
}
