/*
 * Overlays a frame layout on a preview whose content has the view port's aspect ratio. Once a view
 * port is set, each size change fits it into the view as displayRect. While show is on, the strips
 * outside that rectangle are shaded with translucent black, and a horizontal swipe goes to
 * PreviewRecorder instead of the children. setViewPort does not recompute the rectangle, so the
 * view port must be set before the view gets its size to take effect.
 */
package com.zaltatro.coolshot.maven.mv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.maven.sdk.PreviewRect;

public class RecordDisplayAreaView extends FrameLayout {

    private final int touchSlop;
    private PreviewRect displayRect, viewPort;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private float downX, downY;

    public RecordDisplayAreaView(Context context) {
        this(context, null);
    }

    public RecordDisplayAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordDisplayAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // reset clears the anti-alias flag given in the field initializer, so it is set again; the
        // colour is black at alpha 0x66.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(0x66000000);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
    }

    public void setViewPort(PreviewRect viewPort) {
        this.viewPort = viewPort;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewPort != null) {
            displayRect = computeDisplayRect(w, h);
        }
    }

    // Fits the view port into the view, keeping its aspect ratio, centred
    private PreviewRect computeDisplayRect(int w, int h) {
        float sx = viewPort.getWidth();
        float sy = viewPort.getHeight();

        float dx = w;
        float dy = h;
        // A view of 1080x1920 and a view port of 720x720 give ratio min(1.5, 2.67) = 1.5, so the
        // rectangle is 1080x1080 at x 0, y 420.
        float ratio = Math.min(dx / sx, dy / sy);
        float scaleX = ratio * sx;
        float scaleY = ratio * sy;

        return new PreviewRect((int) ((dx - scaleX) / 2), (int) ((dy - scaleY) / 2), (int) scaleX, (int) scaleY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shade the bars outside the display area
        if (show && displayRect != null) {
            // An x of 0 means the width fills the view, so the bars are top and bottom; in the
            // example they span y 0 to 420 and 1500 to 1920. Otherwise the bars are left and
            // right.
            if (displayRect.getX() == 0) {
                canvas.drawRect(0, 0, getWidth(), displayRect.getY(), paint);
                canvas.drawRect(0, displayRect.getY() + displayRect.getHeight(), getWidth(), getHeight(), paint);
            } else {
                canvas.drawRect(0, 0, displayRect.getX(), getHeight(), paint);
                canvas.drawRect(displayRect.getX() + displayRect.getWidth(), 0, getWidth(), getHeight(), paint);
            }
        }
        // Shading is drawn first so the children draw over it.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (show) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A horizontal swipe is consumed and reported with its direction
                    float differX = event.getX() - downX;
                    float offsetX = Math.abs(differX);
                    float offsetY = Math.abs(event.getY() - downY);
                    // The swipe must exceed the paging touch slop and be more horizontal than
                    // vertical, and postBusy gets true for a leftward swipe. Returning true keeps
                    // the UP from the children, while all other events, including the DOWN, still
                    // reach them.
                    if (offsetX > touchSlop && offsetX > offsetY) {
                        PreviewRecorder.getInstance().postBusy(differX < 0);
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
