/*
 * A vertical index strip that draws its letters in equal slots and maps a finger position to one
 * of them. Touch picks the slot under the finger and stores it in selectedIndex. It then notifies
 * OnLetterChangedListener, shows the letter in the optional TextView and invalidates, so onDraw
 * paints that slot highlighted. Lifting or cancelling clears the selection.
 */
package com.dalvotix.client.uploads.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SideBar extends View {

    // 触摸事件
    private OnLetterChangedListener listener;
    /**
     * Shared by every SideBar. Arrays.asList in initIndexText wraps this array directly, so the
     * default list is fixed-size and follows any change to these entries.
     */
    public static String[] indexLetters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"};
    private List<String> indexText;
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView textView;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIndexText();
    }

    private void initIndexText() {
        indexText = Arrays.asList(indexLetters);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // This uses integer division: a 540 px view with 27 letters gives 20 px slots, and letter
        // 0 is drawn with its baseline at y = 10.
        int itemHeight = height / indexText.size(); // 获取每一个字母的高度
        for (int i = 0; i < indexText.size(); i++) {
            paint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorTextGreen, null));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(DisplayUtil.dip2px(getContext(), 14.0F));
            if (i == selectedIndex) {
                paint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorTextSecondary, null));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(indexText.get(i)) / 2;
            float yPos = itemHeight * i + itemHeight / 2;
            canvas.drawText(indexText.get(i), xPos, yPos, paint);
            // Resetting drops the highlight colour and fake bold, so every letter starts from the
            // defaults set at the top of the loop.
            paint.reset();// 重置画笔
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldSelectedIndex = selectedIndex;
        final OnLetterChangedListener listener = this.listener;
        // For example, with height 540 and 27 letters, y = 110 gives 5.5, which is cast to 5, "F".
        // The cast truncates toward zero, so y up to one slot above the top still maps to 0. The
        // range check below drops other out-of-bounds values.
        final int currentItem = (int) (y / getHeight() * indexText.size()); // 点击y坐标所占总高度的比例*字母数量就是当前选中项.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP and ACTION_CANCEL clear the highlight and hide the popup. Every other
                // action is handled like a move.
                selectedIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                break;

            default:
                // The listener and popup update only when the finger enters a different slot, so
                // holding still does not repeat the callback.
                if (oldSelectedIndex != currentItem) {
                    if (currentItem >= 0 && currentItem < indexText.size()) {
                        if (listener != null) {
                            listener.onLetterChanged(indexText.get(currentItem));
                        }
                        if (textView != null) {
                            textView.setText(indexText.get(currentItem));
                            textView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = currentItem;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, including the down that starts a drag.
        return true;
    }

    public void setIndexText(ArrayList<String> names) {
        // Null or empty lists are ignored, keeping the current letters. A non-empty list is stored
        // by reference and used by both drawing and touch.
        if (names != null && names.size() != 0) {
            indexText = names;
            invalidate();
        }
    }

    // 向外公开的方法
    public void setTextView(TextView mTextDialog) {
        this.textView = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(
            OnLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    /**
     * 滚动事件回调
     */
    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

}
