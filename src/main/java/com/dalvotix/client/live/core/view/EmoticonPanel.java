/*
 * A FrameLayout that turns emoticon taps into edits of an attached EditText. emoticonCallback
 * either inserts an emoticon, as an ImageSpan over its bracketed text at the cursor, or sends a
 * delete key press. Both actions do nothing while inputEditText is null. An EmoticonFilter, when
 * set, can reject an emoticon before it is inserted. numColumns is read from the emotion_pannel
 * styleable and defaults to 7.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.EmoticonItem;
import com.dalvotix.client.live.model.StringPair;
import com.dalvotix.client.live.rank.DankuTextUtil;

public class EmoticonPanel extends FrameLayout {

    boolean halfTransparent = false;
    private PageSelectedListener pageSelectedListener;
    private int numColumns;
    private EmoticonFilter emoticonFilter;
    private EditText inputEditText;
    private boolean isCollapsed = false;
    private boolean isLoading = false;
    private boolean isDirty = false;
    private int currentPage = 0;
    /**
     * emoticon.first is passed to DankuTextUtil to build the image span, and emoticon.second
     * becomes the text between the brackets.
     */
    private EmoticonCallback emoticonCallback = new EmoticonCallback() {

        @Override
        public void onClickDelete() {
            if (inputEditText == null) {
                return;
            }
            // Deleting through a synthetic DEL key press uses the EditText's own key handling
            // instead of editing its text directly.
            KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, evt);
        }


        @Override
        public void onClickEmoticon(StringPair emoticon) {
            if (inputEditText == null) {
                return;
            }

            ImageSpan span = DankuTextUtil.getEmoticonSpan(getContext(), inputEditText, emoticon.first);
            // When DankuTextUtil returns no span, nothing is inserted.
            if (span != null) {
                String str = "[" + emoticon.second + "]";
                SpannableString spannable = new SpannableString(str);
                // The span covers the whole bracketed string, for example 0 to 7 for "[smile]", so
                // the image is shown over that text while the text stays in the Editable.
                spannable.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A filter that returns false stops the insertion.
                if (emoticonFilter != null && !emoticonFilter.filter(spannable)) {
                    return;
                }
                int position = inputEditText.getSelectionStart();
                inputEditText.getEditableText().insert(position, spannable);
                // The cursor moves to the end of the whole text, not just past the inserted
                // emoticon, so an insertion in mid-text leaves the caret at the end.
                inputEditText.setSelection(inputEditText.getText().length());

            }
        }
    };

    public EmoticonPanel(Context context) {
        this(context, null);
    }


    public EmoticonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.emotion_pannel);
        // Reads attribute index 0 as the column count, falling back to 7; recycle releases the
        // TypedArray.
        numColumns = array.getInteger(0, 7);
        array.recycle();
    }

    public void setnumColumns(int numColumns) {
        this.numColumns = numColumns;
        // Only stores the value and requests a redraw.
        invalidate();
    }

    public void setHalfTransparent(boolean half) {
        this.halfTransparent = half;
    }

    public void setEmoticonFilter(EmoticonFilter filter) {
        this.emoticonFilter = filter;
    }

    public interface EmoticonFilter {
        boolean filter(SpannableString emoticon);
    }

    public static interface PageSelectedListener {
    }

    /**
     * Told of taps on the emoticon grids of the comment inputs: an emoticon, or the delete key.
     */
    public interface EmoticonListener {
        void onClickEmoticon(EmoticonItem item);

        void onClickDelete();
    }

    public static interface EmoticonCallback {

        public void onClickEmoticon(StringPair emoticon);

        public void onClickDelete();
    }

    public void setOnEmoticonPageSelectedListener(PageSelectedListener listener) {
        pageSelectedListener = listener;
    }

}
