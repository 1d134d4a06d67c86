/*
 * TextView that hosts DraweeImageSpan images inside its text and ties their lifetime to the view's
 * window attachment. Spans are attached when the view attaches or finishes a temporary detach and
 * are detached on the reverse events, while setText swaps them over. Each of these paths checks
 * the hasImageSpans flag before reading spans. While spans exist, drawable invalidation and
 * verification are widened so span images can redraw the view, and onDraw centers a left compound
 * drawable together with the text horizontally.
 */
package com.dalvotix.client.live_audio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;


public class DraweeTextView extends TextView {
    /**
     * True only when the last text set was Spanned and held at least one DraweeImageSpan; while it
     * is false getImages returns nothing.
     */
    private boolean hasImageSpans;

    public DraweeTextView(Context context) {
        super(context);
    }

    public DraweeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DraweeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Spans of the old text must be detached before super.setText replaces it, because getImages
     * reads spans from the current text. hasImageSpans is then recomputed for the new text, whose
     * spans are attached at once while the view is attached to a window.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (hasImageSpans) {
            detachImages();
            hasImageSpans = false;
        }

        if (text instanceof Spanned) {
            hasImageSpans = ((Spanned) text).getSpans(0, text.length(), DraweeImageSpan.class).length > 0;
        }

        super.setText(text, type);
        if (isAttachedToWindow()) {
            attachImages();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachImages();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachImages();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        detachImages();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        attachImages();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (hasImageSpans) {
            // With image spans present, redraw the whole view
            invalidate();
        } else {
            super.invalidateDrawable(who);
        }
    }

    /*
     * Drawables of the image spans also count as this view's drawables.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (hasImageSpans && who instanceof com.facebook.drawee.drawable.ForwardingDrawable);
    }

    /**
     * Show images on attached
     */
    final void attachImages() {
        for (DraweeImageSpan span : getImages()) {
            span.attach(this);
        }
    }

    /**
     * Returns an empty array when the flag is false or the text is empty, so the cast to Spanned
     * is only tried after setText found image spans.
     */
    private DraweeImageSpan[] getImages() {
        DraweeImageSpan[] result = new DraweeImageSpan[0];
        if (hasImageSpans && length() > 0) {
            result = ((Spanned) getText()).getSpans(0, length(), DraweeImageSpan.class);
        }
        return result;
    }

    /**
     * Hide images on detach
     */
    final void detachImages() {
        final DraweeImageSpan[] spans = getImages();
        for (DraweeImageSpan span : spans) {
            // Each span's drawable is unscheduled from this view before the span detaches, which
            // removes callbacks already queued for it.
            Drawable drawable = span.getDrawable();
            if (drawable != null) {
                unscheduleDrawable(drawable);
            }
            span.detach();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 左侧图标与文字整体水平居中
        Drawable[] drawables = getCompoundDrawables();
        if (null != drawables) {
            Drawable drawable = drawables[0];
            if (null != drawable) {
                // Example: a view width of 300, a text width of 100, a drawable width of 24 and
                // padding of 8 give a body of 132, so the canvas shifts right by 84. Only the left
                // drawable at index 0 triggers the shift, and the whole text is measured as one
                // line.
                float bodyTextWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawable.getIntrinsicWidth();
                float bodyWidth = bodyTextWidth + drawableWidth + drawablePadding;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
