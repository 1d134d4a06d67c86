/*
 * A horizontally scrolling row of TextView tabs tied to a ViewPager: the tabs are rebuilt from the
 * pager's adapter, clicking a tab moves the pager, and pager scrolling scrolls the strip and
 * blends the size and colour of the two tabs being crossed. A single PageListener serves as the
 * pager's page-change listener, adapter-change listener and data-set observer, so every pager
 * event reaches the strip through it. When the adapter also implements TabAdapter, pager positions
 * and tab positions are converted through it in both directions; otherwise the two are the same
 * number. Binding happens either by calling setViewPager or automatically when the strip is placed
 * directly inside a ViewPager as a decor view.
 */
package com.dalvotix.client.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.util.VersionUtil;

import java.lang.ref.WeakReference;

/**
 * Tab Strip的组件，用来控制ViewPager的切换
 * 
 */
@ViewPager.DecorView
public class PagerSlidingTabStrip extends HorizontalScrollView {
    
	/**
	 * 提供tab的数量、标题，以及tab位置与ViewPager位置之间的换算
	 * 
	 */
    public interface TabAdapter {
        
        /**
         * Number of tabs, which may differ from the pager's page count.
         */
        int getCount();

        /**
         * Maps a tab to the pager page a click should move to.
         */
        int getPagerPosition(int tabPosition);

        /**
         * Maps a pager page to its tab; adjacent pages that map to the same tab cause no tab
         * animation while scrolling between them.
         */
        int getRealPosition(int pagerPosition);
        
        CharSequence getTitle(int position);
    }

    /**
     * tab被点击时回调
     * 
     * 
     */
    public interface OnTabClickListener {
        void onTabClicked(int tabPosition);
    }

    public interface OnTabChangeListener {
        void onTabChanged(int tabPosition);
    }
    
    private ViewPager viewPager;
    private final PageListener pageListener = new PageListener();
    /**
     * Held weakly so a later setViewPager can unregister the observer from the previously bound
     * adapter without keeping that adapter alive.
     */
    private WeakReference<PagerAdapter> cachedAdapter;
    
    private LinearLayout tabContainer;

    private int tabCount;
    /**
     * 1 when the current adapter implements TabAdapter, 0 otherwise; every position conversion in
     * the class checks this.
     */
    private int adapterType;
    
    // 之前的位置
    private int lastPosition = -1;

    /**
     * Pixels left to the left of the current tab when scrolling to it, so the previous tab stays
     * partly visible.
     */
    private int scrollOffset = 52;
    private int tabPaddingLeftRight;
    private int tabBackground = -1;
    private int textSize;
    /**
     * All tabs are rendered at this size; unselected tabs are shrunk by scaling towards textSize
     * rather than by changing their font size.
     */
    private int targetTextSize;
    private int textColor;
    private int typefaceStyle;
    private int targetTextColor;

    private LinearLayout.LayoutParams tabLayoutParams;
    private OnTabClickListener tabClickListener;
    private OnTabChangeListener tabChangeListener;
    private Typeface typeface = null;
    private Drawable leftShadow = null;
    private Drawable rightShadow = null;

    private int lastScrollX = 0;

    /**
     * True only when the strip was bound through onAttachedToWindow; setViewPager clears it, so a
     * pager bound by an explicit call is not unbound on detach.
     */
    private boolean attached = true;
    /**
     * While this is 1, scrollToCurrentItem and setViewPager leave every tab in the unselected look
     * instead of highlighting the current page.
     */
    private int pendingSelection = 0;
    
    //设置tab切换的动画效果
    private boolean smoothScroll  = false;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the tab row stretch to the full width when the tabs are narrower than the strip.
        setFillViewport(true);
        // Needed so onDraw runs and the edge shadows are painted.
        setWillNotDraw(false);
        // tab的容器，采用横向方式
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER_VERTICAL));
        addView(tabContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        targetTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        // 设置属性信息
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingPagerSlidingTabStrip, defStyle, 0);
        tabPaddingLeftRight = a.getDimensionPixelOffset(5, tabPaddingLeftRight);
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(2, 0xFF666666);
        typefaceStyle = a.getInt(1, Typeface.NORMAL);
        targetTextSize = a.getDimensionPixelSize(7, targetTextSize);
        targetTextColor = a.getColor(6, 0xFF5BB903);
        leftShadow = a.getDrawable(3);
        rightShadow = a.getDrawable(4);
        // The TypedArray must be recycled once all values are read.
        a.recycle();
        // 设置tab的属性信息
        tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();

        // Auto-binding happens only as a direct child of a ViewPager, which the DecorView
        // annotation allows.
        if (!(parent instanceof ViewPager)) {
            return;
        }

        setViewPager((ViewPager) parent);
        // Set after setViewPager, which clears it, so this binding is the one undone on detach.
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (viewPager != null) {
            if (attached) {
                // Passing null as the new adapter unregisters the observer and leaves the tabs as
                // they are, without rebuilding.
                onAdapterChanged(viewPager.getAdapter(), null);
                viewPager.setOnPageChangeListener(null);
                viewPager.removeOnAdapterChangeListener(pageListener);
                viewPager = null;
            }
        }
    }

    /**
     * 设置ViewPager的滑动动画
     */
    public void setPageAnimal(boolean smoothScroll){
        this.smoothScroll = smoothScroll;
    }
    
    /**
     * 设置ViewPager的协议对象
     */
    public void setViewPager( final ViewPager viewPager ) {
        // 设置没有绑定成功
        this.attached = false;
        // The pager must already be non-null; a null adapter registers nothing and builds no tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        viewPager.setOnPageChangeListener(pageListener);
        viewPager.addOnAdapterChangeListener(pageListener);
        this.viewPager = viewPager;

        // Passes the previously bound adapter as the old one, so the observer is moved off it
        // before the new adapter is registered.
        onAdapterChanged(cachedAdapter != null ? cachedAdapter.get() : null, adapter);

        if (pendingSelection == 1) {
            activatePendingSelection();
        }
    }
    
    /**
     * Called both from setViewPager and from the pager's adapter-change callback, so the adapter
     * type is recomputed before anything uses it.
     */
    void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {

        if (newAdapter instanceof TabAdapter){
            adapterType = 1;
        }else{
            adapterType = 0;
        }
        
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(pageListener);
            cachedAdapter = null;
        }

        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(pageListener);
            cachedAdapter = new WeakReference<PagerAdapter>(newAdapter);
            populateTabs(newAdapter);// 需要重新生成tab
        }
        
        // Reset because positions from the old adapter no longer apply.
        lastPosition = -1;

        scrollToCurrentItem(newAdapter);
    }

    private void scrollToCurrentItem(PagerAdapter adapter) {
        if (viewPager != null && adapter != null) {
            int position = viewPager.getCurrentItem();
            // 把ViewPager的位置换算成tab的位置
            if (adapterType == 1){
                // Converts the pager page to its tab index before scrolling and highlighting.
                position = ((TabAdapter)adapter).getRealPosition(position);
            }
            
            // Offset 0 scrolls so the current tab sits at its left edge minus scrollOffset.
            scrollToTab(position, 0);

            if (pendingSelection == 1) {
                highlightTab(-1);
            } else {
                highlightTab(position);
            }
        }
    }

    /**
     * The tab count is cached in tabCount, which scroll and style code use as the bound for child
     * indexes; every title must be non-null because toString is called on it.
     */
    private void populateTabs(PagerAdapter adapter) {

        tabContainer.removeAllViews();

        // 有的添加的是用的tab的协议对象
        if (adapterType == 1){
            TabAdapter tabAdapter = (TabAdapter)adapter;
            tabCount = tabAdapter.getCount();
            for (int i = 0; i < tabCount; i++ ) {
                addTab(i, tabAdapter.getTitle(i).toString());
            }
        }else{
            tabCount = adapter.getCount();
            for (int i = 0; i < tabCount; i++ ) {
                // Titles are read from the pager's current adapter, so this path needs a bound
                // viewPager.
                addTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }
        
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tabView = new TextView(getContext());
        tabView.setText(title);
        tabView.setFocusable(true);
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine();
        // 设置点击tab事件
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null){
                    //选择的是tab的协议对象
                    if (adapterType == 1){
                        TabAdapter tabAdapter = (TabAdapter) viewPager.getAdapter();
                        // Converts the tab back to a pager page before moving the pager.
                        viewPager.setCurrentItem(tabAdapter.getPagerPosition(position),smoothScroll);
                    }else{
                        viewPager.setCurrentItem(position,smoothScroll);
                    }
                }
                if (tabClickListener != null) {
                    tabClickListener.onTabClicked(position);
                }
            }
        });
        tabContainer.addView(tabView);
    }

    private void updateTabStyles() {

        for (int i = 0; i < tabCount; i++ ) {
            View v = tabContainer.getChildAt(i);
            v.setLayoutParams(tabLayoutParams);

            if (tabBackground != -1){
                v.setBackgroundResource(tabBackground);
            }

            v.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);

            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                // Every tab gets the larger target size here; highlightTab then scales the
                // unselected ones down to match textSize.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(textColor);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * positionOffset is the fraction of the way from this tab to the next, so the scroll position
     * moves in step with the pager drag.
     */
    private void scrollToTab(int tabIndex, float positionOffset) {

        if (tabCount == 0) {
            return;
        }

        View tabView = tabContainer.getChildAt(tabIndex);
        int offsetPxForCurTab = (int) (positionOffset * (float)tabView.getWidth());
        int newScrollX = tabView.getLeft() + offsetPxForCurTab;
        // Only the very first tab at rest is scrolled flush to the left; every other position
        // keeps scrollOffset of space, e.g. a tab at left 300 and width 100 with offset 0.5
        // scrolls to 300 + 50 - 52 = 298.
        if (tabIndex > 0 || offsetPxForCurTab > 0) {
            newScrollX -= scrollOffset;
        }

        // Skips redundant scrollTo calls when repeated scroll callbacks give the same position.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            this.scrollTo(newScrollX, 0);
        }
    }

    /**
     * A position of -1, or any index outside the tabs, gives every tab the unselected colour and
     * scale.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++ ) {
            TextView tabView = ((TextView) tabContainer.getChildAt(i));
            int textSize = i == position?targetTextSize:this.textSize;
            int color = i == position?targetTextColor:textColor;

            float tabTextScale = 1f;
            if (i != position) {
                // With the default 12dp and 16dp sizes an unselected tab is scaled to 0.75, so it
                // appears at textSize while being rendered at targetTextSize.
                tabTextScale = (float) this.textSize / (float) targetTextSize;
            }

            if (VersionUtil.isHoneycombOrLater()){
                tabView.setScaleX(tabTextScale);
                tabView.setScaleY(tabTextScale);
            }else{
                // Older platforms without view scaling change the font size itself instead.
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            
            tabView.setTextColor(color);
        }
    }

    private void updateTabsForOffset(int leftTabIndex, float positionOffset) {

        if (tabCount == 0) {
            return;
        }

        if (leftTabIndex >= tabCount) {
            return;
        }

        // At rest there is nothing to blend, so the left tab is simply highlighted.
        if (positionOffset == 0f) {
            highlightTab(leftTabIndex);
            return;
        }

        TextView outgoingTabView = (TextView) tabContainer.getChildAt(leftTabIndex);

        // On the last tab there is no incoming tab, so the outgoing one is shown fully selected.
        if (leftTabIndex >= tabCount - 1) {

            if (VersionUtil.isHoneycombOrLater()){
                outgoingTabView.setScaleX(1f);
                outgoingTabView.setScaleY(1f);
            }else{
                outgoingTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            }
            
            outgoingTabView.setTextColor(targetTextColor);
            return;
        }

        TextView incomingTabView = (TextView) tabContainer.getChildAt(leftTabIndex + 1);

        float reverseOffset = 1f - positionOffset;
        // The outgoing tab moves from the target colour towards the normal one as the offset
        // grows, and the incoming tab does the reverse.
        int blendedTextColor = blendColors(reverseOffset,this.textColor, this.targetTextColor);
        int blendedTextColor2 = blendColors(positionOffset, this.textColor, this.targetTextColor);

        float reverseScale = reverseOffset;
        float normalScale = (float) textSize / (float) targetTextSize;
        // Scales run linearly between normalScale and 1, e.g. normalScale 0.75 and offset 0.4 give
        // the outgoing tab 0.75 + 0.25 * 0.6 = 0.9 and the incoming tab 0.85.
        float outgoingScale = normalScale + (1f - normalScale) * reverseScale;
        float incomingScale = normalScale + (1f - normalScale) * positionOffset;

        if (VersionUtil.isHoneycombOrLater()){
            outgoingTabView.setScaleX(outgoingScale);
            outgoingTabView.setScaleY(outgoingScale);
            incomingTabView.setScaleX(incomingScale);
            incomingTabView.setScaleY(incomingScale);
        }else{
            int diff = targetTextSize - textSize;
            // Adding 0.5 before the cast rounds the interpolated pixel size to the nearest whole
            // value.
            int scaleVal = (int) (textSize + diff * reverseScale + 0.5f);
            outgoingTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleVal);
            scaleVal = (int) (textSize + diff * positionOffset + 0.5f);
            incomingTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleVal);
        }
        
        outgoingTabView.setTextColor(blendedTextColor);
        incomingTabView.setTextColor(blendedTextColor2);
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw(canvas);

        // The canvas is in scrolled coordinates, so getScrollX is added to pin the shadow to the
        // visible left edge; it appears only once the strip has been scrolled.
        if (this.leftShadow != null && getScrollX() > 0) {
            int left =getPaddingLeft() + getScrollX();
            int right =left +  this.leftShadow.getIntrinsicWidth();
            int bottom = getHeight();
            this.leftShadow.setBounds(left, 0, right, bottom);
            this.leftShadow.draw(canvas);
        }

        // The right shadow appears only while tabs extend past the visible right edge.
        if (this.rightShadow != null && getScrollX() + getWidth() < tabContainer.getWidth()) {
            int left =getScrollX() + getWidth() - this.rightShadow.getIntrinsicWidth();
            int right = left + this.rightShadow.getIntrinsicWidth();
            int bottom = getHeight();
            this.rightShadow.setBounds(left, 0, right, bottom);
            this.rightShadow.draw(canvas);
        }

    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset( int scrollOffsetPx ) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getTargetTextSize() {
        return targetTextSize;
    }

    public void setTargetTextSize( int textSizePx ) {
        // Existing tabs keep their rendered size until the styles or highlight are next applied.
        this.targetTextSize = textSizePx;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize( int textSizePx ) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColorResource( int resId ) {
        // Resolves the colour resource immediately and restyles the existing tabs.
        this.textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor( int textColor ) {
        this.textColor = textColor;
        updateTabStyles();
    }
    
    public int getTargetTabTextColor(){
        return targetTextColor;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public void setTabBackground( int resId ) {
        // Applies only when tab styles are next updated, such as when the tabs are rebuilt.
        this.tabBackground = resId;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public void setTabPaddingLeftRight( int paddingPx ) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public void setTabStripClickListener( OnTabClickListener listener ) {
        this.tabClickListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter, as a data change of the adapter does.
     */
    public void refresh() {
        pageListener.onChanged();
    }

    public void activatePendingSelection() {
        // Clears the highlight at once and keeps later current-item syncs from re-highlighting.
        pendingSelection = 1;
        highlightTab(-1);
    }

    public void setOnTabChangeListener(
            OnTabChangeListener ontabchangedlistener ) {
        tabChangeListener = ontabchangedlistener;
    }

    private class PageListener extends DataSetObserver implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            if (tabCount > 0){
                // 需要把ViewPager的位置换算成tab的位置
                if (adapterType == 1){
                    // At rest the strip syncs to the pager's current item through the TabAdapter
                    // conversion.
                    if (positionOffset == 0){
                        scrollToCurrentItem(viewPager.getAdapter());
                    }else{
                        TabAdapter tabAdapter = ((TabAdapter)viewPager.getAdapter());
                        int lastRealPosition = tabAdapter.getRealPosition(position);
                        // Tabs are animated only when the two pages being crossed belong to
                        // different tabs.
                        int currentRealPosition = tabAdapter.getRealPosition(position + 1);
                        if (lastRealPosition != currentRealPosition){
                            scrollToTab(lastRealPosition, positionOffset);
                            updateTabsForOffset(lastRealPosition, positionOffset);
                        }
                    }
                }else{
                    scrollToTab(position, positionOffset);
                    updateTabsForOffset(position, positionOffset);
                }
                
            }
            // Recorded after any scrolling so each callback sees the previous page.
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged( int state ) {
            this.scrollState = state;
        }

        @Override
        public void onPageSelected( int position ) {
            // Selection is reported as a tab index; without a TabAdapter the pager index is the tab index.
            int realCurrentTagPosition = position;
            if (adapterType == 1){
                TabAdapter tabAdapter = ((TabAdapter)viewPager.getAdapter());
                realCurrentTagPosition =tabAdapter.getRealPosition(position);
            }
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(realCurrentTagPosition);
            }
        }

        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // Delegates to the strip's own handler so adapter swaps made on the pager rebuild the
            // tabs.
            PagerSlidingTabStrip.this.onAdapterChanged(oldAdapter, newAdapter);
        }

        @Override
        public void onChanged() {
            // Data changes are ignored while no pager is bound; otherwise the tabs are rebuilt and
            // synced to the current page.
            if (viewPager != null) {
                PagerAdapter adapter = viewPager.getAdapter();
                // 重新生成tab的标题
                populateTabs(adapter);
                scrollToCurrentItem(adapter);
            }
        }
    }

    /**
     * Interpolates each ARGB channel from color Ca (ratio 0) towards color Cb (ratio 1).
     */
    public int blendColors(float ratio, int Ca , int Cb ) {
        int a1 = (Ca >> 24) & 0xFF;
        int r1 = (Ca >> 16) & 0xFF;
        int g1 = (Ca >> 8) & 0xFF;
        int b1 = Ca & 0xFF;
        // Each channel moves from Ca towards Cb with the step truncated towards zero, e.g. ratio
        // 0.5 from 0xFF666666 to 0xFF5BB903 gives red 102 + (int) -5.5 = 97 and green 102 + (int)
        // 41.5 = 143, with alpha staying 255.
        return (a1 + (int) ((((Cb >> 24) & 0xFF) - a1) * ratio)) << 24
                | (r1 + (int) ((((Cb >> 16) & 0xFF) - r1) * ratio)) << 16
                | (g1 + (int) ((((Cb >> 8) & 0xFF) - g1) * ratio)) << 8
                | (b1 + (int) (ratio * ((Cb & 0xFF) - b1)));
    }

}
