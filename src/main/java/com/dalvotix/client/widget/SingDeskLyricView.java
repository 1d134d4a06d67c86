/*
 * Adapts the framework desktop lyric view: it seeds and loads the lyric text size from settings,
 * draws on a transparent background, sizes content to the screen width and redraws from any thread
 * through postInvalidate.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.zaltatro.framework.lyric.DeskLyricView;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.setting.SettingPrefs;

public class SingDeskLyricView extends DeskLyricView {


    public SingDeskLyricView(Context context) {
        // Unlike the other two constructors, this one skips initLyricView, so text size,
        // background and pen stay as the base class sets them.
        super(context);
    }

    public SingDeskLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLyricView();
    }

    public SingDeskLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLyricView();
    }

    private void initLyricView() {
        textSize = loadTextSize();
        setBackgroundColor(Color.TRANSPARENT);
        initPen();
        setLyricSplited(false);
    }

    private float loadTextSize() {
        int defaultIndex = 0;
        int[] values = getResources().getIntArray(R.array.minilyr_text_size_default_value);
        float defaultSize = values[defaultIndex];
        // A stored size of 0 means none has been saved yet, so the first element of the resource
        // array is written before the setting is read back.
        if (SettingPrefs.getLyricTextSize(0f) == 0) {
            SettingPrefs.setLyricTextSize(defaultSize);
        }
        return SettingPrefs.getLyricTextSize(0f);
    }

    @Override
    public synchronized void refresh() {
        postInvalidate();
    }

    @Override
    public float getContentWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            // Content width is the display width less 100 px; the fallback uses the first element
            // of the screen size array.
            return wm.getDefaultDisplay().getWidth() - 100;
        } else {
            return ToolUtils.getScreenSize(getContext())[0];
        }
    }

    @Override
    public void setTextSize(float size) {
        // Equal sizes are ignored; otherwise the pen is rebuilt with the new size before the
        // redraw and layout pass.
        if (textSize != size) {
            textSize = size;
            initPen();
            postInvalidate();
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int righ, int bottom) {
        try {
            super.onLayout(changed, left, top, righ, bottom);
        } catch (Exception e) {

        }
    }

    @Override
    protected float getLeading(Paint mPaint) {
        return 0;
    }

}
