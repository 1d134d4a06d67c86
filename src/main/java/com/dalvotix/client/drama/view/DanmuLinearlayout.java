/*
 * A bottom-gravity vertical layout that plays a list of comment bubbles one after another. start
 * and resume post a loop task after 400 ms, and that task calls showNextDanmu when both running
 * and canRun are true. Each shown bubble takes a pooled holder, is added at the bottom and bound.
 * Binding gives the bubble a negative bottom margin and posts AppearRunnable, which steps the
 * margin to zero while one shared scale animation grows the bubble. When that animation ends, the
 * next loop tick is posted, and once the growth finishes, bubbles pushed off the top are recycled
 * into the pool. Tapping a bubble pauses the loop and opens a reply dialog whose callbacks resume
 * it, and an upward swipe is forwarded to OnSwipeUpListener.
 */
package com.dalvotix.client.drama.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.adapter.ViewHolder.TextLayoutUtils;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.DanmuSendable;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.ui.controls.ReplyDanmuDialog2;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class DanmuLinearlayout extends LinearLayout implements ReplyDanmuDialog2.ReplyActionListener {
    private LayoutInflater inflater;
    /**
     * Idle holders, preloaded with five. getAVH takes from the front and recycleViews returns
     * holders whose views left the top.
     */
    private ArrayList<VH> viewHolderPool;
    private DanmuLoopRunnable loopRunnable;
    /**
     * Position in danmus of the next item to show. showNextDanmu shows danmus[index] and then
     * increments it.
     */
    private int index = 0;
    private ArrayList<DanmuSendable> danmus;
    /**
     * canRun is set by start and cleared only by reset. running is cleared by pause. The loop task
     * acts only when both are true.
     */
    private boolean canRun;
    private boolean running;
    private OnItemShownListener updateListener;

    /**
     * A single animation reused for every bubble; replaceView retargets it to the newest one.
     */
    private DanmuScaleAnimation animation;
    private String tagStr;

    //左右上下滑动
    private float downX, upX;
    private float downY, upY;

    //举报评论界面
    private ReplyDanmuDialog2 danmuDialog;
    private Song song;

    private OnSwipeUpListener callback;

    public DanmuLinearlayout(Context context) {
        super(context);
        initView();
    }

    public boolean isCanRun() {
        return canRun;
    }

    public DanmuLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DanmuLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DanmuLinearlayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setGravity(Gravity.BOTTOM);
        setOrientation(VERTICAL);
        // Default request tag passed to the comment-like request.
        tagStr = "MyApplication";
        inflater = LayoutInflater.from(getContext());
        viewHolderPool = new ArrayList<>();
        danmus = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            viewHolderPool.add(createViewHolder());
        }
        loopRunnable = new DanmuLoopRunnable(this);
    }

    public void setmSong(Song mSong) {
        this.song = mSong;
    }

    private boolean whiteStyle;

    public void setWhiteStyle(boolean whiteStyle) {
        this.whiteStyle = whiteStyle;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

    /**
     * Past the end of the list, five or fewer items stop the loop instead of repeating. With 3
     * items, 0, 1 and 2 show and then it pauses; with 7 items, index wraps to 0 after item 6.
     */
    private void showNextDanmu() {
        if (danmus.isEmpty()) {
            return;
        }
        if (index >= danmus.size()) {
            if (danmus.size() <= 5) {
                pause();
                return;
            }
            index = 0;
        }
        showDanmu();
        index++;
    }

    private void showDanmu() {
        // With an empty pool, a new holder is inflated. It is tagged with its VH like the others,
        // so recycleViews later adds it to the pool, and the pool can grow beyond five.
        VH vh = getAVH();
        if (vh == null) {
            vh = createViewHolder();
        }
        // Gravity is bottom, so each new bubble appears below the earlier ones.
        addView(vh.itemView);
        vh.bind(danmus.get(index), index);
        if (updateListener != null) {
            updateListener.onItemShown(index);
        }
    }

    public void setUpdateListener(OnItemShownListener updateListener) {
        this.updateListener = updateListener;
    }

    private VH createViewHolder() {
        View itemView = inflater.inflate(R.layout.item_radio_info_comment_item, this, false);
        VH vh = new VH(itemView, null);
        itemView.setTag(vh);
        return vh;
    }

    private VH getAVH() {
        if (viewHolderPool.isEmpty()) {
            return null;
        }
        // The alpha is reset because recycleViews may have dimmed this view to 0.5 before it was
        // removed.
        VH vh = viewHolderPool.remove(0);
        vh.resetAlpha();
        vh.setInUse(true);
        return vh;
    }

    /**
     * After reset, resume does nothing until start is called again. The list is cleared in place,
     * which also empties a list handed in through setDanmuList.
     */
    public void reset() {
        pause();
        canRun = false;
        clearDanmu();
    }

    private void clearDanmu() {
        if (this.danmus != null) {
            this.danmus.clear();
        }
        removeAllViews();
    }

    /**
     * A repeated call while running only re-enables canRun. A fresh start restarts from item 0.
     */
    public void start() {
        canRun = true;
        //如果正在运行不再触发，避免重复调用
        if (running) {
            KGLog.d("danmuaaaa", "running  return");
            return;
        }

        running = true;
        index = 0;
        cancelScheduled();
        postDelayed(loopRunnable, 400);
    }

    /**
     * Unlike start, resume keeps index, so playback continues where it stopped. Pending ticks are
     * cancelled first so that two calls do not queue two ticks.
     */
    public void resume() {
        if (!canRun) {
            KGLog.d("danmuaaaa", "restart  canRun:" + canRun);
            return;
        }
        this.running = true;

        cancelScheduled();
        postDelayed(loopRunnable, 400);
    }

    /**
     * The caller's list is stored by reference, not copied.
     */
    public void setDanmuList(ArrayList<DanmuSendable> danmus) {
        this.danmus = danmus;
    }

    public boolean isDanmuEmpty() {
        return null == danmus || this.danmus.isEmpty();
    }

    /**
     * The new item goes right after the next one due: with 10 items and index 4, it is inserted at
     * 5 and shows second. When paused at the end, for example with 3 items and index 3, it is
     * appended at 3 and resume shows it next.
     */
    public void addDanmu(DanmuSendable danmu) {
        if (index + 1 >= danmus.size()) {
            danmus.add(danmu);
        } else {
            danmus.add(index + 1, danmu);
        }

        if (!running) {
            resume();
        }
    }

    public void pause() {
        running = false;
        cancelScheduled();
    }

    /**
     * Drops any pending loop tick and stops the animation on the current bubble.
     */
    private void cancelScheduled() {
        removeCallbacks(loopRunnable);
        if (animation != null && animation.getView() != null) {
            animation.getView().clearAnimation();
        }
    }

    @Override
    public void onComment(final DanmuSendable danmuSendable) {
        resume();
    }

    @Override
    public void onPraise(DanmuSendable danmuSendable) {
        resume();
        //评论点赞
        if (null != danmuSendable && !TextUtils.isEmpty(danmuSendable.getCommentId())) {
            ToastUtils.show(MyApplication.getContext(), "点赞成功");

            MusicPlayer.getInstance().likeSongComment(
                    new JsonResponseListener2() {

                        @Override
                        public void onResponseJson(JSONObject response, int requestCode) {
                            KGLog.d("弹幕点赞。。。response :" + response);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error, int requestCode) {
                            KGLog.d("弹幕点赞。。。onErrorResponse : " + requestCode);

                        }
                    },

                    danmuSendable.getRootId(),
                    danmuSendable.getRootKind(),
                    UserApi.getLoginSign(MyApplication.getContext()),
                    danmuSendable.getCommentId(),
                    danmuSendable.getCommentUserId(),
                    1, tagStr
            );
        }
    }

    @Override
    public void onDismiss2(DanmuSendable danmuSendable) {
        resume();
    }

    /**
     * Walks children from the top and stops at the first one whose top is below the layout's top
     * edge. Children straddling the edge (top ≤ 0 < bottom) are dimmed to half alpha, and those
     * wholly above it (bottom ≤ 0) are removed and their holders pooled. Removal happens after the
     * walk so that child indices do not shift during it.
     */
    void recycleViews() {
        if (getChildCount() > 0) {
            ArrayList<View> removed = new ArrayList<>();
            View child;
            for (int i = 0; i < getChildCount(); i++) {
                child = getChildAt(i);
                if (child.getTop() > 0) {
                    break;
                }
                if (child.getBottom() > 0) {
                    child.setAlpha(0.5f);
                } else {
                    removed.add(child);
                }
            }

            if (removed.size() > 0) {
                for (int i = 0; i < removed.size(); i++) {
                    View v = removed.get(i);
                    removeView(v);
                    final Object tag = v.getTag();
                    if (tag instanceof VH) {
                        VH vh = (VH) tag;
                        vh.setInUse(false);
                        viewHolderPool.add(vh);
                    }
                }
            }

        }
    }

    public void dismissDialog() {
        if (danmuDialog != null && danmuDialog.isShowing()) {
            danmuDialog.dismissReportDialog();
            danmuDialog.cancel();
        }
    }

    class DanmuLoopRunnable implements Runnable {
        /**
         * A weak reference, so a pending post does not keep the layout reachable.
         */
        private final WeakReference<DanmuLinearlayout> viewRef;

        public DanmuLoopRunnable(DanmuLinearlayout genreView) {
            this.viewRef = new WeakReference<>(genreView);
        }

        @Override
        public void run() {
            DanmuLinearlayout view = viewRef.get();
            KGLog.d("danmuaaaa", "addLast:" + view.running + ":" + view.canRun);
            if (view != null && view.running && view.canRun) {
                view.showNextDanmu();
            }
        }
    }

    class VH extends TempletBaseVH2<DanmuSendable> {

        private View innerLayout;
        private TextView contentView;
        private FrescoDraweeView photoView;
        private boolean inUse = false;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        public void setInUse(boolean inUse) {
            this.inUse = inUse;
        }

        @Override
        protected void initViews(View itemView) {
            innerLayout = itemView.findViewById(R.id.innerLayout);
            contentView = (TextView) itemView.findViewById(R.id.content);
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Taps are ignored unless the bubble has both content and a comment id.
                    if (null == data || TextUtils.isEmpty(data.getContent())
                            || TextUtils.isEmpty(data.getCommentId())) {
                        return;
                    }

                    // Root id and kind are both required. The dialog is built once, using the
                    // context cast to Activity, and reused afterwards with setDanmu.
                    if (!TextUtils.isEmpty(data.getRootId())
                            && !TextUtils.isEmpty(data.getRootKind())) {

                        SongUmsReporter.reportSongClick20245(DanmuLinearlayout.this.song);
                        if (danmuDialog == null) {
                            danmuDialog = new ReplyDanmuDialog2((Activity) getContext(), data);
                            danmuDialog.setActionListener(DanmuLinearlayout.this);
                        }
                        // The loop is paused while the dialog shows and is resumed by the dialog's
                        // callbacks.
                        DanmuLinearlayout.this.pause();
                        danmuDialog.setDanmu(data);
                        danmuDialog.show();


                    } else {
                        KGLog.d("johnli", "缺少 rootId  or rootKind");
                    }

                }
            });
        }

        @Override
        public void bind(DanmuSendable data, int position) {
            this.data = data;
            viewType = getViewType2(position);
            bindView(position);
        }

        @Override
        protected void bindView(final int position) {
            // The white card background is applied only when whiteStyle is true.
            if (whiteStyle) {
                innerLayout.setBackground(SkinManager.getInstance().getDrawable(R.drawable.radio_commend_card_bg_white));
            }

            if (data.getUser() != null) {
                photoView.setCustomImgUrl(ToolUtils.getPhoto(data.getUser().getPhoto(), 150, 150));
            }

            contentView.setText(ToolUtils.convertNormalStringToSpannableString(getContext(), data.getContent(),(int)contentView.getTextSize()));
            // Text width is the screen width minus 79 dp, and the visible line count is measured
            // against that width.
            int chineseLength = ToolUtils.getWidth(getContext())
                    - DisplayUtil.dip2px(getContext(), 79);
            int ch = TextLayoutUtils.getVisibleLineCount(contentView, chineseLength);

            // For example, 2 lines of 40 px plus 26 dp (78 px at 3x density) gives 158 px.
            int height = contentView.getLineHeight() * ch + DisplayUtil.dip2px(getContext(), 26);
            KGLog.d("qipao", "ch:" + ch + "行");

            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = height;
            // A bottom margin of -height makes the bubble take no net space at first.
            // AppearRunnable then shrinks the margin to 0, pushing older bubbles upward.
            layoutParams.bottomMargin = -height;
            itemView.setLayoutParams(layoutParams);
            KGLog.d("qipao", "ch:" + height);
            KGLog.d("qipao", "content h:" + itemView.getMeasuredHeight());

            DanmuLinearlayout.this.post(new AppearRunnable(itemView, height));
        }

        class AppearRunnable implements Runnable {
            private final WeakReference<View> viewRef;
            private final int height;
            /**
             * Each step adds 10, so the margin reaches zero after 22 steps.
             */
            private int totalSteps = 220;
            private int step = 1;
            private long startTime;

            public AppearRunnable(View view, int height) {
                viewRef = new WeakReference<>(view);
                this.height = height;
                step = 1;
            }

            @Override
            public void run() {
                View view = viewRef.get();
                if (view == null) {
                    return;
                }
                if (step == 1) {
                    startTime = System.currentTimeMillis();
                }
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewRef.get().getLayoutParams();
                // With height 100, step 1 gives k = 10/220 and a margin of -(int) 95.45 = -95.
                // Step 22 gives k = 1 and a margin of 0.
                float scaleTotal = step * 10f;
                scaleTotal = scaleTotal > totalSteps ? totalSteps : scaleTotal;
                float k = scaleTotal / totalSteps;
                layoutParams.bottomMargin = -(int) (height * (1 - k));
                viewRef.get().setLayoutParams(layoutParams);
                viewRef.get().requestLayout();
                // Only the first step builds or retargets the shared animation. Its pivot (0,
                // height) makes the bubble grow from its bottom-left corner over 500 ms.
                if (step == 1) {
                    if (animation == null) {
                        animation = new DanmuScaleAnimation(view, 0.0f, 1.0f,
                                0.0f, 1.0f,
                                0,
                                height);
                        final LinearInterpolator interpolator = new LinearInterpolator();
                        animation.setInterpolator(interpolator);
                        animation.setDuration(500);
                        animation.setRepeatCount(0);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // This end callback posts the next loop tick, so after the first
                                // tick from start or resume, each bubble's animation drives the
                                // following one.
                                DanmuLinearlayout.this.postDelayed(loopRunnable, 400);
                                if (DanmuLinearlayout.this.animation != null && DanmuLinearlayout.this.animation.getView() != null) {
                                    DanmuLinearlayout.this.animation.getView().clearAnimation();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        animation.replaceView(view);
                    }
                    // The bubble stays hidden until the posted task makes it visible and starts
                    // the animation, which begins at scale 0.
                    view.setVisibility(GONE);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(VISIBLE);
                            view.startAnimation(animation);
                        }
                    });
                }
                // The task reposts itself every 3 ms until k reaches 1. It then recycles the
                // bubbles that were pushed past the top.
                if (scaleTotal < totalSteps) {
                    step++;
                    view.postDelayed(this, 3);
                } else {
                    DanmuLinearlayout.this.recycleViews();
                    KGLog.d("addDanmu", "用时:" + (System.currentTimeMillis() - startTime));
                }
            }
        }

        public void resetAlpha() {
            itemView.setAlpha(1.0f);
        }
    }

    public interface OnItemShownListener {
        void onItemShown(int position);
    }

    /**
     * Remembers its current view so that cancelScheduled and the end callback can clear it.
     * replaceView clears the previous view's animation before switching.
     */
    private class DanmuScaleAnimation extends ScaleAnimation {
        private View view;

        public DanmuScaleAnimation(View view,
                                   float fromX,
                                   float toX,
                                   float fromY,
                                   float toY,
                                   float pivotX,
                                   float pivotY) {
            super(fromX, toX, fromY, toY, pivotX, pivotY);
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public void replaceView(View view) {
            if (this.view != null) {
                this.view.clearAnimation();
            }
            this.view = view;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The down point is recorded on press. On release, an upward move of more than 50 px (for
        // example y 300 to 200) calls the swipe callback and consumes the event. Other directions,
        // or a null callback, fall through to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return super.dispatchTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();

            if (downY - upY > 50f) {
                if (null != callback) {
                    callback.onSwipeUp();
                    return true;
                }
            } else if (upY - downY > 50f) {
                //down slide

            } else if (downX - upX > 50f) {
                //left slide

            } else if (upX - downX > 50f) {
                //right slide

            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setCallback(OnSwipeUpListener callback) {
        this.callback = callback;
    }

    public interface OnSwipeUpListener {
        void onSwipeUp();
    }
}
