/*
 * Builds the pull-to-refresh header: a bottom-gravity container whose layout height is the visible
 * pull height, starting at 0. Inside it, a content view with id xlistview_header_content centres
 * the hint and time texts and holds a progress bar. XListView finds the content and time views by
 * these ids, uses the content's measured height as the full height, and calls setVisiableHeight
 * while dragging and scrolling back. setState swaps the hint and spinner, and each hint setter
 * changes the shown text only when its state is the current one.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.R;

/**
 * 列表顶部的下拉刷新视图。状态：0 下拉可刷新，1 松手刷新，2 刷新中。可见高度随下拉改变。
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout container;
    private final ProgressBar progressBar;
    private final TextView hintView;
    /**
     * Starts at -1 so the constructor's setState(STATE_NORMAL) is not skipped by the same-state
     * check.
     */
    private int state = -1;
    private String hintNormal = "下拉刷新", hintReady = "松开刷新数据", hintLoading = "正在加载...";

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new LinearLayout(context);
        // Bottom gravity pins the content to the container's lower edge, so as the height grows
        // from 0 the content is revealed from its bottom first.
        container.setGravity(Gravity.BOTTOM);
        RelativeLayout content = new RelativeLayout(context);
        content.setId(R.id.xlistview_header_content);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        TextView timeView = new TextView(context);
        // XListView.setRefreshTime finds this view by this id.
        timeView.setId(R.id.xlistview_header_time);
        timeView.setGravity(Gravity.CENTER);
        texts.addView(hintView);
        texts.addView(timeView);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(texts, textParams);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bar has only a vertical rule, so it sits at the left edge of the content, beside the
        // centred texts.
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        content.addView(progressBar, barParams);
        container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0: the header starts closed.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        // Ignoring a repeated state keeps the text from being reset on every move event, since
        // dragging calls setState on each move.
        if (state == this.state) {
            return;
        }
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        hintView.setText(state == STATE_READY ? hintReady : state == STATE_REFRESHING ? hintLoading : hintNormal);
        this.state = state;
    }

    public void setHintNormal(String hint) {
        hintNormal = hint;
        if (state == STATE_NORMAL) hintView.setText(hint);
    }

    public void setHintReady(String hint) {
        hintReady = hint;
        if (state == STATE_READY) hintView.setText(hint);
    }

    public void setHintLoading(String hint) {
        hintLoading = hint;
        if (state == STATE_REFRESHING) hintView.setText(hint);
    }

    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // Negative heights clamp to 0: a header at 20 px moved by -50 px closes at 0.
        lp.height = Math.max(height, 0);
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // This is the layout height last set, 0 after construction, not a measured height.
        return container.getLayoutParams().height;
    }
}
