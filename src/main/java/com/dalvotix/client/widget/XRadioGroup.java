/*
 * A RadioGroup that reads a text size dimension into a public field when constructed. It can also
 * build a ColorStateList from a fixed parsed color and black.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.dalvotix.client.R;

public class XRadioGroup extends RadioGroup {

    public int textSize;

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textSize = context.getResources().getDimensionPixelSize(R.dimen.xradiogroup_text_size);
    }

    private ColorStateList getColorStateList() {
        int color = Color.parseColor("#4AAE4C");
        int[] colors = new int[]{color, color, Color.BLACK};
        int[][] states = new int[3][];
        // ColorStateList takes the first state set that matches. Checked or focused enabled
        // buttons therefore get the parsed color, and other enabled buttons fall through to black,
        // so the order of these entries matters.
        states[0] = new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        return new ColorStateList(states, colors);
    }
}
