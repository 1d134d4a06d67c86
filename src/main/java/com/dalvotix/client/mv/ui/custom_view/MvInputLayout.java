/*
 * LinearLayout whose fitSystemWindows override only returns the parent's result, so window insets
 * are handled as in a plain LinearLayout; its two constructors serve XML inflation.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MvInputLayout extends LinearLayout {
    public MvInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MvInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        return super.fitSystemWindows(insets);
    }


}
