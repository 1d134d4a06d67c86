/*
 * Shows a trimming control: a horizontal strip of thumbnails covering the whole video, with a
 * RangeSeekBarView added to seekBarLayout for picking a window of at most maxCutDuration ms. The
 * selected window is the bar's min/max values plus scrollPosition, a millisecond offset worked out
 * from how far the strip is scrolled, using averageMsPerPx. setMaxCountRange, setMaxWidth and the
 * thumb-size setters feed the geometry that setVideoUri computes, so they need to run before it.
 * Scrolling, dragging a handle and touching the strip all report through TrimCallback: onProgress
 * gives the seek position, onRangeChange the window, and onTrimStart/onTrimEnd bracket each
 * gesture.
 */
package com.zaltatro.coolshot.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.file.TimeFormatter;
import com.zaltatro.coolshot.file.callback.Callback;
import com.zaltatro.coolshot.file.util.FileUtils2;
import com.zaltatro.coolshot.file.util.ThreadUtils;
import com.zaltatro.coolshot.res.R;
import com.zaltatro.coolshot.ui.widget.trimmer.RangeSeekBarView;
import com.zaltatro.coolshot.ui.widget.trimmer.ThumbnailAdapter;
import com.zaltatro.coolshot.ui.widget.trimmer.ThumbnailLoader;
import com.zaltatro.coolshot.ui.widget.trimmer.ThumbnailSpacingDecoration;
import com.zaltatro.coolshot.ui.widget.trimmer.listener.TrimCallback;

import java.io.File;

public class VideoTrimmerView extends FrameLayout {
    private static final String TAG = VideoTrimmerView.class.getSimpleName();

    private Context context;
    private LinearLayout seekBarLayout;
    private RangeSeekBarView rangeSeekBar;

    private RecyclerView frameRecyclerView;
    private ThumbnailAdapter thumbnailAdapter;
    private ThumbnailSpacingDecoration thumbDecoration;

    private int touchSlop;
    private boolean scrolling;
    /**
     * Starts at -1 so the first onScrolled call is never dropped as unchanged.
     */
    private int lastScrollX = -1;

    // 剪辑最小时间
    private long minCutDuration = AppContext.DEFAULT_MIN_CUT_DURATION;
    // 剪辑最大时间
    private long maxCutDuration = AppContext.DEFAULT_MAX_CUT_DURATION;
    // 最大可选范围内的缩略图数量
    private int maxCountRange = 7;
    /**
     * Pixels per millisecond inside the selected window, so maxWidth covers rightProgress -
     * leftProgress.
     */
    private float averagePxPerMs;

    //边框的宽度
    private int edge = 0;

    private long scrollPosition;
    private long leftProgress;
    private long rightProgress;
    /**
     * Milliseconds per pixel across the whole thumbnail strip; turns scroll distance into a time
     * offset.
     */
    private float averageMsPerPx;
    private long durationMs = 0;
    private int maxWidth;
    private boolean restoreState = false;
    private int thumbCount;
    private int thumbWidth;
    private int thumbHeight;
    private TrimCallback trimListener;


    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.coolshot_video_trimmer_view, this, true);

        seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
        frameRecyclerView = (RecyclerView) findViewById(R.id.video_frames_recyclerView);

        frameRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));

        // thumbWidth and thumbHeight are still 0 at this point; setThumbWidth and setThumbHeight
        // pass the real sizes to the adapter later.
        thumbnailAdapter = new ThumbnailAdapter(this.context, thumbWidth, thumbHeight);
        frameRecyclerView.setAdapter(thumbnailAdapter);
        frameRecyclerView.addOnScrollListener(scrollListener);
        frameRecyclerView.setOnTouchListener(touchListener);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // These replace the AppContext defaults at construction, so setMinCutDuration and
        // setMaxCutDuration only take effect when called after this.
        minCutDuration = AppContext.getInstance().getHandler().getDialogHandler().getScreenHeight();
        maxCutDuration = AppContext.getInstance().getHandler().getDialogHandler().getScreenWidth();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    private void loadThumbnails(final Context context, Uri uri, int thumbCount, long start, long end) {
        // Each non-null bitmap is added to the adapter through a zero-delay ThreadUtils post
        // rather than straight from the callback; null results are skipped.
        ThumbnailLoader.load(context, uri, thumbCount, start, end, new Callback<Bitmap, Integer>() {
            @Override
            public void onResult(final Bitmap bitmap, Integer integer) {
                if (bitmap != null) {
                    ThreadUtils.postDelayed("", new Runnable() {
                        @Override
                        public void run() {
                            thumbnailAdapter.addBitmap(bitmap);
                        }
                    }, 0);

                }
            }
        }, thumbWidth, thumbHeight);
    }

    /**
     * Assumes every item has the same width as the first visible one, and needs at least one item
     * laid out. Example: first visible position 3, width 100, left -40 gives 300 + 40 = 340 px.
     */
    private int getScrollXDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) frameRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemWidth = firstVisibleChildView.getWidth();
        return (position) * itemWidth - firstVisibleChildView.getLeft();
    }

    /**
     * 初始化、滚动缩略图、拖动滑块时通知 seek 位置
     * @param progress
     */
    private void notifySeek(long progress){
        if(trimListener != null){
            trimListener.onProgress(progress);
        }
    }

    public void setVideoSource(String sourcePath, long duration) {
        setVideoUri(Uri.fromFile(new File(sourcePath)), duration);
    }

    public void setVideoUri(final Uri uri, long duration) {
        // 时长取整到秒
        durationMs = TimeFormatter.millisToSeconds(duration) * 1000;

        int thumbnailsCount;
        int currentRangeWidth;
        boolean canTrim;

        // A video no longer than the window cannot be trimmed. maxCutDuration shrinks to its
        // length and stays that way for later calls until setMaxCutDuration is used again. The
        // strip is then exactly maxWidth with maxCountRange thumbnails.
        if (durationMs <= maxCutDuration) {
            canTrim = false;
            this.maxCutDuration = durationMs;
            thumbnailsCount = maxCountRange;
            currentRangeWidth = this.maxWidth;
        } else {
            canTrim = true;
            // Thumbnails scale with the length. Example: maxCountRange 7, 30000 ms against 10000
            // ms gives 21. For 10500 ms the product 7.35 truncates to 7, and the increment makes
            // it 8 so the strip is still wider than the window and can scroll.
            thumbnailsCount = (int) (maxCountRange * (durationMs * 1.0f / (maxCutDuration * 1.0f)));
            if (thumbnailsCount <= maxCountRange) {
                thumbnailsCount++;
            }
            // The strip is thumbnail count times the per-thumb width maxWidth / maxCountRange; 21
            // thumbs at maxWidth 1080 gives 3240 px.
            currentRangeWidth = (int) ((maxWidth) * 1.0f / maxCountRange * thumbnailsCount);
        }
        this.thumbCount = thumbnailsCount;


        // Built only on the first call; later calls reuse the decoration's thumbCount and the
        // bar's range from that first video.
        if (rangeSeekBar == null) {

            int color  = 0;
            // The themed getColor overload exists only from API 23; older versions use the plain
            // overload.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.coolshot_back_40_color, getContext().getTheme());
            } else {
                color = getResources().getColor(R.color.coolshot_back_40_color);
            }
            thumbDecoration = new ThumbnailSpacingDecoration(edge, thumbCount, color);

            //限制左右滑动的范围
            frameRecyclerView.addItemDecoration(
                    thumbDecoration
            );

            // The bar covers 0..maxCutDuration ms, and the selection starts as the whole range.
            rangeSeekBar = new RangeSeekBarView(getContext(), 0, maxCutDuration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(maxCutDuration);
            rangeSeekBar.setMin_cut_time(minCutDuration);
            rangeSeekBar.setNotifyWhileDragging(true);
            rangeSeekBar.setOnRangeSeekBarChangeListener(rangeSeekBarListener);
            seekBarLayout.addView(rangeSeekBar);

        }

        Log.d(TAG, "-------thumbnailsCount--->>>>" + thumbnailsCount);
        // Example: 30000 ms over 3240 px is about 9.26 ms per pixel.
        averageMsPerPx = this.durationMs * 1.0f / currentRangeWidth * 1.0f;
        Log.d(TAG, "-------rangeWidth--->>>>" + currentRangeWidth + ";thumb=" + thumbWidth);
        Log.d(TAG, "-------localMedia.getDuration()--->>>>" + this.durationMs);
        Log.d(TAG, "-------averageMsPx--->>>>" + averageMsPerPx);

        leftProgress = 0;
        if (canTrim) {
            rightProgress = maxCutDuration;
        } else {
            rightProgress = this.durationMs;
        }
        averagePxPerMs = (maxWidth * 1.0f / (rightProgress - leftProgress));
        Log.d(TAG, "------averagePxMs----:>>>>>" + averagePxPerMs);


        // Both branches seek to the start; a pending restore flag is cleared, so it applies to a
        // single load only.
        if(!getRestoreState()) {
            notifySeek((int)leftProgress);
        }else{
            setRestoreState(false);
            notifySeek((int)leftProgress);
        }

        if (trimListener != null) {
            trimListener.onRangeChange(leftProgress, rightProgress);
        }
        // Thumbnails are requested for the whole duration, not just the selected window.
        loadThumbnails(context, uri, thumbnailsCount, 0, durationMs);
    }


    public void setMinCutDuration(long minCutDuration) {
        this.minCutDuration = minCutDuration;
    }

    public void setMaxCutDuration(long maxCutDuration) {
        this.maxCutDuration = maxCutDuration;
    }

    public long getMaxCutDuration() {
        return maxCutDuration;
    }

    public void setMaxCountRange(int maxCountRange) {
        this.maxCountRange = maxCountRange;
    }

    public void setEdge(int dp) {
        this.edge = dp;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        if(thumbnailAdapter != null) {
            thumbnailAdapter.setThumbWidth(thumbWidth);
        }
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        if(thumbnailAdapter != null) {
            thumbnailAdapter.setThumbHeight(thumbHeight);
        }
    }

    /**
     * Thumb width is the window width divided by maxCountRange, for example 1080 / 7 = 154, so
     * setMaxCountRange must come first to count.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        setThumbWidth((int) ((maxWidth) * 1.0f / maxCountRange));
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Cleared first so it stays false when the offset did not change.
            scrolling = false;
            int currentScrollX = getScrollXDistance();
            // Ignores callbacks that leave the computed offset unchanged, which avoids repeated
            // seeks and range reports.
            if (currentScrollX == lastScrollX) {
                return;
            }
            Log.d(TAG, "-------scrollX:>>>>>" + currentScrollX);
            scrolling = true;
            // Example: at 9.26 ms/px, edge 0 and 340 px scrolled, the window starts about 3148 ms
            // in, plus the bar's min value.
            scrollPosition = (long) (averageMsPerPx * (edge + currentScrollX));
            Log.d(TAG, "-------scrollPos:>>>>>" + scrollPosition);
            leftProgress = rangeSeekBar.getSelectedMinValue() + scrollPosition;
            rightProgress = rangeSeekBar.getSelectedMaxValue() + scrollPosition;
            Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);
            notifySeek((int)leftProgress);
            if (trimListener != null) {
                trimListener.onRangeChange(leftProgress, rightProgress);
            }
            lastScrollX = currentScrollX;
        }
    };


    /**
     * Returns false so the RecyclerView still gets the events and scrolls; this only brackets the
     * gesture with trim start and end.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (trimListener != null) {
                        trimListener.onTrimStart();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (trimListener != null) {
                        trimListener.onTrimEnd();
                    }
                    break;
            }
            return false;
        }
    };

    private final RangeSeekBarView.RangeSeekBarListener rangeSeekBarListener = new RangeSeekBarView.RangeSeekBarListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, boolean isMin,
                                                RangeSeekBarView.Thumb pressedThumb) {
            Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
            // The handles hold times relative to the visible window; adding scrollPosition
            // converts them to times in the video.
            leftProgress = (minValue + scrollPosition);
            rightProgress = (maxValue + scrollPosition);
            Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
            Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                    scrolling = false;
                    if (trimListener != null) {
                        trimListener.onTrimStart();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                    scrolling = true;
                    // While a handle is dragged the seek follows that handle, so the preview shows
                    // the edge being moved. On release the seek returns to the window start.
                    notifySeek((int) (pressedThumb == RangeSeekBarView.Thumb.MIN ? leftProgress : rightProgress));
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                    scrolling = false;
                    notifySeek((int) leftProgress);
                    if (trimListener != null) {
                        trimListener.onTrimEnd();
                    }
                    break;
                default:
                    break;
            }

            // Reported for every bar event, including DOWN and actions outside the switch.
            if (trimListener != null) {
                trimListener.onRangeChange(leftProgress, rightProgress);
            }
        }
    };

    private boolean getRestoreState() {
        return restoreState;
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public void clearCache() {
        FileUtils2.deleteFiles("", true);
        ThreadUtils.cancelTasks("");
    }

    public void setOnTrimVideoListener(TrimCallback trimListener) {
        this.trimListener = trimListener;
    }

}
