/*
 * Shows a horizontally scrolling strip of video thumbnails under a range seek bar, and turns both
 * into a trim window in milliseconds for an OnTrimVideoListener. setVideoUri sizes the strip from
 * the clip length, builds the seek bar and decoration once, reports the starting window and starts
 * thumbnail extraction. Scrolling the strip shifts the whole window by a time offset kept in
 * scrollPos, and dragging the seek bar thumbs moves its edges relative to that offset; both paths
 * rewrite leftProgress and rightProgress and report them. setMaxCountRange, setMaxWidth and the
 * listener should be set before setVideoUri, because its arithmetic and callbacks read them.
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

public class VideoTrimmerView extends FrameLayout {
    private static final String TAG = VideoTrimmerView.class.getSimpleName();
    private Context context;
    private RecyclerView recyclerView;
    private RangeSeekBarView rangeSeekBarView;
    private LinearLayout seekBarLayout;
    private int thumbWidth;
    private int thumbHeight;
    private int maxWidth;
    /**
     * Both limits are read from VideoConfig here and again in initView; setVideoUri may later
     * lower maxCutDuration to the clip length.
     */
    private long minCutDuration = VideoConfig.getInstance().getSegmentDuration();            //默认视频最短时长
    private long maxCutDuration = VideoConfig.getInstance().getDefaultBitrate();                //默认视频最长时长
    private int maxCountRange = 7;               //seekBar的区域内一共有多少张图片

    private DensityUtil edgeDecoration;

    /**
     * Pixel inset added to the scroll distance before it is converted to time; it is also handed
     * to the item decoration.
     */
    private int edge = 0;

    private int touchSlop;

    /**
     * Time offset in ms of the strip's scroll position. It is added to the seek bar's selected
     * values to get absolute positions.
     */
    private long scrollPos = 0L;

    private int thumbnailsCount;

    private VideoFrameAdapter thumbAdapter;
    private float averageMsPx;//每px所占的毫秒
    private float averagePxMs;//每毫秒所占的px
    /**
     * Absolute trim window in ms, reported through onDragProgressPos.
     */
    private long leftProgress;
    private long rightProgress;

    /**
     * When true, the next setVideoUri skips its initial seek and clears the flag.
     */
    private boolean restoreState = false;

    private OnTrimVideoListener trimListener;


    public VideoTrimmerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoTrimmerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimmerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflation must come first, because the views looked up below belong to this layout.
        LayoutInflater.from(context).inflate(R.layout.sing_coolshot_video_trimmer_view, this, true);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
        recyclerView = (RecyclerView) findViewById(R.id.video_frames_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        // thumbWidth and thumbHeight are still 0 at this point; setThumbWidth and setThumbHeight
        // forward later values to the adapter.
        thumbAdapter = new VideoFrameAdapter(this.context, thumbWidth, thumbHeight);
        recyclerView.setAdapter(thumbAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(touchListener);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minCutDuration = VideoConfig.getInstance().getSegmentDuration();            //默认视频最短时长
        maxCutDuration = VideoConfig.getInstance().getDefaultBitrate();                //默认视频最长时长
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Asks CoverController for thumbnailsCount frames between the two positions at thumbnail size.
     * Each non-null bitmap is posted with zero delay through MainThreadPoster and appended to the
     * adapter in the order the results arrive. Null results are dropped.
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
        int rangeWidth;
        boolean isLong = false;
        // The converted value is multiplied by 1000, so the stored duration is a whole number of
        // seconds expressed in ms.
        this.duration = DateUtil.convertMilliToSeconds(duration) * 1000L;
        // A short clip fits in one window. With maxCountRange 7 and maxWidth 700, a 10000 ms clip
        // (not above a maxCutDuration of 15000) gets 7 thumbnails over 700 px. maxCutDuration is
        // lowered to 10000, which also changes this comparison on later calls.
        if (this.duration <= maxCutDuration) {//一共有多少帧，及视频中间有多少个间隔
            setMaxCutDuration(this.duration);
            thumbnailsCount = maxCountRange;
            isLong = false;
            rangeWidth = maxWidth;
        } else {
            // A long clip keeps the per-thumbnail width and widens the strip. A 45000 ms clip
            // gives (int)(7 * 3.0) = 21 thumbnails over 2100 px. A 16000 ms clip gives (int)7.47 =
            // 7, which is raised to 8 so the strip is wider than one window.
            thumbnailsCount = (int) (maxCountRange * (this.duration * 1.0f / (maxCutDuration)));
            if (thumbnailsCount <= maxCountRange) {
                thumbnailsCount += 1;
            }
            isLong = true;
            rangeWidth = (int) ((maxWidth * 1.0f / maxCountRange) * thumbnailsCount);
        }
        // The seek bar and decoration are built only on the first call, so their range and
        // thumbnail count come from that call and later calls reuse them.
        if (rangeSeekBarView == null) {
            int color;
            // getColor with a theme exists only from API 23, so older devices use the deprecated
            // overload.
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
        // From the examples above this is 10000 / 700 ≈ 14.3 or 45000 / 2100 ≈ 21.4 ms per px. If
        // maxWidth was never set, the float division gives Infinity, or NaN for a zero duration.
        averageMsPx = this.duration * 1.0f / rangeWidth * 1.0f;
        Log.d(TAG, "-------rangeWidth--->>>>" + rangeWidth + ";thumb=" + thumbWidth);
        Log.d(TAG, "-------localMedia.getDuration()--->>>>" + this.duration);
        Log.d(TAG, "-------averageMsPx--->>>>" + averageMsPx);
        leftProgress = 0;
        // The first window starts at 0 ms. It spans the whole clip when the clip is short, or
        // maxCutDuration when it is long.
        if (isLong) {
            rightProgress = maxCutDuration;
        } else {
            rightProgress = this.duration;
        }
        // Pixels per ms across the visible window, for example 700 / 15000 ≈ 0.047 for the long
        // clip.
        averagePxMs = (maxWidth * 1.0f) / (rightProgress - leftProgress);
        Log.d(TAG, "------averagePxMs----:>>>>>" + averagePxMs);
        // A restored view keeps its playback position instead of seeking to 0, and the flag is
        // consumed so it applies to one call only.
        if (!getRestoreState()) {
            seekTo((int) leftProgress);
        } else {
            setRestoreState(false);
        }
        if (trimListener != null) {
            trimListener.onDragProgressPos(leftProgress, rightProgress);
        }
        // Thumbnails always cover the full clip, not just the first window.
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
     * The thumbnail width is maxWidth split into maxCountRange parts (700 / 7 = 100 px), so
     * setMaxCountRange must be called first.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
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
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (trimListener != null)
                        trimListener.onStartDragTrim();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (trimListener != null)
                        trimListener.onStopDragTrim();
                    break;
            }
            // Returning false leaves the event to the RecyclerView, so it still scrolls while drag
            // start and stop are reported.
            return false;
        }
    };
    private boolean isScrolling;

    /**
     * 获取RecyclerView当前滚动的距离
     */
    private int getScrollXDistance() {
        // Derives the scroll distance from the first visible item and assumes every item has that
        // item's width. Item 3 at 100 px with its left edge at -40 gives 3 * 100 + 40 = 340 px.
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
            // Ignores repeated callbacks at the same offset, so the listener hears only real
            // moves; lastScrollX starts at -1 so the first callback passes.
            if (scrollX == lastScrollX) {
                return;
            }
            // For example, 340 px at 21.4 ms per px with edge 0 makes scrollPos about 7285 ms.
            Log.d(TAG, "-------scrollX:>>>>>" + scrollX);
            isScrolling = true;
            //滚动距离加上边距换算成毫秒
            scrollPos = (long) (averageMsPx * (edge + scrollX));

            Log.d(TAG, "-------scrollPos:>>>>>" + scrollPos);

            // The seek bar holds times relative to the scrolled offset, so both edges shift by
            // scrollPos and the window keeps its length.
            leftProgress = rangeSeekBarView.getSelectedMinValue() + scrollPos;
            rightProgress = rangeSeekBarView.getSelectedMaxValue() + scrollPos;
            Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);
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
     * On every callback this rebuilds the absolute window from the seek bar's relative values and
     * scrollPos, handles the touch action, then reports the window.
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
                    // While a thumb is dragged, playback seeks to that thumb's edge; on release it
                    // seeks back to the left edge.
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
            // Reported for every action, including those the switch ignores.
            if (trimListener != null) {
                trimListener.onDragProgressPos(leftProgress, rightProgress);
            }
        }
    };

    /**
     * Calls the status bar helper's setLightMode and removes callbacks registered under the same
     * MainThreadPoster token that loadThumbnails uses.
     */
    public void release() {
        FlymeStatusBar.setLightMode("", true);
        MainThreadPoster.removeCallbacks("");
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        trimListener = onTrimVideoListener;
    }

}
