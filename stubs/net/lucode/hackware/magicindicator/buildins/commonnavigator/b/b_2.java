// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by Maven Central): only the members this project calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/** A filled rounded box behind the shown title that slides with the pager. */
public class b_2 extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final List<Rect> titles = new ArrayList<>();
    private int position;
    private float offset;

    public b_2(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        titles.clear();
        titles.addAll(titleBounds);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.isEmpty()) {
            return;
        }
        int last = titles.size() - 1;
        Rect current = titles.get(Math.max(0, Math.min(position, last)));
        Rect next = titles.get(Math.max(0, Math.min(position + 1, last)));
        float l = current.left + (next.left - current.left) * offset;
        float r = current.right + (next.right - current.right) * offset;
        float inset = current.height() * 0.2f;
        box.set(l, current.top + inset, r, current.bottom - inset);
        float radius = box.height() / 2f;
        canvas.drawRoundRect(box, radius, radius, paint);
    }
}
