// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by Maven Central): only the members this project calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The common navigator: the adapter's titles in a horizontal row (scrolling when they don't fit,
 * or sharing the width in adjust mode) with the adapter's indicator drawn over the row.
 */
public class a_2 extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    private final List<Rect> titleBounds = new ArrayList<>();
    /** How far each title is selected, from 0 (left) to 1 (entered). */
    private float[] selectedness = new float[0];

    private boolean adjustMode;
    private boolean skimOver;
    private int topPadding;
    private int bottomPadding;
    private int indicatorBottomMargin;
    private int textMarginLeft;
    private int textMarginRight;
    private float scrollPivotX = 0.5f;
    private boolean firstTitleMarginLeft = true;

    private int currentIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private float lastPositionSum = -1;

    public a_2(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        rebuildIfBuilt();
    }

    /** When true, titles passed over while jumping several pages also get enter and leave events. */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        rebuildIfBuilt();
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        rebuildIfBuilt();
    }

    /** Space between the indicator and the bottom edge, in pixels. */
    public void setBottomMargin(int margin) {
        this.indicatorBottomMargin = margin;
        rebuildIfBuilt();
    }

    /** Left margin of each title, in pixels. */
    public void setTextMarginLeft(int margin) {
        this.textMarginLeft = margin;
        rebuildIfBuilt();
    }

    /** Right margin of each title, in pixels. */
    public void setTextMarginRight(int margin) {
        this.textMarginRight = margin;
        rebuildIfBuilt();
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    void setScrollPivotXInternal(float pivotX) {
        this.scrollPivotX = pivotX;
    }

    void setFirstTitleMarginLeft(boolean keep) {
        this.firstTitleMarginLeft = keep;
        rebuildIfBuilt();
    }

    private void rebuildIfBuilt() {
        if (titleContainer != null) {
            build();
        }
    }

    private void build() {
        removeAllViews();
        titleContainer = null;
        indicator = null;
        if (adapter == null) {
            selectedness = new float[0];
            return;
        }
        Context context = getContext();
        View root;
        FrameLayout content = new FrameLayout(context);
        if (adjustMode) {
            root = content;
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new HorizontalScrollView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root = scrollView;
        }
        if (adjustMode) {
            scrollView = null;
        }

        indicatorContainer = new FrameLayout(context);
        content.addView(indicatorContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(0, topPadding, 0, bottomPadding);
        // Match parent: as wide as the titles, or as the navigator when they are narrower (so a
        // gravity set on the container places them).
        content.addView(titleContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int count = adapter.getCount();
        selectedness = new float[count];
        for (int i = 0; i < count; i++) {
            final IPagerTitleView title = adapter.getTitleView(context, i);
            if (!(title instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams lp;
            if (adjustMode) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            lp.leftMargin = (i == 0 && !firstTitleMarginLeft) ? 0 : textMarginLeft;
            lp.rightMargin = textMarginRight;
            titleContainer.addView((View) title, lp);
        }

        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = indicatorBottomMargin;
            indicatorContainer.addView((View) indicator, lp);
        }

        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));

        if (currentIndex >= count) {
            currentIndex = Math.max(0, count - 1);
        }
        lastPositionSum = -1;
        if (count > 0) {
            select(currentIndex, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        titleBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            titleBounds.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(titleBounds);
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                indicator.onPageSelected(currentIndex);
            }
        }
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollTo(currentIndex, 0f, false);
        }
    }

    public void onPageSelected(int position) {
        int count = titleCount();
        if (position < 0 || position >= count) {
            return;
        }
        currentIndex = position;
        select(position, scrollState == ViewPager.SCROLL_STATE_IDLE);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleCount();
        if (count == 0) {
            return;
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        float sum = position + positionOffset;
        boolean leftToRight = lastPositionSum < 0 || sum >= lastPositionSum;
        lastPositionSum = sum;
        int next = Math.min(position + 1, count - 1);
        if (!skimOver && scrollState == ViewPager.SCROLL_STATE_SETTLING
                && position != currentIndex && next != currentIndex) {
            // Jumping over several pages: the titles passed over are left as they are.
            scrollTo(position, positionOffset, true);
            return;
        }
        for (int i = 0; i < count; i++) {
            if (i == position) {
                setSelectedness(i, 1f - positionOffset, leftToRight, false);
            } else if (i == next) {
                setSelectedness(i, positionOffset, leftToRight, false);
            } else {
                setSelectedness(i, 0f, leftToRight, false);
            }
        }
        scrollTo(position, positionOffset, true);
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            lastPositionSum = -1;
            select(currentIndex, true);
        }
    }

    private int titleCount() {
        return titleContainer == null ? 0 : titleContainer.getChildCount();
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    private void select(int position, boolean settle) {
        int count = titleCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                title(i).onSelected(i, count);
            } else {
                title(i).onDeselected(i, count);
            }
            if (settle) {
                setSelectedness(i, i == position ? 1f : 0f, i > position, true);
            }
        }
        if (settle) {
            scrollTo(position, 0f, true);
        }
    }

    private void setSelectedness(int index, float value, boolean leftToRight, boolean force) {
        if (index >= selectedness.length) {
            return;
        }
        if (!force && selectedness[index] == value) {
            return;
        }
        selectedness[index] = value;
        int count = titleCount();
        if (value >= 0.5f) {
            title(index).onEnter(index, count, value, leftToRight);
        } else {
            title(index).onLeave(index, count, 1f - value, leftToRight);
        }
    }

    /** Scrolls the row so the title being shown sits at the pivot (0.5 = centre). */
    private void scrollTo(int position, float offset, boolean smooth) {
        if (scrollView == null || titleContainer == null || titleContainer.getChildCount() == 0) {
            return;
        }
        int count = titleContainer.getChildCount();
        View a = titleContainer.getChildAt(Math.min(position, count - 1));
        View b = titleContainer.getChildAt(Math.min(position + 1, count - 1));
        float centerA = a.getLeft() + a.getWidth() / 2f;
        float centerB = b.getLeft() + b.getWidth() / 2f;
        float center = centerA + (centerB - centerA) * offset;
        int x = (int) (center - scrollView.getWidth() * scrollPivotX);
        if (smooth && scrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }
}
