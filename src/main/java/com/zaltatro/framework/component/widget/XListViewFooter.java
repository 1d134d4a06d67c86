/*
 * The footer row used by XListView and NoHeaderListView: a centred horizontal row holding a small
 * ProgressBar and a hint TextView. The state (normal, ready or loading) and the empty flag live in
 * fields, and the hint, state and empty setters redraw through refresh, where empty wins over
 * state. Lists hide or show the row by setting the content height to 0 or wrap, and track pull
 * distance in the content's bottom margin.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.framework.R;

/**
 * 列表底部的“加载更多”视图。状态：0 普通（提示上拉/点击加载），1 松手即加载，2 加载中；
 * empty 状态显示“没有更多”提示。提示文字由使用方设置。
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final LinearLayout contentView;
    private final ProgressBar progressBar;
    public final TextView mHintView;
    private String hintNormal = "";
    private String hintReady = "";
    private String hintEmpty = "";
    private boolean empty;
    private int state = STATE_NORMAL;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new LinearLayout(context);
        contentView.setOrientation(HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        mHintView = new TextView(context);
        mHintView.setId(R.id.xlistview_footer_hint_textview);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setPadding(padding, 0, 0, 0);
        contentView.addView(progressBar);
        contentView.addView(mHintView);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHintNormal(String hint) {
        hintNormal = hint;
        refresh();
    }

    public void setHintReady(String hint) {
        hintReady = hint;
        refresh();
    }

    public void setHintEmpty(String hint) {
        hintEmpty = hint;
        refresh();
    }

    public void setState(int state) {
        this.state = state;
        // Setting any state clears empty, so a state set after setEmpty(true) drops the "no more"
        // hint; resetFooter in NoHeaderListView relies on this.
        empty = false;
        refresh();
    }

    /** 显示或取消“没有更多”状态 */
    public void setEmpty(boolean empty) {
        this.empty = empty;
        refresh();
    }

    public boolean isEmpty() {
        return empty;
    }

    /** 回到普通状态 */
    public void normal() {
        setState(STATE_NORMAL);
    }

    private void refresh() {
        if (empty) {
            progressBar.setVisibility(GONE);
            mHintView.setText(hintEmpty);
            mHintView.setVisibility(VISIBLE);
            return;
        }
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mHintView.setText(state == STATE_READY ? hintReady : state == STATE_LOADING ? "" : hintNormal);
        // While loading the text is "", so the hint view goes GONE and only the progress bar
        // shows, with no blank padded gap beside it.
        mHintView.setVisibility(state == STATE_LOADING && mHintView.length() == 0 ? GONE : VISIBLE);
    }

    public int getBottomMargin() {
        // The cast holds because contentView was added with LinearLayout LayoutParams in the
        // constructor.
        return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int height) {
        // Negative heights are ignored, so the margin keeps its last value: at 10 px, a change of
        // -30 gives -20, and the margin stays 10.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /** 收起：内容高度为 0 */
    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Height is set to 0 rather than GONE, so the footer stays in the list as a row and only
        // its content collapses.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }
}
