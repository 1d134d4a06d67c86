/*
 * An expandable list whose top header view stretches as the user drags down from the top of the
 * list and then shrinks back step by step. Each move event grows the tracked header height by one
 * twentieth of the distance from the touch-down point, but only while that height lies between
 * defaultHeight and defaultHeight / headRatioMusic. On release, the refresh listener fires if the
 * height had passed defaultHeight / headRatio, and resetHandler then shrinks the header back to
 * defaultHeight. Scroll callbacks and setSelection report the header's edges to an optional
 * OnSizeChangedListener.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.OnSizeChangedListener;

public class XExpandHeadListView1 extends XExpandAbleListView {
    private View headView = null;
    private RelativeLayout headLayout = null;
    private int defaultHeight = 540;// 默认的高度
    private float headRatio = 0.93f;// 我的背景的缩放比例
    private float headRatioMusic = 0.758f;// 我的音乐的缩放比例
    /**
     * Stored from a dimension resource in initView but not read by the code here.
     */
    private int headPicHeight;// 头部图片高度
    private ImageView headImage = null;
    private float downY2;
    private float downX;
    private float moveY;
    private float moveX;
    /**
     * The header height this class tracks as a float, so that the small per-move increments
     * accumulate; it is written into the header's layout params as an int.
     */
    private float headHeight;
    private boolean canRefresh = false;
    /**
     * Message 1 runs the shrink animation, which lowers the header by 100 px per message and
     * reposts with no delay until it drops below defaultHeight. For example, with a default of 540
     * starting from 760, the heights are 660, then 560, then 460, which is clamped to 540 before
     * the loop stops.
     */
    private Handler resetHandler = new Handler() {// 动态更新高度
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (headView == null) {
                        break;
                    }
                    LayoutParams para = (LayoutParams) headView.getLayoutParams();
                    headHeight = headHeight - 100;
                    para.height = (int) headHeight;
                    headView.setLayoutParams(para);
                    if (headHeight < defaultHeight) {
                        headHeight = defaultHeight;
                        para.height = defaultHeight;
                        headView.setLayoutParams(para);
                        // Drops every pending message, which ends the shrink loop.
                        resetHandler.removeCallbacksAndMessages(null);
                    } else {
                        // Removing before sending keeps at most one shrink step queued, even when
                        // ACTION_UP also posts message 1.
                        resetHandler.removeMessages(1);
                        resetHandler.sendEmptyMessageDelayed(1, 0);
                    }
                    break;
            }
        }
    };


    public void setBitmap(Bitmap backBmp) {// 设置中间背景图的位图
        if (backBmp != null && headImage != null) {
            headImage.setImageBitmap(backBmp);
        }
    }

    /**
     * Builds fresh params with match-parent width rather than editing the current ones. headHeight
     * is synced even when there is no header, so the next touch or shrink starts from the new
     * default.
     */
    public void setDefaHeight(int headh) {// 设置默认高度
        LayoutParams para = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultHeight = headh;
        para.height = defaultHeight;
        if (null != headView) {
            headView.setLayoutParams(para);
            headView.invalidate();
            invalidate();
        }
        headHeight = defaultHeight;
    }

    public void setFooterEmptyx(boolean isScrollHide) {
        super.setFooterEmpty(isScrollHide);
    }

    public XExpandHeadListView1(Context context) {
        super(context);
        initView(context);
    }

    public XExpandHeadListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XExpandHeadListView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Turns off the superclass's own pull-to-refresh so that only the header stretch here reacts
     * to drags. The ratios depend on the view id, which the View constructor reads from the XML
     * attributes before this runs. The one-argument constructor has no id, so it always takes the
     * else branch.
     */
    private void initView(Context context) {
        this.setPullRefreshEnable(false);
        pullDisabled = true;
        if (getId() == R.id.xListView1) {
            headRatio = 0.78f;
            headPicHeight = getResources().getDimensionPixelSize(R.dimen.my_background_pic_height);
        } else {
            headRatioMusic = 0.858f;
            headPicHeight = getResources().getDimensionPixelSize(R.dimen.my_music_pic_height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY2 = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                canRefresh = false;
                moveY = ev.getY();
                moveX = ev.getX();
                // The names are crossed: moveDeltaX holds the vertical distance and moveDeltaY the
                // horizontal one, so the check below returns false when the sideways drag
                // dominates. Returning there also skips super.onTouchEvent for that event.
                int moveDeltaX = (int) Math.abs(moveY - downY2);
                int moveDeltaY = (int) Math.abs(moveX - downX);
                if (moveDeltaY > moveDeltaX) {// 横向移动大于纵向移动时不处理下拉
                    KGLog.d("move_text", "move---x--brea2");
                    return false;
                }
                KGLog.d("move_text", "mHeadViewHeight：" + headHeight);
                KGLog.d("move_text", "COMMON_HEAD_HEIGH：" + defaultHeight / headRatio);


                // This test uses the height left by earlier events, before this move adds to it.
                // With the default of 540, the threshold is about 692 px for the xListView1 id
                // (540 / 0.78) and about 581 px otherwise (540 / 0.93).
                if (headHeight > defaultHeight / headRatio) {
                    canRefresh = true;
                }


                if (getFirstVisiblePosition() > 0) {
                    KGLog.d("move_text", "move-----break2");
                    break;
                }
                // This keeps growth inside the band. The upper bound is about 712 px for
                // xListView1 (540 / 0.758) and about 629 px otherwise (540 / 0.858). Once the
                // height leaves the band, later moves no longer change it until the shrink resets
                // it.
                if (headHeight > defaultHeight / headRatioMusic || headHeight < defaultHeight) {
                    KGLog.d("move_text", "move-----break1");
                    break;
                }
                if (headView == null) {
                    break;
                }
                LayoutParams para = (LayoutParams) headView.getLayoutParams();
                // The drag is measured from the down point, not from the previous move, so each
                // move adds again. Holding 200 px below the down point adds 10 px per event, and
                // dragging upward subtracts instead.
                headHeight = headHeight + ((moveY - downY2) / 20);
                para.height = (int) (headHeight);
                headView.setLayoutParams(para);
                break;
            case MotionEvent.ACTION_UP:
                // canRefresh reflects the last move event only, because every move clears it
                // first.
                if (canRefresh && refreshListener != null) {
                    refreshListener.onRefresh();
                }
                canRefresh = false;
                resetHandler.removeMessages(1);
                resetHandler.sendEmptyMessage(1);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private OnSizeChangedListener scrollListener5 = null;

    public OnSizeChangedListener getScrollListener() {
        return scrollListener5;
    }

    public void setScrollListener(OnSizeChangedListener scrollListener5) {
        this.scrollListener5 = scrollListener5;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Reports the header's right and bottom edges after every scroll so a listener can follow
        // the header position.
        if (null != scrollListener5) {
            scrollListener5.onSizeChanged(getHeadViewScrollX(), getHeadViewScrollY());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (null != scrollListener5) {
            scrollListener5.onSizeChanged(getHeadViewScrollX(), getHeadViewScrollY());
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Reports only when headLayout is set, unlike the two scroll callbacks.
        if (null != scrollListener5 && headLayout != null) {
            scrollListener5.onSizeChanged(getHeadViewScrollX(), getHeadViewScrollY());
        }
    }

    @Override
    public void setRefreshTime(String time) {
        super.setRefreshTime(time);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }


    /**
     * Returns the header's bottom edge, clamped to zero or more. It returns 0 when the header has
     * scrolled out (first visible position past 0) or has no laid-out height, and also when there
     * is no header.
     */
    protected int getHeadViewScrollY() {
        int top = 0;
        if (headView != null) {
            top = Math.max(0, headView.getBottom());
            if (getFirstVisiblePosition() > 0 || headView.getHeight() <= 0) {
                top = 0;
            }
        }
        return top;
    }

    /**
     * Reads headerView, the superclass's field, rather than headView, and returns its right edge
     * clamped to zero or more.
     */
    protected int getHeadViewScrollX() {
        int left = 0;
        if (headerView != null) {
            left = Math.max(0, headerView.getRight());
        }

        return left;
    }
}
