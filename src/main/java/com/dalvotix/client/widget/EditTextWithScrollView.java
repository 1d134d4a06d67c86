/*
 * Emoji-aware edit text that, when used as a touch listener, stops its parent from intercepting
 * touches while its own text can scroll, and releases the parent again when the finger lifts.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.framework.component.widget.ContainsEmojiEditText;

public class EditTextWithScrollView extends ContainsEmojiEditText implements View.OnTouchListener {
    private boolean scrollEnabled = false;

    public EditTextWithScrollView(Context context) {
        super(context);
        init();
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 覆盖该函数来控制tv的滚动
    public boolean onTouch(View v, MotionEvent event) {
        if (canScroll(this)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false leaves the event for the edit text's own handling.
        return false;
    }

    // 该方法用于判断是否是view滚动事件
    private boolean canScroll(EditText tv) {
        int scrollY = tv.getScrollY();
        int height = tv.getHeight() - tv.getCompoundPaddingTop() - tv.getCompoundPaddingBottom();
        int innerHeight = tv.getLayout().getHeight();

        // dis is how far the text overflows the visible area: a height of 200 and a text height of
        // 500 give 300, and scrollY 0 passes because 0 < 299; text shorter than the view makes dis
        // negative, so at scrollY 0 the method returns false.
        int dis = innerHeight - height;
        if (dis == 0)
            return false;

        if (scrollY > 0 || scrollY < dis - 1) {
            return true;
        }

        return false;
    }
}
