/*
 * Builds on the pull-to-refresh list but switches the inherited pull-to-refresh off and uses its
 * own stretchable head instead. At the top of the list, a vertical drag grows the head view's
 * layout height while that height lies between defaultHeadHeight and defaultHeadHeight /
 * headRatioSmall. Releasing after the height has passed defaultHeadHeight / headRatio calls
 * onRefresh, and animHandler then shrinks the head in 100 px steps back to defaultHeadHeight.
 * Scroll, scroll-state and selection changes report the inherited header's right edge and the head
 * view's bottom edge to an OnSizeChangedListener.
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

/**
 * 具有高度可拉伸HeadView的XExpandAbleListView
 */
public class XExpandHeadListView extends XExpandAbleListView {

    private View headView = null;//头部的View，用于动态修改LayoutParams.height属性
    private RelativeLayout headContainer = null;//头部相对布局
    /***
     * 默认头部高度
     */
    private int defaultHeadHeight = 540;
    /**
     * Kept as a float, so the small per-event steps from the /20 drag add up.
     */
    private float headHeight;//需要时时变化的HeadView的高度
    /**
     * defaultHeadHeight / headRatio is the refresh threshold; with 540 and 0.93 it is about 580.6
     * px.
     */
    private float headRatio = 0.93f;
    /**
     * defaultHeadHeight / headRatioSmall caps the stretch; with 540 and 0.758 it is about 712.4
     * px.
     */
    private float headRatioSmall = 0.758f;
    private ImageView headImage = null;//头部图片
    private float touchMoveY;
    private float touchDownY;

    private int headPicHeight;

    public XExpandHeadListView(Context context) {
        super(context);
        initView(context);

    }

    public XExpandHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XExpandHeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

    }

    private void initView(Context context) {
        setPullRefreshEnable(false);
        // Set after setPullRefreshEnable, so the parent's touch handling neither stretches its own
        // header nor starts a refresh.
        pullDisabled = true;
        // The view with id xListView1 gets a lower refresh ratio, giving a threshold of about 692
        // px at the default 540; any other id gets a higher cap ratio, giving a cap of about 629
        // px.
        if (getId() == R.id.xListView1) {
            headRatio = 0.78f;
            headPicHeight = getResources().getDimensionPixelSize(R.dimen.my_background_pic_height);
        } else {
            headRatioSmall = 0.858f;
            headPicHeight = getResources().getDimensionPixelSize(R.dimen.my_music_pic_height);
        }
    }

    /**
     * @param mBitmap  设置头部的图片
     */
    public void setBitmap(Bitmap mBitmap) {
        if (mBitmap != null) {
            if (headImage != null) {
                headImage.setImageBitmap(mBitmap);
            }
        }
    }

    /**
     * @param defaHeight  设置头部的高度，用来替代默认高度的
     */
    public void setDefaHeight(int defaHeight) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is then overwritten with the new
        // default.
        AbsListView.LayoutParams accessCodeParams = new AbsListView.LayoutParams(-1, -2);
        defaultHeadHeight = defaHeight;
        accessCodeParams.height = defaHeight;
        if (headView != null) {
            headView.setLayoutParams(accessCodeParams);
            headView.invalidate();
            invalidate();
        }
        // headHeight is reset even when there is no head view, so the stretch range starts from
        // the new default.
        headHeight = defaultHeadHeight;
    }

    private boolean refreshTriggered = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Cleared on every move and set again only while the height is past the threshold,
                // so the last move before release decides whether onRefresh is called.
                refreshTriggered = false;
                touchMoveY = event.getY();
                if ((int) Math.abs(touchMoveY - touchDownY) > touchSlop) {
                    KGLog.d("move_text", "mHeadViewHeight：" + headHeight);
                    KGLog.d("move_text", "COMMON_HEAD_HEIGH：" + defaultHeadHeight / headRatio);

                    //Y轴滑动距离满足应有范围才表示用户真的想刷新
                    if (headHeight > (defaultHeadHeight / headRatio))
                    {
                        refreshTriggered = true;
                    }
                    // The threshold is checked before the position, so a refresh can be armed even
                    // after the list has scrolled past the head.
                    if (getFirstVisiblePosition() > 0) {
                        KGLog.d("move_text", "move-----break2");
                        break;
                    }
                    // headHeight starts at 0, so stretching begins only after setDefaHeight sets
                    // it; one step can overshoot the cap, after which later moves are ignored
                    // until release.
                    if (headHeight > (defaultHeadHeight / headRatioSmall) || headHeight < defaultHeadHeight) {
                        // 超出可拉伸范围
                        KGLog.d("move_text", "move-----break1");
                        break;
                    }
                    if (headView == null) {
                        break;
                    }
                    AbsListView.LayoutParams accessCodeParams = (AbsListView.LayoutParams) headView.getLayoutParams();
                    // The step uses the whole distance from the down point on every move event: a
                    // finger 200 px below it adds 10 px per event, and an upward drag shrinks the
                    // head.
                    headHeight = headHeight + ((touchMoveY - touchDownY) / 20);
                    accessCodeParams.height = (int) headHeight;
                    headView.setLayoutParams(accessCodeParams);
                } else {
                    KGLog.d("move_text", "move-----brea3");
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (refreshTriggered && (refreshListener != null)) {
                    refreshListener.onRefresh();
                }
                refreshTriggered = false;
                animHandler.removeMessages(1);
                // Replaces any pending shrink step with one that runs at once.
                animHandler.sendEmptyMessage(1);
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (headView == null)
                    return;
                AbsListView.LayoutParams accessCodeParams = (AbsListView.LayoutParams) headView.getLayoutParams();
                // Each message takes 100 px off and reposts itself with no delay until the height
                // drops below the default, where it snaps to defaultHeadHeight and clears the
                // queue; 712 shrinks to 612, then to 512, then snaps to 540.
                headHeight = headHeight - 100f;
                accessCodeParams.height = (int) headHeight;
                headView.setLayoutParams(accessCodeParams);
                if (headHeight < defaultHeadHeight) {
                    headHeight = defaultHeadHeight;
                    accessCodeParams.height = defaultHeadHeight;
                    headView.setLayoutParams(accessCodeParams);
                    animHandler.removeCallbacksAndMessages(null);
                } else {
                    animHandler.removeMessages(1);
                    animHandler.sendEmptyMessageDelayed(1, 0);
                }
            }
        }
    };

    private OnSizeChangedListener scrollListener4 = null;

    public OnSizeChangedListener getScrollListener() {
        return scrollListener4;
    }

    public void setScrollListener(OnSizeChangedListener listener) {
        scrollListener4 = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // super keeps totalItemCount and the caller's scroll listener updated before the size
        // listener gets the head position.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        //重点：这里的数值是bottom，不是当前的Y坐标位置
        if (scrollListener4 != null) {
            scrollListener4.onSizeChanged(getHeadViewScrollX(), getHeadViewScrollY());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollListener4 != null) {
            scrollListener4.onSizeChanged(getHeadViewScrollX(), getHeadViewScrollY());
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Unlike onScroll and onScrollStateChanged, this reports only when headContainer is set.
        if (scrollListener4 != null && headContainer != null) {
            scrollListener4.onSizeChanged(getHeadViewScrollX(), getHeadViewScrollY());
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
     * 返回头部View的底部位置，移动距离越大底部越小；
     * 列表已滚过头部或头部高度为0时返回0。
     */
    protected int getHeadViewScrollY() {
        int head_top = 0;
        if (headView != null) {
            head_top = Math.max(0, headView.getBottom());
            if (getFirstVisiblePosition() > 0 || headView.getHeight() <= 0) {
                head_top = 0;
            }
        }
        return head_top;
    }

    protected int getHeadViewScrollX() {
        int head_left = 0;
        if (headerView != null) {
            // Uses the right edge of the inherited refresh header, not of the stretchable head
            // view, clamped at 0.
            head_left = Math.max(0, headerView.getRight());
        }
        return head_left;
    }

    /**
     * 转调父类的setFooterEmpty
     * @param flag
     */
    public void setFooterEmptyx(boolean flag) {
        super.setFooterEmpty(flag);
    }

}
