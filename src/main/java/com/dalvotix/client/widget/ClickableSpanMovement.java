/*
 * A link movement method that claims a touch only while it lands on a ClickableSpan, so other
 * touches fall through to surrounding views. ACTION_DOWN finds the span under the finger and
 * selects its text as a highlight, and moving onto other text drops it. On release the event
 * reaches LinkMovementMethod only if the span is still held. One lazily created instance is
 * shared, so the pressed span is shared by every TextView that uses it.
 */
package com.dalvotix.client.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalvotix.client.R;

/**
 * Description：ClickableSpan与父控件的touch事件同时处理方式
 * 仅当触摸落在ClickableSpan上时返回true，其余触摸交由外部处理
 */
public class ClickableSpanMovement extends LinkMovementMethod {

    static ClickableSpanMovement instance;
    private ClickableSpan pressedSpan;

    /**
     * Before normal key handling, sets the widget's background to one of two colours based on its
     * view id; other ids are left unchanged.
     */
    public boolean onKeyDown(TextView widget, Spannable buffer,
                             int keyCode, KeyEvent event) {
        if (widget.getId() == R.id.desc_tv) {
            widget.setBackgroundColor(widget.getContext().getResources().getColor(R.color.transparent));
        }
        if (widget.getId() == R.id.replysView) {
            widget.setBackgroundColor(widget.getContext().getResources().getColor(R.color.transparent));
        }
        if (widget.getId() == R.id.msg) {
            widget.setBackgroundColor(widget.getContext().getResources().getColor(R.color.transparent));
        }
        if (widget.getId() == R.id.belong_msg) {
            widget.setBackgroundColor(widget.getContext().getResources().getColor(R.color.dynamic_music_banner_color));
        }
        return super.onKeyDown(widget, buffer, keyCode, event);
    }

    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findClickableSpan(widget, buffer, event);
            if (pressedSpan != null) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableSpan touchedSpan = findClickableSpan(widget, buffer, event);
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Only a span still held when the finger lifts reaches the base class, which handles
            // the click, so dragging off the span never clicks.
            if (pressedSpan != null) {
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Returns true for DOWN or MOVE while a span is held; after UP or CANCEL it is always
        // false because the span was just cleared.
        return pressedSpan != null;
    }

    private ClickableSpan findClickableSpan(TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts view coordinates to text layout coordinates: padding is removed and the current
        // scroll is added, so a scrolled TextView still maps to the right character.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // A zero-length range returns the spans covering that offset; if several overlap, the
        // first returned is used.
        ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
        return link.length > 0 ? link[0] : null;
    }

    public boolean hasPressedSpan() {
        return pressedSpan != null;
    }

    public static ClickableSpanMovement getInstance() {
        if (instance == null) {
            instance = new ClickableSpanMovement();
        }
        return instance;
    }
}
