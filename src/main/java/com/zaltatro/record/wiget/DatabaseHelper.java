package com.zaltatro.record.wiget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Refreshes a record button's drawable state in place of View.refreshDrawableState: the image takes
 * the view's current state, and the view shows fully opaque when selected and at 30% alpha
 * otherwise, as StateTextView does.
 */
public class DatabaseHelper {

    public static void refreshDrawableState(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(view.getDrawableState());
        }
        view.setAlpha(view.isSelected() ? 1 : 0.3f);
    }
}
