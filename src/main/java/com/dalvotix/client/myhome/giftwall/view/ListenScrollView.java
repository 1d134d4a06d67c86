/*
 * A ScrollView that reports its new vertical scroll offset to one optional listener on every
 * scroll change.
 */
package com.dalvotix.client.myhome.giftwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {
    private OnScrollListener scrollListener;

    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListenScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 当滚动事件发生时，通过回调接口向外部传递滚动偏移量
        if (scrollListener != null) {
            // Only the new vertical offset is passed on; the horizontal and previous offsets are
            // dropped.
            scrollListener.onScrolled(t);
        }
    }

    /**
     * 设置滚动监听器
     * @param listener 监听器
     */
    public void setOnScrollListener(OnScrollListener listener) {
        // Only one listener is held; setting another replaces it, and null stops the callbacks.
        this.scrollListener = listener;
    }

    /**
     * 定义滚动监听器接口
     */
    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }
}
