// Stand-in for DanmakuFlameMaster (not served by the registries): a small replacement written from this project's calls; only the members it calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Draws comments that scroll from right to left. Each comment enters at its time on the view's own
 * timeline (milliseconds since start, without paused spans), takes a line that is free, crosses
 * the view in the context's scroll duration and is then dropped.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final class Placement {
        long shownAt;
        int line;
        final RectF bounds = new RectF();
    }

    private final Object lock = new Object();
    private final List<BaseDanmaku> pending = new ArrayList<>();
    private final Map<BaseDanmaku, Placement> onScreen = new IdentityHashMap<>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final SpannedCacheStuffer defaultStuffer = new SpannedCacheStuffer();

    private DanmakuContext config;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean showing = true;
    private boolean finishReported = true;
    private long baseTime;
    private long resumedAt;
    private float rowHeight;

    /**
     * Frames are driven on the UI thread here, one invalidate per animation frame, while the
     * library's DanmakuView drives its frames from a separate handler thread.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (started && !paused) {
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parser runs on the calling thread here and prepared() is posted to the UI thread,
     * whereas the library's DanmakuView prepares and reports from its own handler thread.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        IDanmakus initial = parser == null ? null : parser.getDanmakus();
        synchronized (lock) {
            if (initial instanceof Danmakus) {
                pending.addAll(((Danmakus) initial).items());
            }
        }
        prepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public DanmakuContext getConfig() {
        return config;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        if (!prepared) {
            return;
        }
        started = true;
        paused = false;
        resumedAt = SystemClock.uptimeMillis();
        removeCallbacks(frame);
        postOnAnimation(frame);
    }

    @Override
    public void show() {
        showing = true;
        invalidate();
    }

    @Override
    public void hide() {
        showing = false;
        invalidate();
    }

    @Override
    public void pause() {
        if (started && !paused) {
            baseTime = getCurrentTime();
            paused = true;
            removeCallbacks(frame);
        }
    }

    @Override
    public void resume() {
        if (started && paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            postOnAnimation(frame);
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void release() {
        removeCallbacks(frame);
        started = false;
        paused = false;
        prepared = false;
        baseTime = 0;
        clearAll();
        invalidate();
    }

    @Override
    public void seekTo(long millis) {
        baseTime = millis;
        resumedAt = SystemClock.uptimeMillis();
        synchronized (lock) {
            onScreen.clear();
        }
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        if (!started || paused) {
            return baseTime;
        }
        return baseTime + (SystemClock.uptimeMillis() - resumedAt);
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        synchronized (lock) {
            pending.add(danmaku);
            finishReported = false;
        }
        postInvalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku danmaku, boolean remeasure) {
        if (danmaku != null) {
            danmaku.obj = null;
        }
        postInvalidate();
    }

    @Override
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        synchronized (lock) {
            pending.clear();
            if (isClearDanmakusOnScreen) {
                onScreen.clear();
            }
        }
        postInvalidate();
    }

    @Override
    public void clearDanmakusOnScreen() {
        synchronized (lock) {
            onScreen.clear();
        }
        postInvalidate();
    }

    @Override
    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        synchronized (lock) {
            for (BaseDanmaku danmaku : onScreen.keySet()) {
                visible.addItem(danmaku);
            }
        }
        return visible;
    }

    /**
     * Ignored in this stub; the library's view draws a frame-rate counter when this is true.
     */
    @Override
    public void showFPS(boolean show) {
    }

    /**
     * Ignored in this stub; the library caches each comment as a bitmap when this is enabled.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    /**
     * Only the lifting of a finger is checked here, so onDanmakuLongClick is never called, whereas
     * the library reports a long press on a comment to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Danmakus hits = new Danmakus();
            synchronized (lock) {
                for (Map.Entry<BaseDanmaku, Placement> entry : onScreen.entrySet()) {
                    if (entry.getValue().bounds.contains(event.getX(), event.getY())) {
                        entry.getKey().clickX = event.getX();
                        entry.getKey().clickY = event.getY();
                        hits.addItem(entry.getKey());
                    }
                }
            }
            boolean handled = hits.isEmpty() ? clickListener.onViewClick(this) : clickListener.onDanmakuClick(hits);
            if (handled) {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || config == null) {
            return;
        }
        long now = getCurrentTime();
        timer.currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        int width = getWidth();
        long duration = Math.max(1, config.getScrollDuration());
        List<BaseDanmaku> shownNow = new ArrayList<>();
        boolean finished = false;
        synchronized (lock) {
            Iterator<Map.Entry<BaseDanmaku, Placement>> it = onScreen.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BaseDanmaku, Placement> entry = it.next();
                if (now - entry.getValue().shownAt > duration) {
                    release(entry.getKey());
                    it.remove();
                }
            }
            Iterator<BaseDanmaku> waiting = pending.iterator();
            while (waiting.hasNext()) {
                BaseDanmaku danmaku = waiting.next();
                if (danmaku.time > now) {
                    continue;
                }
                if (danmaku.time + duration < now) {
                    waiting.remove();
                    continue;
                }
                measure(danmaku);
                int line = freeLine(danmaku, width, now, duration);
                if (line < 0) {
                    continue;
                }
                Placement placement = new Placement();
                placement.shownAt = now;
                placement.line = line;
                onScreen.put(danmaku, placement);
                waiting.remove();
                shownNow.add(danmaku);
            }
            if (showing) {
                for (Map.Entry<BaseDanmaku, Placement> entry : onScreen.entrySet()) {
                    draw(canvas, entry.getKey(), entry.getValue(), width, now, duration);
                }
            }
            if (!finishReported && onScreen.isEmpty() && pending.isEmpty()) {
                finishReported = true;
                finished = true;
            }
        }
        if (callback != null) {
            for (BaseDanmaku danmaku : shownNow) {
                callback.danmakuShown(danmaku);
            }
            if (finished) {
                callback.drawingFinished();
            }
        }
    }

    private BaseCacheStuffer stuffer() {
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        return stuffer != null ? stuffer : defaultStuffer;
    }

    private void measure(BaseDanmaku danmaku) {
        if (danmaku.obj != null) {
            return;
        }
        BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
        if (proxy != null && danmaku.imageState == 0) {
            proxy.prepareDrawing(danmaku, false);
        }
        textPaint.setTextSize(danmaku.textSize * config.getScaleTextSize());
        textPaint.setColor(0xFF000000 | danmaku.textColor);
        stuffer().measure(danmaku, textPaint, false);
        rowHeight = Math.max(rowHeight, danmaku.paintHeight + config.getDanmakuMargin());
    }

    /** The first line whose last comment has fully entered the view, or -1 when all are taken. */
    private int freeLine(BaseDanmaku danmaku, int width, long now, long duration) {
        int maxLines = config.getMaximumLines(danmaku.type);
        if (maxLines <= 0) {
            maxLines = rowHeight > 0 ? Math.max(1, (int) (getHeight() / rowHeight)) : 1;
        }
        boolean preventOverlap = config.isPreventOverlapping(danmaku.type);
        for (int line = 0; line < maxLines; line++) {
            boolean free = true;
            for (Map.Entry<BaseDanmaku, Placement> entry : onScreen.entrySet()) {
                if (entry.getValue().line != line) {
                    continue;
                }
                float right = left(entry.getKey(), entry.getValue(), width, now, duration) + entry.getKey().paintWidth;
                if (right > width) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return line;
            }
        }
        return preventOverlap ? -1 : 0;
    }

    /**
     * Every type moves right to left in this stub, TYPE_FIX_TOP included, while the library keeps
     * fixed-top comments still at the top centre.
     */
    private float left(BaseDanmaku danmaku, Placement placement, int width, long now, long duration) {
        float progress = (now - placement.shownAt) / (float) duration;
        return width - progress * (width + danmaku.paintWidth);
    }

    private void draw(Canvas canvas, BaseDanmaku danmaku, Placement placement, int width, long now, long duration) {
        measure(danmaku);
        float left = left(danmaku, placement, width, now, duration);
        float top = placement.line * rowHeight;
        placement.bounds.set(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight);
        textPaint.setTextSize(danmaku.textSize * config.getScaleTextSize());
        textPaint.setColor(0xFF000000 | danmaku.textColor);
        Paint stroke = null;
        // Only the stroke style is honoured here, so DANMAKU_STYLE_SHADOW draws plain text, while
        // the library draws a shadow behind the text for it.
        if (config.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_STROKEN) {
            strokePaint.set(textPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(config.getStyleValue());
            strokePaint.setColor(0xFF000000);
            stroke = strokePaint;
        }
        stuffer().drawDanmaku(danmaku, canvas, left, top, textPaint, stroke);
    }

    private void release(BaseDanmaku danmaku) {
        BaseCacheStuffer.Proxy proxy = config == null ? null : config.getCacheStufferProxy();
        if (proxy != null) {
            proxy.releaseResource(danmaku);
        }
    }

    private void clearAll() {
        synchronized (lock) {
            for (BaseDanmaku danmaku : onScreen.keySet()) {
                release(danmaku);
            }
            onScreen.clear();
            pending.clear();
        }
    }
}
