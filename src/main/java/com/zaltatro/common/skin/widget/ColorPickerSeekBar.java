/*
 * A seek bar whose track is painted with a hue gradient and whose progress is turned into an
 * opaque RGB color for a ColorSeekBarListener. Both constructors register the bar as its own
 * change listener. The public seek bar listener setter is overridden to ignore its argument, so
 * callers get events only through setOnColorSeekbarChangeListener. Each size change rebuilds the
 * gradient and resets the progress range.
 */
package com.zaltatro.common.skin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 颜色拾取组件
 */
public class ColorPickerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * This replaces any earlier listener, and null turns off all three callbacks.
     */
    public void setOnColorSeekbarChangeListener(ColorSeekBarListener colorListener) {
        this.colorListener = colorListener;
    }

    private ColorSeekBarListener colorListener;

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // super is called here because this class's own setOnSeekBarChangeListener ignores its
        // argument.
        super.setOnSeekBarChangeListener(this);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        super.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateGradient();
    }

    /**
     * 设置渐变背景
     */
    public void updateGradient() {
        // The gradient ends one thumb width short of the measured width, and CLAMP repeats the
        // last color past that point. It relies on getMeasuredWidth, which is why onSizeChanged
        // rebuilds it.
        LinearGradient grad = new LinearGradient(
                0, 0, getMeasuredWidth() - getThumb().getIntrinsicWidth(), 0,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(grad);
        setProgressDrawable(shape);
        // Progress then runs from 0 to 1279, which covers the first five 256-wide segments in
        // onProgressChanged.
        setMax(1279);
    }

    /**
     * 操作seekbar的时候，实时把颜色状态抛出去
     *
     * @param seekBar  seekbar本身
     * @param progress 进度
     * @param fromUser 是否手动操作
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (colorListener == null) {
            return;
        }

        // 每256个进度为一段，按段计算颜色分量
        int r = 0, g, b;
        // Example: progress 300 falls in the second segment, giving r 0, g 44, b 211; progress 900
        // gives r 132, g 123, b 123.
        if (progress < 256) {
            g = 0;
            b = progress;
        } else if (progress < 512) {
            g = progress % 256;
            b = 255 - g;
        } else if (progress < 768) {
            // Example: progress 600 gives g 255 and b 88, since 600 % 256 is 88.
            g = 255;
            b = progress % 256;
        } else if (progress < 1024) {
            r = progress % 256;
            b = 255 - r;
            g = b;
        } else if (progress < 1280) {
            // Example: progress 1100 gives r 255, g 0 and b 76, since 1100 % 256 is 76.
            r = 255;
            g = 0;
            b = progress % 256;
        } else if (progress < 1536) {
            r = 255;
            g = progress % 256;
            b = 256 - g;
        } else if (progress < 1792) {
            r = 255;
            g = 255;
            b = progress % 256;
        } else {// 黑色
            r = g = b = 0;
        }

        // Alpha is fixed at 255, so the listener always receives an opaque color.
        colorListener.onColorSeekChanged(seekBar, Color.argb(255, r, g, b), fromUser);
    }

    /**
     * 回调真正拖动的起始位置
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (colorListener == null) {
            return;
        }

        colorListener.onColorSeekStart(seekBar);
    }

    /**
     * 回调真正拖动的结束位置
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (colorListener == null) {
            return;
        }

        colorListener.onColorSeekStop(seekBar);
    }

    /**
     * 暴露到外部的回调接口
     */
    public interface ColorSeekBarListener {
        void onColorSeekStart(SeekBar seekBar);

        void onColorSeekChanged(SeekBar seekBar, int color, boolean fromUser);

        void onColorSeekStop(SeekBar seekBar);
    }

    /**
     * This ignores its argument, which keeps the view registered as its own listener. Use
     * setOnColorSeekbarChangeListener instead.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
    }
}
