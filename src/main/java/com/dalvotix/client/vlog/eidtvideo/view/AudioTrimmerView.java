/*
 * Shows a horizontally scrolling strip of frame thumbnails in a RecyclerView and turns strip
 * scrolling and range-bar thumb drags into a selected start and end position reported to an
 * OnTrimVideoListener. Both paths compute the ends the same way: a range-bar value plus scrollPos,
 * the scaled pixel offset of the strip. Scrolling therefore moves the whole window, while thumb
 * drags change its width. Touch down and up on the strip or on a thumb are reported as
 * onStartDragTrim and onStopDragTrim around the seek calls. Call setMaxCountRange before
 * setMaxWidth, since the thumbnail width is derived from the count at that moment.
 */
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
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

import com.dalvotix.client.R;
import com.dalvotix.client.vlog.util.VideoConfig;

/**
 * 音频剪辑View
 */
public class AudioTrimmerView extends FrameLayout {

    private static final String TAG = AudioTrimmerView.class.getSimpleName();
    private OnTrimVideoListener listener;
    private VideoFrameAdapter adapter;

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayout seekBarLayout;
    private RangeSeekBarView rangeSeekBar;

    private int thumbWidth;
    private int thumbHeight;

    private int maxWidth;
    private int edge = 0;
    /**
     * Starts at -1 so the first onScrolled call is handled unless the measured offset also happens
     * to be -1; afterwards it holds the last offset processed.
     */
    private int lastScrollX = -1;
    private float scale;

    private boolean isScrolling;

    private long seekOffset = 0;
    /**
     * Offset in progress units added to both range-bar values; onScrolled writes it and the range
     * listener reads it, so thumb drags stay relative to the current scroll.
     */
    private long scrollPos = 0;
    private int touchSlop;


    private long leftProgress;
    private long rightProgress;

    /**
     * Both limits are read from the VideoConfig singleton here and again in init; the setters
     * overwrite them.
     */
    private long minCutDuration = VideoConfig.getInstance().getSegmentDuration();
    private long maxCutDuration = VideoConfig.getInstance().getDefaultBitrate();

    /**
     * Divisor for the thumbnail width in setMaxWidth; the default 1 makes each thumbnail as wide
     * as maxWidth.
     */
    private int maxCountRange = 1;

    private boolean restoreState = false;

    public AudioTrimmerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AudioTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sing_coolshot_video_trimmer_view, this, true);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
        recyclerView = (RecyclerView) findViewById(R.id.video_frames_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));

        // The adapter receives the thumbnail size fields as they are during construction, which
        // are still 0 here; setThumbWidth and setThumbHeight later forward real sizes to it.
        adapter = new VideoFrameAdapter(this.context, thumbWidth, thumbHeight);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The touch listener returns false, so the RecyclerView still receives every event and
        // scrolls normally.
        recyclerView.setOnTouchListener(touchListener);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minCutDuration = VideoConfig.getInstance().getSegmentDuration();
        maxCutDuration = VideoConfig.getInstance().getDefaultBitrate();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 滚动监听
     */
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

            // Repeated offsets are ignored, so listeners are not notified twice for the same
            // position.
            if (scrollX == lastScrollX) {
                return;
            } else {
                Log.d(TAG, "-------scrollX:>>>>>" + scrollX);

                isScrolling = true;

                // The pixel offset plus edge, multiplied by scale, gives the progress offset; for
                // example scale 10, edge 20 and scrollX 30 give 500.
                scrollPos = (long) (scale * (edge + scrollX));
                Log.d(TAG, "-------scrollPos:>>>>>" + scrollPos);
                // Both ends move by the same offset, so scrolling shifts the window without
                // changing its length.
                leftProgress = rangeSeekBar.getSelectedMinValue() + scrollPos;
                rightProgress = rangeSeekBar.getSelectedMaxValue() + scrollPos;

                Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);

                // Casting to int wraps positions beyond Integer.MAX_VALUE before seekTo widens the
                // value back to long.
                seekTo((int) leftProgress);

                if (listener != null) {
                    listener.onDragProgressPos(leftProgress, rightProgress);
                }

                lastScrollX = scrollX;
            }
        }
    };


    /**
     * 获取横向滚动的像素距离
     */
    private int getScrollXDistance() {
        // Estimates scroll distance as the number of whole items before the first visible one
        // times that item's width, minus that item's left edge; it assumes all items share one
        // width. Example: position 3, width 100 and left -40 give 340.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemWidth = firstVisibleChildView.getWidth();
        return (position) * itemWidth - firstVisibleChildView.getLeft();
    }

    /**
     * 跳转到指定位置
     */
    private void seekTo(long position) {
        if (listener != null) {
            listener.onDragSeekTo(position);
        }
    }

    /**
     * Recomputes both ends from the thumb values plus the current scrollPos on every event. DOWN
     * and UP bracket the drag for the listener, and UP seeks to the left end. MOVE seeks to
     * whichever thumb is pressed, so the preview follows the finger.
     */
    private final RangeSeekBarView.OnRangeSeekBarListener rangeListener = new RangeSeekBarView.OnRangeSeekBarListener() {
        @Override
        public void onRangeChanged(RangeSeekBarView rangeSeekBarView, long minValue, long maxValue, int action, boolean isMin, RangeSeekBarView.Thumb pressedThumb) {
            Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);

            leftProgress = minValue + scrollPos;
            rightProgress = maxValue + scrollPos;


            Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
            Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                    isScrolling = false;
                    if (listener != null) {
                        listener.onStartDragTrim();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                    isScrolling = false;
                    seekTo(((int) leftProgress));
                    if (listener != null) {
                        listener.onStopDragTrim();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                    isScrolling = true;
                    seekTo((int) (pressedThumb == RangeSeekBarView.Thumb.MIN ? leftProgress : rightProgress));
                    break;
                default:
                    break;
            }

            // The range is reported after every action, including ones the switch ignores.
            if (listener != null) {
                listener.onDragProgressPos(leftProgress, rightProgress);
            }
        }
    };

    /**
     * Tells the listener when a finger starts and stops on the strip; CANCEL is handled like UP,
     * so a drag taken over by a parent still ends with onStopDragTrim.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (listener != null) {
                        listener.onStartDragTrim();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.onStopDragTrim();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 设置最短剪辑时长
     */
    public void setMinCutDuration(long milliTime) {
        this.minCutDuration = milliTime;
    }

    /**
     * 设置最长剪辑时长
     */
    public void setMaxCutDuration(long milliTime) {
        this.maxCutDuration = milliTime;
    }

    public long getMaxCutDuration() {
        return this.maxCutDuration;
    }

    /**
     * 设置滚动控制条范围
     */
    public void setMaxCountRange(int maxRange) {
        this.maxCountRange = maxRange;
    }

    public void setEdge(int edge) {
        this.edge = edge;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        if (adapter != null) {
            adapter.setThumbWidth(thumbWidth);
        }
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        if (adapter != null) {
            adapter.setThumbHeight(thumbHeight);
        }
    }

    /**
     * 设置滚动条最大范围
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // Width per thumbnail is maxWidth divided by the count range, truncated, so 1000 and 3
        // give 333. For a positive maxWidth, a count of 0 makes the float division infinite, and
        // the cast turns that into Integer.MAX_VALUE.
        setThumbWidth((int) (maxWidth * 1.0f / maxCountRange));
    }


    private boolean getRestoreState() {
        return this.restoreState;
    }

    public void setRestoreState(boolean isRestore) {
        this.restoreState = isRestore;
    }

    /**
     * 注册监听
     */
    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }
}
