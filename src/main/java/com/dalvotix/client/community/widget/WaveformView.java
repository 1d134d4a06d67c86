/*
 * Draws an audio waveform from a SoundFile with five zoom levels, dimmed bitmap overlays outside a
 * start–end region, a playback line and a time label. setSoundFile builds the level tables once
 * from the file's frame gains, averaged down to fit the view width minus paddings; onDraw lazily
 * turns the current level into pixel heights, and zoom and scale changes clear that cache. The
 * width compression rate set while building feeds the pixel-to-time conversions, so the view needs
 * a measured width, or one given through setmWidth, before setSoundFile. Touch positions go
 * straight to a WaveformListener, which also hears when each draw ends.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.audio.SoundFile;
import com.dalvotix.client.util.ToolUtils;

public class WaveformView extends View {
    /**
     * Callbacks receive the raw touch x in view pixels, with neither offset nor padding applied.
     */
    public static interface WaveformListener {
        public void onTouchEnd();
        public void onDrawFinished();
        public void onTouchStart(float x);
        public void onTouchMove(float x);
    }

    // Width used when the view has not been measured yet
    private int fallbackWidth;
    /**
     * Source frames per pixel column, set by buildLevels; stays 1 until then.
     */
    private double widthCompressRate = 1;

    private Paint gridPaint;
    private Paint waveformPaint;
    private Paint unselectedPaint;   // overlay on the not-selected region
    private Paint unselectedBgPaint; // overlay on the not-selected region
    private Paint playedPaint;
    private Paint playbackPaint; // current playing edge
    private Paint timecodePaint;
    private SoundFile soundFile;
    private GestureDetector gestureDetector;
    private int[] cachedHeights;   // Cached heights of the waveform
    /**
     * Measured in pixels of the current zoom level, so zoomIn and zoomOut rescale it.
     */
    private int offset;                 // px offset oft waveform
    /**
     * -1 never equals i + offset while offset is not negative, so no playback line is drawn.
     */
    private int playbackPosition = -1; // in pixels
    private float scale;
    private Context context;
    private int oneDp;
    // Paddings in px, computed from the dp values below
    public int startPadding;
    public int endPadding;
    /**
     * Turned into startPadding and endPadding only inside buildLevels.
     */
    private int startPaddingDp = 25, endPaddingDp = 25;
    private WaveformListener listener;
    // true once the zoom levels have been built
    private boolean loaded;

    private int[] frameCounts;    // length == 5
    private double[] zoomScales;  // length == 5
    // levels.length == 5, levels[i].length == frameCounts[i]
    private double[][] levels;

    private int zoomLevelCount;
    private int zoomLevel;
    private int sampleRate, samplesPerFrame;

    // Bounds of the region left uncovered by the overlay bitmaps
    private int start, end;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(false);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setColor(getResources()
                .getColor(R.color.ring_grid_line));
        waveformPaint = new Paint();
        waveformPaint.setAntiAlias(true);
        waveformPaint.setColor(getResources().getColor(R.color.b_color_c8));
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(getResources().getColor(
                R.color.ring_waveform_unselected));
        unselectedBgPaint = new Paint();
        unselectedBgPaint.setAntiAlias(false);
        unselectedBgPaint.setColor(getResources().getColor(
                R.color.ring_waveform_unselected_bkgnd_overlay));
        playedPaint = new Paint();
        playedPaint.setAntiAlias(false);
        playedPaint.setColor(getResources().getColor(R.color.ring_t));
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(Color.parseColor("#25E5D9"));
        timecodePaint = new Paint();
        // Size in pixels; setScale replaces it with 12 times the scale.
        timecodePaint.setTextSize(12);
        timecodePaint.setAntiAlias(true);
        timecodePaint.setColor(getResources().getColor(R.color.ring_timecode));
        timecodePaint.setShadowLayer(2, 1, 1, getResources()
                .getColor(R.color.ring_timecode_shadow));

        // The fling handler returns false, so the listener still gets ACTION_UP after a fling.
        gestureDetector = new GestureDetector(
                context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        return false;
                    }
                });

        // With soundFile null, onDraw returns at once, so nothing appears until setSoundFile.
        soundFile = null;
        frameCounts = null;
        levels = null;
        cachedHeights = null;
        offset = 0;
        playbackPosition = -1;
        start = 0;
        end = 0;
        loaded = false;
        scale = 1f;
        oneDp = ToolUtils.dip2px(getContext(), 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector reports as handled are consumed here and never reach the listener.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != listener)
                    listener.onTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                if (null != listener)
                    listener.onTouchEnd();
                break;
        }
        // Returning true for every event keeps the MOVE and UP events of a gesture coming after
        // DOWN.
        return true;
    }

    /**
     * buildLevels resets zoomLevel to 1; start, end and offset are left as they were.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        sampleRate = this.soundFile.getSampleRate();
        samplesPerFrame = this.soundFile.getSamplesPerFrame();
        buildLevels();
        cachedHeights = null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    //return the current zoom level pointed to
    public int getZoomLevel() {
        return zoomLevel;
    }

    //set the zoom level point to
    public void setZoomLevel(int zoomLevel) {
        // Moves one level per call so start, end and offset are rescaled by each step in turn.
        while (this.zoomLevel > zoomLevel) {
            zoomOut();
        }
        while (this.zoomLevel < zoomLevel) {
            zoomIn();
        }
    }

    //check if there is upper level of zoom
    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    //zoom out,status update accordingly
    public void zoomOut() {
        if (!canZoomOut()) return;

        // A lower level index has twice the frames, so start and end double.
        zoomLevel--;
        start *= 2;
        end *= 2;
        cachedHeights = null;
        // Keeps the column at the view's center in place: width 400, offset 100 puts the center at
        // 300, which becomes 600, giving offset 400.
        offset += getMeasuredWidth() / 2;
        offset *= 2;
        offset -= getMeasuredWidth() / 2;
        if (offset < 0)
            offset = 0;
        invalidate();
    }

    //check if there is lower level of zoom
    public boolean canZoomIn() {
        return (zoomLevel < zoomLevelCount - 1);
    }

    //zoom in, status update accordingly
    public void zoomIn() {
        if (!canZoomIn()) return;
        zoomLevel++;
        // Halving follows the level's halved frame count; integer division drops odd pixels.
        start /= 2;
        end /= 2;
        // Same center-preserving rule: width 400, offset 100 gives (300 / 2) - 200 = -50, clamped
        // to 0.
        offset += getMeasuredWidth() / 2;
        offset /= 2;
        offset -= getMeasuredWidth() / 2;
        if (offset < 0)
            offset = 0;
        cachedHeights = null;
        invalidate();
    }

    //number of frames at the current zoom level
    public int getFrameCount() {
        return frameCounts[zoomLevel];
    }

    //Turn the seconds into pixels
    public int secondsToPixels(double seconds) {
        // Uses only the frame rate and rounds to nearest: 44100 Hz and 1152 samples per frame give
        // 38.28 + 0.5, so 38 for one second.
        return (int) (seconds * 1.0 * sampleRate / samplesPerFrame + 0.5);
    }

    //return how many seconds corresponding to a pixels number
    public double pixelsToSeconds(int pixels) {
        double z = zoomScales[zoomLevel];
        // Pixels go to level-1 pixels through z, then to source frames through the compress rate,
        // then to seconds: z=1, rate 2.0, 1152 samples, 44100 Hz turn 100 px into about 5.22 s.
        return (pixels * (double) samplesPerFrame * widthCompressRate / (sampleRate * z));
    }

    public int pixelsToMs(int pixels) {
        // Before buildLevels has run zoomScales is null, so z is 0 and the result is 0.
        double z = zoomScales != null ? zoomScales[zoomLevel] : 0;
        return (int) (pixels * (double) sampleRate * z / (samplesPerFrame * 1000.0 * widthCompressRate) + 0.5);
    }

    public int msToPixels(int ms) {
        double z = zoomScales[zoomLevel];
        return (int) (ms * (samplesPerFrame * 1000.0) * widthCompressRate / (sampleRate * z) + 0.5);
    }

    //update start,end and offset accordingly
    public void setRegion(int start, int end, int offset) {
        // Values are pixels; start and end are also used directly as overlay edges in view
        // coordinates. No redraw is requested here.
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Compared against i + offset in onDraw, so it is a column index of the current level; no
     * redraw is requested.
     */
    public void setPlayback(int pos) {
        playbackPosition = pos;
    }

    public int getPlayback() {
        return playbackPosition;
    }

    public void setListener(WaveformListener l) {
        listener = l;
    }

    public void setScale(float scale) {
        cachedHeights = null;
        // Truncated to whole pixels; scale also sets the label's baseline at 25 * scale.
        timecodePaint.setTextSize((int) (12 * scale));
        this.scale = scale;
        invalidate();
    }

    protected void drawWaveLine(Canvas canvas,
                                int x, int y0, int y1,
                                Paint paint) {
        // Ends one pixel to the right of where it starts, giving a slight slant.
        canvas.drawLine(x, y0, x + 1, y1, paint);
    }

    public double getWidthCompressRate() {
        return widthCompressRate;
    }

    public void setWidthCompressRate(double widthCompressRate) {
        // buildLevels overwrites this value each time a sound file is set.
        this.widthCompressRate = widthCompressRate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        // Heights depend on the current level and measured height, so they are rebuilt after any
        // reset.
        if (cachedHeights == null) computeCachedHeights();

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int offset = this.offset;
        int width;
        int height;
        int y0;

        // Columns left after the offset, capped at the view width; if offset passes the data the
        // loops below do not run.
        width = cachedHeights.length - offset;
        height = measuredHeight / 2;
        y0 = height;
        if (width > measuredWidth) width = measuredWidth;

        // Draw the waveform!
        {
            int value;            // half height of the line in pixels
            int cummulativeSeconds;   // seconds shown in the timecode

            // Overwritten by the timecode loop below before use.
            cummulativeSeconds = (int) (offset * pixelsToSeconds(1));

            // Draw waveform lines
            int i = 0;
            Paint paint = waveformPaint;
            // Stopping at width - 3 keeps offset + i + 2 inside cachedHeights. Each value averages
            // three neighbours, e.g. 10, 20, 30 give 20, drawn from y0 - 20 to y0 + 21; only every
            // third column is drawn, shifted by startPadding.
            for (; i < width - 3; i++) {
                value = (cachedHeights[offset + i] +
                        cachedHeights[offset + i + 1] +
                        cachedHeights[offset + i + 2]) / 3;

                if (i % 3 == 0)
                    drawWaveLine(canvas, i + startPadding, y0 - value, y0 + 1 + value, paint);
            }
            Rect rectN = new Rect();
            Rect rectP = new Rect();

            // Left overlay spans 0 to start, right overlay end to the view's right edge, both full
            // height; offset is not applied.
            rectN.left = 0;
            rectN.top = 0;
            rectN.right = start;
            rectN.bottom = measuredHeight + 0;
            rectP.left = end;
            rectP.top = 0;
            rectP.right = measuredWidth;
            rectP.bottom = measuredHeight + 0;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_musicmake_waveform_top_black);
            Rect rectSrc = new Rect();
            rectSrc.left = 0;
            rectSrc.top = 0;
            rectSrc.right = bitmap.getWidth();
            rectSrc.bottom = bitmap.getHeight();
            Paint paintBg = new Paint();
            paintBg.setAlpha(255);
            // The whole bitmap is stretched to fill each rectangle.
            canvas.drawBitmap(bitmap, rectSrc, rectN, paintBg);
            canvas.drawBitmap(bitmap, rectSrc, rectP, paintBg);

            //if in playback, draw the offset line
            {
                // Draws at x = playbackPosition - offset when that lies in range, without adding
                // startPadding.
                for (i = 0; i < width + startPadding; i++) {
                    if (i + offset == playbackPosition) {
                        float x = i;
                        canvas.drawLine(x, 0, x, measuredHeight,
                                playbackPaint);
                    }
                }
            }

            // Draw timecode
            double fractionalSecs = offset * pixelsToSeconds(1);

            // Accumulates one column's seconds per step, so after the loop cummulativeSeconds is
            // the time at column offset + width and i equals width.
            for (i = 0; i < width; i++) {
                fractionalSecs += pixelsToSeconds(1);
                cummulativeSeconds = (int) fractionalSecs;
            }

            int totalSeconds = (int) pixelsToSeconds(width);
            StringBuilder minute = new StringBuilder();
            minute.append(cummulativeSeconds / 60);
            minute.append("");
            StringBuilder second = new StringBuilder();
            second.append(cummulativeSeconds % 60);
            second.append("");
            // Adding int 0 to a String concatenates, so 125 seconds reads "2:05".
            String timeStr = minute + ":" + (cummulativeSeconds % 60 < 10 ? 0 + second.toString() : second);
            // Centered on the right end of the drawn waveform, width + startPadding.
            canvas.drawText(timeStr,
                    i - (float) (timecodePaint.measureText(timeStr) * 0.5) + startPadding,
                    (int) (25 * scale), timecodePaint);
            // Runs after every draw that has a sound file.
            if (listener != null) {
                listener.onDrawFinished();
            }
        }
    }

    private void buildLevels() {
        int uncompressedFrames = soundFile.getNumFrames();
        int[] frameGains = soundFile.getFrameGains();
        // Three-point moving average with two-point ends: gains 4, 8, 6 become 6, 6, 7. Zero
        // frames leave the array empty.
        double[] unwiedcombinedGains = new double[uncompressedFrames];
        if (uncompressedFrames == 1) {
            unwiedcombinedGains[0] = frameGains[0];
        } else if (uncompressedFrames == 2) {
            unwiedcombinedGains[0] = frameGains[0];
            unwiedcombinedGains[1] = frameGains[1];
        } else if (uncompressedFrames > 2) {
            unwiedcombinedGains[0] = (double) (frameGains[0] / 2.0 + frameGains[1] / 2.0);
            for (int i = 1; i < uncompressedFrames - 1; i++) {
                unwiedcombinedGains[i] = (double) (
                        frameGains[i - 1] / 3.0 +
                                frameGains[i] / 3.0 +
                                frameGains[i + 1] / 3.0);
            }
            unwiedcombinedGains[uncompressedFrames - 1] = (double)
                    (frameGains[uncompressedFrames - 2] / 2.0 +
                            frameGains[uncompressedFrames - 1] / 2.0);
        }
        // Paddings are 0 until the first sound file is set.
        startPadding = ToolUtils.dip2px(context, startPaddingDp);
        endPadding = ToolUtils.dip2px(context, endPaddingDp);
        int measureWidth = getMeasuredWidth();
        if (measureWidth == 0) {
            measureWidth = fallbackWidth;
        }
        measureWidth = measureWidth - startPadding - endPadding;
        // Frames per column; the averaging below runs only when the usable width is positive.
        widthCompressRate = (double) uncompressedFrames / measureWidth;
        if (measureWidth > 0) {
            // average the frames falling into each pixel column
            double[] buffer = new double[measureWidth];
            int i = 0;
            while (i < measureWidth) {
                double sum = 0;
                // Column i starts at floor(i * rate) and sums ceil(rate) frames: 1000 frames over
                // 400 columns give rate 2.5, so column 1 averages frames 2, 3 and 4. With rate
                // below 1 each column takes one frame, repeating frames.
                int buffIndex = (int) (i * widthCompressRate);
                int j = 0;
                for (; j < widthCompressRate; j++) {
                    sum += unwiedcombinedGains[buffIndex + j];
                }
                buffer[i] = sum / j;
                i++;
            }

            unwiedcombinedGains = buffer;
            uncompressedFrames = measureWidth;
        }
        // find maximum and minimum values
        double maxGain = 1.0;
        for (int i = 0; i < uncompressedFrames; i++) {
            if (unwiedcombinedGains[i] > maxGain) {
                maxGain = unwiedcombinedGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // build histogram of 256 bins and figure out the new scaling factor
        int[] histogram = new int[256];
        double newMaxGain = 0;
        {
            for (int i = 0; i < uncompressedFrames; i++) {
                // Values are clamped into 0..255 so each lands in a histogram bin.
                int smoothedGain = (int) (unwiedcombinedGains[i] * scaleFactor);
                if (smoothedGain < 0) {
                    smoothedGain = 0;
                }
                if (smoothedGain > 255) {
                    smoothedGain = 255;
                }
                if (smoothedGain > newMaxGain) {
                    newMaxGain = smoothedGain;
                }
                histogram[smoothedGain]++;
            }
        }
        double minGain = 0;
        // Walks up from bin 0 until about 5% of frames are counted; minGain ends one past the last
        // bin used. With 400 frames, bin 0 holding 15 and bin 1 holding 10, minGain ends at 2.
        for (int i = 0; minGain < 255 && i < uncompressedFrames / 20; minGain++) {
            i += histogram[(int) minGain];
        }
        // Trims about the top 1% of frames from the peak the same way, never going below 2.
        for (int i = 0; newMaxGain > 2 && i < uncompressedFrames / 100; newMaxGain--) {
            i += histogram[(int) newMaxGain];
        }

        // allocate and draw again
        double[] smoothedGains = new double[uncompressedFrames];
        double range = newMaxGain - minGain;
        for (int i = 0; i < uncompressedFrames; i++) {
            // Maps minGain..newMaxGain onto 0..1, clamps, then squares so quiet parts shrink more
            // than loud ones.
            double value = (unwiedcombinedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0) {
                value = 0.0;
            }
            if (value > 1.0) {
                value = 1.0;
            }
            smoothedGains[i] = value * value;
        }

        zoomLevelCount = 5;
        frameCounts = new int[zoomLevelCount];
        zoomScales = new double[zoomLevelCount];
        levels = new double[zoomLevelCount][];

        // Level 0 is doubled, with interpolated values
        frameCounts[0] = uncompressedFrames * 2;
        zoomScales[0] = 2.0;
        levels[0] = new double[frameCounts[0]];
        if (uncompressedFrames > 0) {
            levels[0][0] = 0.5 * smoothedGains[0];
            levels[0][1] = smoothedGains[0];
        }
        for (int i = 1; i < uncompressedFrames; i++) {
            levels[0][2 * i] = 0.5 * (smoothedGains[i - 1] + smoothedGains[i]);
            levels[0][2 * i + 1] = smoothedGains[i];
        }

        // Level 1 is normal
        frameCounts[1] = uncompressedFrames;
        levels[1] = new double[frameCounts[1]];
        zoomScales[1] = 1.0;
        for (int i = 0; i < frameCounts[1]; i++) {
            levels[1][i] = smoothedGains[i];
        }
        // 3 more levels are each halved
        for (int j = 2; j < 5; j++) {
            // Each further level averages pairs of the level above; an odd last entry is dropped,
            // so 5 frames give 2.
            frameCounts[j] = frameCounts[j - 1] / 2;
            levels[j] = new double[frameCounts[j]];
            zoomScales[j] = zoomScales[j - 1] / 2;
            for (int i = 0; i < frameCounts[j]; i++) {
                levels[j][i] =
                        0.5 * (levels[j - 1][2 * i] + levels[j - 1][2 * i + 1]);
            }
        }

        zoomLevel = 1;
        loaded = true;
    }

    //go through the zoom level and store the height of values
    private void computeCachedHeights() {
        // Levels lie in 0..1, so heights span 0 to half, one pixel short of the vertical midpoint.
        int half = getMeasuredHeight() / 2 - 1;
        cachedHeights = new int[frameCounts[zoomLevel]];
        for (int i = 0; i < frameCounts[zoomLevel]; i++) {
            //increase the length of waveform, value in between 0 - half
            cachedHeights[i] = (int) (levels[zoomLevel][i] * half);
        }

    }

    /**
     * Width used by buildLevels when the view is unmeasured; setmWidth must come before
     * setSoundFile to take effect.
     */
    public int getmWidth() {
        return fallbackWidth;
    }

    public void setmWidth(int mWidth) {
        this.fallbackWidth = mWidth;
    }

}
