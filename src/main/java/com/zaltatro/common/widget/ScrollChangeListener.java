/*
 * Callback interface reporting a view's new and previous scroll offsets.
 */
package com.zaltatro.common.widget;

import android.view.View;

public interface ScrollChangeListener {
    public void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
