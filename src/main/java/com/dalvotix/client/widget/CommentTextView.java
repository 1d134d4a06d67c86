/*
 * A text view that keeps its scroll position fixed, drops move events, and on other touch events
 * sets its background according to its view id. The two- and three-argument constructors install
 * ClickableSpanMovement as the movement method; the one-argument constructor does not.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvotix.client.R;

public class CommentTextView extends AppCompatTextView {

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMovement();
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMovement();
    }

    private void initMovement() {
        this.setMovementMethod(ClickableSpanMovement.getInstance());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scrollTo call, including any a movement method makes, is ignored, so the text
        // stays where it is.
        return;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public boolean touched;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared on each event that reaches onTouchEvent; nothing shown here sets it to true.
        touched = false;
        return super.onTouchEvent(event);
    }

    public boolean disallowTouch = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false for ACTION_MOVE keeps moves from reaching onTouchEvent at all; other
        // actions still pass through.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        // For the four ids below, each non-move event sets the background again; views with other
        // ids keep theirs.
        if (getId() == R.id.desc_tv) {
            setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        }
        if (getId() == R.id.replysView) {
            setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        }
        if (getId() == R.id.msg) {
            setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        }
        if (getId() == R.id.belong_msg) {
            setBackgroundColor(getContext().getResources().getColor(R.color.dynamic_music_banner_color));

        }
        return super.dispatchTouchEvent(ev);

    }
}
