/*
 * Turns a scrollable thumbnail strip and a range seek bar into a millisecond trim window reported
 * to an OnTrimVideoListener, with the minimum cut length starting at 0. setVideoUri sizes the
 * strip from the clip length, creates the seek bar and decoration on its first call, seeks to the
 * window start, reports the window and starts thumbnail loading. Scrolling the strip moves the
 * whole window by the time offset held in scrollPos and seeks to the new start; thumb drags move
 * the window's edges relative to that offset. maxCountRange and maxWidth feed every conversion, so
 * both should be set before a video is loaded.
 */
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.vlog.util.VideoConfig;

import java.io.File;

/**
 * 视频剪辑，带拖动
 */
public class VideoTrimmerView2 extends FrameLayout {
    private static final String TAG = VideoTrimmerView2.class.getSimpleName();
    private Context context;
    private RecyclerView recyclerView;
    private RangeSeekBarView rangeSeekBarView;
    private LinearLayout seekBarLayout;
    private int thumbWidth;
    private int thumbHeight;
    private int maxWidth;
    /**
     * The minimum length starts at 0 here and is handed to the seek bar as its minimum cut time;
     * setMinCutDuration can change it before the seek bar is built.
     */
    private long minCutDuration = 0;            //默认视频最短时长
    private long maxCutDuration = VideoConfig.getInstance().getDefaultBitrate();                //默认视频最长时长
    private int maxCountRange = 7;               //seekBar的区域内一共有多少张图片

    private DensityUtil edgeDecoration;

    /**
     * Pixel inset added to the scroll distance before conversion to ms, and passed to the item
     * decoration.
     */
    private int edge = 0;

    private int touchSlop;

    //滚动位置
    private long scrollPos = 0L;

    //缩略图总数
    private int thumbnailsCount;

    private VideoFrameAdapter thumbAdapter;
    private float averageMsPx;//每px所占的毫秒
    private float averagePxMs;//每毫秒所占的px
    /**
     * Absolute start and end of the trim window in ms; every path reports them through
     * onDragProgressPos.
     */
    private long leftProgress;
    private long rightProgress;

    /**
     * Marks that the next setVideoUri call restores state; that call clears it.
     */
    private boolean restoreState = false;

    private OnTrimVideoListener trimListener;


    public VideoTrimmerView2(@NonNull Context context) {
        this(context, null);
    }

    public VideoTrimmerView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimmerView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The layout must be inflated before the lookups below, because they find views inside it.
        LayoutInflater.from(context).inflate(R.layout.coolshot_video_trimmer_view2, this, true);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
        recyclerView = (RecyclerView) findViewById(R.id.video_frames_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is created while the thumbnail size is still 0; the size setters push later
        // values into it.
        thumbAdapter = new VideoFrameAdapter(this.context, thumbWidth, thumbHeight);
        recyclerView.setAdapter(thumbAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(touchListener);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minCutDuration = 0;            //默认视频最短时长
        maxCutDuration = VideoConfig.getInstance().getDefaultBitrate();                //默认视频最长时长
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Requests thumbnailsCount frames over the given range at thumbnail size. Non-null bitmaps are
     * posted with zero delay through MainThreadPoster and appended to the adapter in arrival
     * order, and null ones are skipped.
     */
    private void loadThumbnails(Context context, Uri videoUri, int thumbnailsCount, long startPosition, long endPosition) {

        CoverController.extractFrames(context, videoUri, thumbnailsCount, startPosition, endPosition,
                new FlingHelper<Bitmap, Integer>() {
                    @Override
                    public void onResult(final Bitmap bitmap, final Integer time) {
                        if (bitmap != null) {
                            MainThreadPoster.postDelayed("", new Runnable() {
                                @Override
                                public void run() {
                                    thumbAdapter.addFrame(bitmap);
                                }
                            }, 0L);

                        }
                    }
                }, thumbWidth, thumbHeight);
    }

    private long duration = 0L;

    public void setVideoPath(String videoPath, long duration) {
        setVideoUri(Uri.fromFile(new File(videoPath)), duration);
    }

    private int lastScrollX = -1;

    public void setVideoUri(Uri videoUri, long duration) {
        int thumbRangeWidth;
        boolean isLong = false;
        // The converted value is multiplied by 1000, so the stored duration is always whole
        // seconds in ms.
        this.duration = DateUtil.convertMilliToSeconds(duration) * 1000L;
        // With maxCountRange 7, maxWidth 700 and maxCutDuration 15000, a 10000 ms clip gets 7
        // thumbnails filling 700 px. maxCutDuration then drops to 10000 and stays there for later
        // calls.
        if (this.duration <= maxCutDuration) {//一共有多少帧，及视频中间有多少个间隔
            setMaxCutDuration(this.duration);
            thumbnailsCount = maxCountRange;
            isLong = false;
            thumbRangeWidth = maxWidth;
        } else {
            // A 45000 ms clip gives (int)(7 * 3.0) = 21 thumbnails and a 2100 px strip. A 16000 ms
            // clip yields 7, which is raised to 8 so the strip can scroll past one window.
            thumbnailsCount = (int) (maxCountRange * (this.duration * 1.0f / (maxCutDuration)));
            if (thumbnailsCount <= maxCountRange) {
                thumbnailsCount += 1;
            }
            isLong = true;
            thumbRangeWidth = (int) ((maxWidth * 1.0f / maxCountRange) * thumbnailsCount);
        }
        // Created only once, so the seek bar's range and the decoration's thumbnail count are
        // fixed by the first video loaded.
        if (rangeSeekBarView == null) {
            int color;
            // The theme-taking getColor overload requires API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.coolshot_back_40_color, getContext().getTheme());
            } else {
                color = getResources().getColor(R.color.coolshot_back_40_color);
            }
            edgeDecoration = new DensityUtil(edge, thumbnailsCount, color);
            recyclerView.addItemDecoration(edgeDecoration);
            rangeSeekBarView = new RangeSeekBarView(getContext(), 0L, maxCutDuration);
            rangeSeekBarView.setSelectedMinValue(0L);
            rangeSeekBarView.setSelectedMaxValue(maxCutDuration);
            rangeSeekBarView.setMin_cut_time(minCutDuration);
            rangeSeekBarView.setNotifyWhileDragging(true);
            rangeSeekBarView.setOnRangeSeekBarChangeListener(rangeSeekListener);
            seekBarLayout.addView(rangeSeekBarView);
        }
        Log.d(TAG, "-------thumbnailsCount--->>>>" + thumbnailsCount);
        //每px对应的毫秒
        averageMsPx = this.duration * 1.0f / thumbRangeWidth * 1.0f;
        Log.d(TAG, "-------rangeWidth--->>>>" + thumbRangeWidth + ";thumb=" + thumbWidth);
        Log.d(TAG, "-------localMedia.getDuration()--->>>>" + this.duration);
        Log.d(TAG, "-------averageMsPx--->>>>" + averageMsPx);
        // The window starts at 0 ms. For the examples above, averageMsPx is 10000 / 700 ≈ 14.3 or
        // 45000 / 2100 ≈ 21.4 ms per px, and a maxWidth of 0 would make it Infinity or NaN.
        leftProgress = 0;
        // A long clip opens with a maxCutDuration-wide window, and a short clip opens with the
        // whole clip selected.
        if (isLong) {
            rightProgress = maxCutDuration;
        } else {
            rightProgress = this.duration;
        }
        //每毫秒对应的距离
        averagePxMs = (maxWidth * 1.0f) / (rightProgress - leftProgress);
        Log.d(TAG, "------averagePxMs----:>>>>>" + averagePxMs);
        // Both branches seek to leftProgress; the restore branch also clears the flag so it
        // affects one call only.
        if (!getRestoreState()) {
            seekTo((int) leftProgress);
        } else {
            setRestoreState(false);
            seekTo((int) leftProgress);
        }
        if (trimListener != null) {
            trimListener.onDragProgressPos(leftProgress, rightProgress);
        }
        // Frames are taken across the whole clip, not just the opening window.
        loadThumbnails(context, videoUri, thumbnailsCount, 0, this.duration);
    }

    public void setMinCutDuration(long minCutDuration) {
        this.minCutDuration = minCutDuration;
    }

    public void setMaxCutDuration(long maxCutDuration) {
        this.maxCutDuration = maxCutDuration;
    }

    public long getMaxCutDuration() {
        return this.maxCutDuration;
    }

    public void setMaxCountRange(int maxCountRange) {
        this.maxCountRange = maxCountRange;
    }

    public void setEdge(int edge) {
        this.edge = edge;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        if (thumbAdapter != null) {
            thumbAdapter.setThumbWidth(thumbWidth);
        }
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        if (thumbAdapter != null) {
            thumbAdapter.setThumbHeight(thumbHeight);
        }
    }

    /**
     * Reads maxCountRange at call time, so set it first: 700 px over 7 parts gives 100 px
     * thumbnails.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        //每个缩略帧的宽度
        int thumbInternal = (int) (maxWidth * 1.0f / maxCountRange);
        setThumbWidth(thumbInternal);
    }

    /**
     * 获取是否需要恢复状态
     */
    private boolean getRestoreState() {
        return restoreState;
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }


    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only reports drag start and stop, then returns false so the RecyclerView keeps
            // handling the gesture and scrolls.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (trimListener != null) {
                        trimListener.onStartDragTrim();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (trimListener != null)
                        trimListener.onStopDragTrim();
                    break;
            }
            return false;
        }
    };
    private boolean isScrolling;

    /**
     * 获取RecyclerView当前滚动的距离
     */
    private int getScrollXDistance() {
        // Computes the scroll offset from the first visible item and assumes all items share its
        // width. Position 2 at 100 px with its left edge at -25 gives 225 px.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemWidth = firstVisiableChildView.getWidth();
        return (position) * itemWidth - firstVisiableChildView.getLeft();
    }


    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            isScrolling = false;
            int scrollX = getScrollXDistance();
            // Skips callbacks that repeat the last offset; lastScrollX starts at -1 so the first
            // real offset is always processed.
            if (scrollX == lastScrollX) {
                return;
            }
            // For example, 225 px at 21.4 ms per px with edge 0 puts scrollPos at about 4815 ms.
            Log.d(TAG, "-------scrollX:>>>>>" + scrollX);
            isScrolling = true;
            //滚动距离加上边距换算成毫秒，即当前开始位置的ms值
            scrollPos = (long) (averageMsPx * (edge + scrollX));

            Log.d(TAG, "-------scrollPos:>>>>>" + scrollPos);

            // The seek bar values are relative to the scrolled offset, so adding scrollPos shifts
            // both edges while the selected length stays the same.
            leftProgress = rangeSeekBarView.getSelectedMinValue() + scrollPos;
            rightProgress = rangeSeekBarView.getSelectedMaxValue() + scrollPos;
            Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);
            // Each scroll also seeks playback to the window's new start.
            seekTo((int) leftProgress);
            if (trimListener != null) {
                trimListener.onDragProgressPos(leftProgress, rightProgress);
            }
            lastScrollX = scrollX;
        }
    };

    /**
     * 控制进度，告诉调用者位置
     */
    private void seekTo(long time) {
        if (trimListener != null) {
            trimListener.onDragSeekTo(time);
        }
    }

    /**
     * Each callback rebuilds the absolute window from scrollPos plus the seek bar's relative
     * values, handles the touch action, then reports the window.
     */
    private final RangeSeekBarView.OnRangeSeekBarListener rangeSeekListener = new RangeSeekBarView.OnRangeSeekBarListener() {

        @Override
        public void onRangeChanged(RangeSeekBarView rangeSeekBarView, long minValue, long maxValue, int action, boolean isMin, RangeSeekBarView.Thumb pressedThumb) {
            Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
            leftProgress = scrollPos + minValue;
            rightProgress = scrollPos + maxValue;
            Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
            Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                    isScrolling = false;
                    if (trimListener != null)
                        trimListener.onStartDragTrim();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                    isScrolling = true;
                    // During a drag, playback seeks to the edge of whichever thumb is held; on
                    // release it returns to the left edge.
                    seekTo((int) (pressedThumb == RangeSeekBarView.Thumb.MIN ? leftProgress : rightProgress));
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                    isScrolling = false;
                    seekTo((int) (leftProgress));
                    if (trimListener != null)
                        trimListener.onStopDragTrim();
                    break;
                default:
            }
            // Reported after every action, even those the switch does not handle.
            if (trimListener != null) {
                trimListener.onDragProgressPos(leftProgress, rightProgress);
            }
        }
    };

    /**
     * Calls the status bar helper's setLightMode and clears callbacks registered under the token
     * that loadThumbnails posts with.
     */
    public void release() {
        FlymeStatusBar.setLightMode("", true);
        MainThreadPoster.removeCallbacks("");
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        trimListener = onTrimVideoListener;
    }

}
