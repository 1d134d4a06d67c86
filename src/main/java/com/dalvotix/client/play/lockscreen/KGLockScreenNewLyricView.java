/*
 * Sets up a lyric view for the lock screen. Each constructor runs the same fixed setup: a software
 * layer, a default message, colours taken from the skin, pixel sizes converted from dp, and no
 * sliding or long click. Callers then pass in a play time, which is shifted by a settable offset
 * before it reaches the base class's lyric sync.
 */
package com.dalvotix.client.play.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.dalvotix.client.R;
import com.dalvotix.client.play.widget.BaseNewLyricView;
import com.dalvotix.client.util.ToolUtils;

public class KGLockScreenNewLyricView extends BaseNewLyricView {
    public KGLockScreenNewLyricView(Context context) {
        super(context);
        initView();
    }

    public KGLockScreenNewLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KGLockScreenNewLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering is requested only on API 11 and above, where view layer types
            // exist.
            ViewCompat.setLayerType(KGLockScreenNewLyricView.this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        setDefaultMsg(getResources().getString(R.string.app_solo));
        setDefaultMsgColor(-1);
        setShadowColor(0);
        setCanSlide(false);
        // dip2px converts density-independent sizes to pixels, so the text is 14dp and the cell
        // margin 5dp on any screen density.
        setTextSize(ToolUtils.dip2px(getContext(), 14f));
        setCellMargin(ToolUtils.dip2px(getContext(), 5f));
        setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        setPlayFrontColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        setFadeMode(false);
        setShowPlayedColor(true);
        mDownY = 100;
        setLongClickable(false);
        setLanguage(Language.Origin);
        setRowMargin(5f);

    }

    @Override
    public void syncLyric2(long time) {
        super.syncLyric2(time);
    }

    /**
     * Added to every time passed to syncPlayTime. It starts at 0, which leaves times unchanged,
     * and a negative value is not rejected.
     */
    private long delay = 0;

    /**
     * 设置在播放时间上追加的偏移量
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void syncPlayTime(long time) {
        // For example, with delay 500 and time 10000, the base view is synced to 10500 and the log
        // prints that same sum.
        syncLyric2(delay + time);
        KGLog.d("KGLockScreenNewLyricView", "播放时长" + (time + delay));
    }

    @Override
    public void setLyricData(LyricData p) {
        super.setLyricData(p);
    }

    @Override
    public int getLineHeight() {
        return super.getLineHeight();
    }
}
