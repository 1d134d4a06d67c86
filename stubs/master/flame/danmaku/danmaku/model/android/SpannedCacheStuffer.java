// Stand-in for DanmakuFlameMaster (not served by the registries): a small replacement written from this project's calls; only the members it calls.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Lays the text out with its spans (images, colours) on one line. */
public class SpannedCacheStuffer extends BaseCacheStuffer {
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        StaticLayout layout = new StaticLayout(text, new TextPaint(paint), Math.max(width, 1),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        danmaku.obj = layout;
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding + danmaku.paddingLeft + danmaku.paddingRight;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding + danmaku.paddingTop + danmaku.paddingBottom;
    }

    @Override
    public void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        if (!(danmaku.obj instanceof StaticLayout)) {
            return;
        }
        StaticLayout layout = (StaticLayout) danmaku.obj;
        layout.getPaint().setColor(paint.getColor());
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
