// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by Maven Central): only the members this project calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A one-line text title: selected colour when selected, normal colour otherwise. The scale and
 * margin values are kept for subclasses that scale the title while the pager moves.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    protected int mNormalColor;
    protected int mSelectedColor;
    /** Scale of a title that is not selected (1 = same size as selected). */
    protected float mMinScale = 1f;
    /** Whether subclasses shrink the right margin by the width lost to scaling. */
    protected boolean usedNewMargin;
    /** Unscaled text width, in pixels. */
    protected float oWidth;
    protected int mLeft;
    protected int mRight;

    public SimplePagerTitleView(Context context) {
        this(context, null);
    }

    public SimplePagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    /** Text size of the selected title, in sp. */
    public void setSourceSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setUsedNewMargin(boolean usedNewMargin) {
        this.usedNewMargin = usedNewMargin;
    }

    public void setoWidth(float oWidth) {
        this.oWidth = oWidth;
    }

    public void setmLeft(int left) {
        mLeft = left;
    }

    public void setmRight(int right) {
        mRight = right;
    }
}
