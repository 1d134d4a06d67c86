/*
 * A list whose top header stretches when dragged down and animates back to defaultHeight. Moves
 * grow the header by one twentieth of the drag while its height lies between defaultHeight and
 * defaultHeight / 0.7 (about 771 px at 540); a release that reached beyond defaultHeight / 0.758
 * (about 712 px) calls the refresh listener. resetHandler's message 1 shrinks the header by 100 px
 * steps and message 2 grows it by 100 px steps, both ending at defaultHeight.
 * onInterceptTouchEvent leaves sideways gestures to child views.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * 滑动刷新带图像的View
 *
 */
public class XHeadListView extends XXListView {
    private View headView = null;
    private RelativeLayout headLayout = null;
    private int defaultHeight = 540;// 默认的高度
    private ImageView headImage = null;
    private float downY;
    private float moveY;
    private int downYIntercept;
    private int downXIntercept;
    /**
     * Starts at 0, below defaultHeight, so drags cannot grow the header until a shrink or
     * startRefresh has clamped it to the default.
     */
    private float headHeight;
    private float headRatio = 0.7f;// 我的背景的缩放比例
    private boolean canRefresh = false;
    private Handler resetHandler = new Handler() {// 动态更新高度
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (headView == null) {
                        break;
                    }
                    AbsListView.LayoutParams para1 = (AbsListView.LayoutParams) headView.getLayoutParams();
                    headHeight = headHeight - 100;
                    para1.height = (int) headHeight;
                    headView.setLayoutParams(para1);
                    if (headHeight < defaultHeight) {
                        headHeight = defaultHeight;
                        para1.height = defaultHeight;
                        headView.setLayoutParams(para1);
                        resetHandler.removeCallbacksAndMessages(null);
                    } else {
                        resetHandler.removeMessages(1);
                        resetHandler.sendEmptyMessageDelayed(1, 0);
                    }
                    break;
                // Counterpart of message 1. From 0 the steps are 100 through 500, then 600, which
                // exceeds 540 and is clamped to 540.
                case 2:
                    AbsListView.LayoutParams para2 = (AbsListView.LayoutParams) headView.getLayoutParams();
                    headHeight = headHeight + 100;
                    para2.height = (int) headHeight;
                    headView.setLayoutParams(para2);
                    if (headHeight > defaultHeight) {
                        headHeight = defaultHeight;
                        para2.height = defaultHeight;
                        headView.setLayoutParams(para2);
                        resetHandler.removeCallbacksAndMessages(null);
                    } else {
                        resetHandler.removeMessages(2);
                        resetHandler.sendEmptyMessageDelayed(2, 0);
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

    public XHeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public XHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setPullRefreshEnable(false);
        // mLockedHead is the superclass's field; it is set here along with the disabled pull
        // refresh.
        mLockedHead = true;
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        super.setPullLoadEnable(enable);
    }

    @Override
    public void stopRefreshScroll() {
        resetHandler.removeMessages(1);
        resetHandler.sendEmptyMessage(1);
    }

    @Override
    public void startRefresh() {
        // Resetting to 0 makes message 2 grow the header from empty up to defaultHeight before the
        // listener is called.
        headHeight = 0;
        resetHandler.removeMessages(2);
        resetHandler.sendEmptyMessage(2);
        requestLayout();
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                canRefresh = false;
                moveY = ev.getY();
                int moveDeltaY = (int) Math.abs(moveY - downY);
                // Nothing happens until the finger has moved past the superclass's touch slop from
                // the down point.
                if (moveDeltaY > touchSlop) {
                    KGLog.d("move_text", "move-----");
                    if (headHeight > defaultHeight / 0.758) {
                        canRefresh = true;
                    }
                    if (getFirstVisiblePosition() > 0) {
                        break;
                    }
                    if (headHeight > defaultHeight / headRatio || headHeight < defaultHeight) {
                        break;
                    }
                    AbsListView.LayoutParams para = (AbsListView.LayoutParams) headView.getLayoutParams();
                    // Like the expandable variant, this adds the full distance from the down point
                    // on every move, so the growth speeds up as the drag goes on.
                    headHeight = headHeight + ((moveY - downY) / 20);
                    para.height = (int) (headHeight);
                    headView.setLayoutParams(para);
                    KGLog.d("lcxx", canRefresh + ":isShow");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (canRefresh && mListener != null) {
                    mListener.onRefresh();
                }
                canRefresh = false;
                resetHandler.removeMessages(1);
                resetHandler.sendEmptyMessage(1);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setRefreshTime(String time) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downXIntercept = (int) ev.getX();
                downYIntercept = (int) ev.getY();
                // Recording downY here as well gives onTouchEvent a down point even when a child
                // view handled ACTION_DOWN.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) Math.abs(ev.getX() - downXIntercept);
                int deltaY = (int) Math.abs(ev.getY() - downYIntercept);
                // Returning false keeps mostly horizontal drags with the children instead of
                // letting the list take them.
                if (deltaX > deltaY) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


}
