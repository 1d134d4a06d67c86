/*
 * Shows a description capped at three lines, with an icon that expands it to full length and back.
 * setDesc stores one StateBean as the tag of both the text and the icon. onClick flips that same
 * object's status between 1 (expanded) and 0, swaps the icon and the line limit, and notifies the
 * listener. Because the bean is changed in place, the caller's copy keeps the state, and passing
 * it to setDesc again restores the matching layout.
 */
package com.dalvotix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.play.entity.StateBean;
import com.dalvotix.client.util.ToolUtils;

public class CollapsibleTextViewM extends LinearLayout implements View.OnClickListener {


    private CommentTextView descText;
    public OnStatusChangeListener callback;
    private ImageView expandIcon;
    private String collapseText;

    private Activity activity;
    private int maxLines;

    public CollapsibleTextViewM(Context context) {
        this(context, null);
    }

    public CollapsibleTextViewM(Context context, AttributeSet attrs) {
        super(context, attrs);

        collapseText = context.getString(R.string.desc_shrinkup);
        View view = inflate(context, R.layout.collapsible_layout, this);
        view.setPadding(0, -1, 0, 0);

        descText = (CommentTextView) view.findViewById(R.id.desc_tv);
        descText.setTextColor(getResources().getColor(R.color.gray2));
        descText.setIncludeFontPadding(false);
        descText.setMaxLines(3);
        expandIcon = (ImageView) view.findViewById(R.id.desc_op_tv);
        // Both views share this handler, so tapping the text or the icon toggles in the same way.
        expandIcon.setOnClickListener(this);
        descText.setOnClickListener(this);
        expandIcon.setVisibility(View.VISIBLE);
        expandIcon.setImageResource(R.drawable.affas_suo);

        maxLines = ToolUtils.getWidth(this.getContext());
        maxLines = maxLines - ToolUtils.dip2px(getContext(), 45);
        maxLines = maxLines - ToolUtils.dip2px(getContext(), 16);
        maxLines = maxLines / ToolUtils.dip2px(getContext(), 14);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the text; the state is kept as the tag that onClick toggles, and its status picks
     * expanded (1) or three lines.
     */
    public void setDesc(CharSequence text, TextView.BufferType type, StateBean state) {
        descText.setText(text, type);
        // A null state fails at getStatus below. Until setDesc runs, the tags are empty and a
        // click throws NullPointerException in onClick.
        descText.setTag(state);
        expandIcon.setTag(state);
        boolean expanded = state.getStatus() == 1;
        descText.setMaxLines(expanded ? Integer.MAX_VALUE : 3);
        expandIcon.setImageResource(expanded ? R.drawable.affas_shou : R.drawable.affas_suo);
    }

    /**
     * Returns the line height in pixels, not the font size.
     */
    public float getDescTextSize() {
        return descText.getLineHeight();
    }


    /**
     * Sets the limit without touching the StateBean, so the next click resets it to three lines or
     * to no limit.
     */
    public void setLines(int row) {
        descText.setMaxLines(row);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        StateBean states = (StateBean) v.getTag();

        // Any status other than 1 counts as collapsed and becomes 1, so a bean holding 2 expands
        // on its first click.
        states.setStatus(states.getStatus() == 1 ? 0 : 1);
        // The listener receives the new status before the icon and line limit change.
        if (callback != null) {
            callback.onStatusChanged(states.getStatus());
        }
        if (states.getStatus() == 1) {
            expandIcon.setImageResource(R.drawable.affas_shou);
            descText.setMaxLines(Integer.MAX_VALUE);

        } else {
            expandIcon.setImageResource(R.drawable.affas_suo);
            descText.setMaxLines(3);

        }
        descText.postInvalidate();
        descText.requestLayout();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnClickCallback(OnStatusChangeListener callback2) {
        callback = callback2;
    }

    /**
     * Each direct child also gets the same visibility and a layout request, not just this
     * container.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        for (int i = 0; i < this.getChildCount(); i++) {
            View v = this.getChildAt(i);
            v.setVisibility(visibility);
            v.requestLayout();
        }
        requestLayout();
    }


    public interface OnStatusChangeListener {
        void onStatusChanged(int status);
    }

}
