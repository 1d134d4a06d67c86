// Stand-in for DanmakuFlameMaster (not served by the registries): a small replacement written from this project's calls; only the members it calls.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Measures a comment and draws it: background first, then stroke, then the text. */
public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
    }

    public abstract void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint);

    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, Paint strokePaint) {
        drawBackground(danmaku, canvas, left, top);
        float textLeft = left + danmaku.padding + danmaku.paddingLeft;
        float textTop = top + danmaku.padding + danmaku.paddingTop;
        if (strokePaint != null && danmaku.text != null) {
            drawStroke(danmaku, danmaku.text.toString(), canvas, textLeft, textTop, strokePaint);
        }
        drawText(danmaku, canvas, textLeft, textTop, paint);
    }
}
