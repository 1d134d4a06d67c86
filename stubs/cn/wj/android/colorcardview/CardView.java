// Stand-in for ColorCardView (cn.wj.android.colorcardview, not served by Maven Central): only the members this project calls.
package cn.wj.android.colorcardview;

import android.content.Context;
import android.util.AttributeSet;

/** A card with rounded corners and a shadow: the support library's CardView. */
public class CardView extends android.support.v7.widget.CardView {
    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
