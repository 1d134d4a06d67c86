package com.dalvotix.client.find.release.richmodule.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvotix.client.find.release.richmodule.item.RichItem;
import com.dalvotix.client.subject.entity.SubjectDetail;

/**
 * The publish and comment input: inserts the @mention and #topic# tokens of the rich items at the
 * cursor and can cap the text length while keeping a counter view up to date.
 */
public class RichEdittext extends AppCompatEditText {
    private SubjectDetail subjectDetail;

    public RichEdittext(Context context) {
        super(context);
    }

    public RichEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inserts item's token for name (for example " @bob " or " #music# ", coloured by the item) at
     * the cursor. With replaceTrigger set, the "@" or "#" the user just typed before the cursor
     * (the one that opened the picker) is replaced by the token instead of being doubled.
     */
    public void insertRichText(String name, RichItem item, boolean replaceTrigger) {
        Editable text = getText();
        if (text == null || item == null || name == null) {
            return;
        }
        String token = item.formatItem(name);
        if (token.trim().length() == 0) {
            return;
        }
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        if (replaceTrigger && start > 0 && text.charAt(start - 1) == token.trim().charAt(0)) {
            start--;
        }
        text.replace(start, end, item.toSpan(getContext(), token));
    }

    /**
     * Caps the text at maxLength characters (when maxLength > 0) and shows the count in
     * countView, if there is one: the characters left when countDown is set, otherwise
     * "used/max".
     */
    public void bindCountView(final TextView countView, final int maxLength, final boolean countDown) {
        if (maxLength > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (countView == null) {
            return;
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount(countView, s.length(), maxLength, countDown);
            }
        });
        showCount(countView, length(), maxLength, countDown);
    }

    private static void showCount(TextView countView, int used, int maxLength, boolean countDown) {
        countView.setText(countDown ? String.valueOf(maxLength - used) : used + "/" + maxLength);
    }

    /**
     * The topic the page was opened for.
     */
    public void setSubjectDetail(SubjectDetail subjectDetail) {
        this.subjectDetail = subjectDetail;
    }

    public SubjectDetail getSubjectDetail() {
        return subjectDetail;
    }
}
