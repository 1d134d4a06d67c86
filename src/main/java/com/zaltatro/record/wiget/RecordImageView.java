/*
 * ImageView that hands drawable-state refreshes to DatabaseHelper; all four constructors simply
 * pass through to ImageView.
 */
package com.zaltatro.record.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecordImageView extends ImageView {
    public RecordImageView(Context context) {
        super(context);
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecordImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void refreshDrawableState() {
        // The superclass implementation is not called here, so any drawable-state refresh for this
        // view happens only through DatabaseHelper.
        DatabaseHelper.refreshDrawableState(this);
    }
}
