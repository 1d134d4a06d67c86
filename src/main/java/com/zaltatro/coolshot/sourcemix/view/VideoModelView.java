/*
 * Draws a thumbnail of a VideoModel's grid layout. Each ViewPort, given as fractions of the frame,
 * becomes a stroked rectangle inside a box that is fitted to the model's aspect rate and centred
 * in the padded view. Corners on the outer edges of the layout are rounded. The stroke colour
 * shows whether the model is enabled, and a check icon is drawn at the box's bottom-right corner
 * when the model is checked. setModel must be called before the first draw, because onDraw reads
 * the model without a null check. The paint, rects and path are fields reused on every draw.
 */
package com.zaltatro.coolshot.sourcemix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolshot.res.AppRes;
import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;

public class VideoModelView extends View
{
    private VideoModel model;

    Paint paint = new Paint();

    Rect clipRect = new Rect();

    RectF portRect = new RectF();

    Rect checkRect = new Rect();

    Path roundPath = new Path();

    /**
     * Holds (x, y) radius pairs for the top-left, top-right, bottom-right and bottom-left corners,
     * the order Path.addRoundRect expects.
     */
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public VideoModelView(Context context)
    {
        super(context);
        init();
    }

    public VideoModelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public VideoModelView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Static, so it is decoded once by the first instance and shared by all later ones.
     */
    private static Bitmap checkedIcon;
    private static final int checkIconSize = DensityUtils.dp(12);

    private void init()
    {
        if (checkedIcon == null)
            checkedIcon = BitmapFactory.decodeResource(getResources(), AppRes.DrawableResources.coolshot_selectok_icon);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setModel(VideoModel model)
    {
        this.model = model;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.getClipBounds(clipRect);
        // Together with innerPadding below, this insets the drawing area by 15 dp on every side.
        int padding = DensityUtils.dp(10);
        clipRect.left += padding;
        clipRect.right -= padding;
        clipRect.top += padding;
        clipRect.bottom -= padding;

        int innerPadding = DensityUtils.dp(5);
        clipRect.left += innerPadding;
        clipRect.right -= innerPadding;
        clipRect.top += innerPadding;
        clipRect.bottom -= innerPadding;

        int width = clipRect.width();
        // Both sides start from the width, giving a square area; the rate then shrinks one side.
        // With width 300, a rate of 16/9 gives height 168, and a rate of 0.5 gives width 150 and
        // height 300.
        int height = clipRect.width();

        float rate = model.getRate();
        if (rate > 1f)
            height = (int) (width / rate);
        else
            width = (int) (width * rate);

        if (model.isEnable)
            paint.setColor(getResources().getColor(AppRes.ColorResources.coolshot_white_text));
        else
            paint.setColor(getResources().getColor(AppRes.ColorResources.coolshot_grey_text));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp(2));
        paint.setPathEffect(null);
        // offsets that centre the scaled model inside the padded square area
        int l, t;
        // Centring uses the square's side, clipRect.width(), on both axes. For example, with a
        // side of 300 and a height of 168, t is 15 dp plus 66.
        l = padding + innerPadding + (clipRect.width() - width) / 2;
        t = padding + innerPadding + (clipRect.width() - height) / 2;

        for (ViewPort port : model.grid)
        {
            // Fractions are scaled by the box size: pos_x 0.5 with size_x 0.5 at width 300 spans
            // 150 to 300 before the offset is added.
            portRect.set(port.pos_x * width,
                    port.pos_y * height,
                    width * (port.pos_x + port.size_x),
                    height * (port.pos_y + port.size_y));

            portRect.left += l;
            portRect.right += l;
            portRect.top += t;
            portRect.bottom += t;
            // The top-left corner is rounded only when the port touches both the left and top
            // edges of the frame.
            if (port.pos_x <= 0 && port.pos_y <= 0)
            {
                cornerRadii[0] = 8;
                cornerRadii[1] = 8;
            } else
            {
                cornerRadii[0] = 0;
                cornerRadii[1] = 0;
            }

            // Right and bottom edges count as touched when the far edge reaches 0.9 or more of the
            // frame.
            if (port.pos_x + port.size_x >= 0.9 && port.pos_y <= 0)
            {
                cornerRadii[2] = 8;
                cornerRadii[3] = 8;
            } else
            {
                cornerRadii[2] = 0;
                cornerRadii[3] = 0;
            }

            if (port.pos_x + port.size_x >= 0.9 && port.pos_y + port.size_y >= 0.9)
            {
                cornerRadii[4] = 8;
                cornerRadii[5] = 8;
            } else
            {
                cornerRadii[4] = 0;
                cornerRadii[5] = 0;
            }

            if (port.pos_x <= 0 && port.pos_y + port.size_y >= 0.9)
            {
                cornerRadii[6] = 8;
                cornerRadii[7] = 8;
            } else
            {
                cornerRadii[6] = 0;
                cornerRadii[7] = 0;
            }
            roundPath.reset();
            roundPath.addRoundRect(portRect, cornerRadii, Path.Direction.CW);
            canvas.drawPath(roundPath, paint);
        }

        // The icon's horizontal centre sits on the box's right edge, with three quarters of its
        // height above the bottom edge.
        if (model.isChecked)
        {
            checkRect.set(width + l - checkIconSize / 2,
                    height + t - checkIconSize * 3 / 4,
                    width + l + checkIconSize / 2,
                    height + t + checkIconSize / 4);
            canvas.drawBitmap(checkedIcon, null, checkRect, paint);
        }
    }
}
