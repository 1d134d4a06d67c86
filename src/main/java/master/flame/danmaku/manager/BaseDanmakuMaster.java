/*
 * Shared setup for a danmaku view. initMaster keeps the view and builds the DanmakuContext from
 * density, overlap and style settings plus the subclass's cache stuffer. It then installs the
 * subclass callback, shows the view, and only afterwards stores the background handler and marks
 * init done. prepareDanmaku uses that context, so it must follow initMaster. onDestroy drops the
 * view and parser, so pause, resume and prepareDanmaku need a new initMaster after it.
 */
package master.flame.danmaku.manager;

import android.os.Handler;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.ToolUtils;

import java.util.HashMap;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * 弹幕的实现,以及相应的
 */
public abstract class BaseDanmakuMaster {

    protected boolean HasInit;
    protected int MAX_LINE = 4;
    private int line;  //显示最大行数-根据dpi进行匹配
    protected Handler mBackgroudHandler;
    protected IDanmakuView mDanmakuView;

    private DanmakuParser mParser;

    protected BaseCacheStuffer mStyleCacheStuffer;
    protected BaseCacheStuffer.Proxy mCacheStufferAdapter;

    protected DanmakuContext mDanmakuContext;

    public void initMaster(IDanmakuView danmuView, Handler handler) {
        mDanmakuView = danmuView;
        initDanmakuView();
        mBackgroudHandler = handler;
        HasInit = true;
    }

    /**
     * 根据不同的分辨率设置行数
     */
    private void setLineByDpi() {
        int deipi = ToolUtils.getDpi(MyApplication.getContext().getApplicationContext());
        // Densities of 120 or 160 dpi get 3 lines; any other value, e.g. 480, gets MAX_LINE, which
        // is 4 unless a subclass changes it.
        if (deipi == 120 || deipi == 160) {
            line = 3;
        } else {
            line = MAX_LINE;
        }
    }

    protected void initDanmakuView() {
        setLineByDpi();
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Only key 1 receives a line limit, while overlap prevention below is set for keys 1 and
        // 5.
        maxLinesPair.put(1, line);


        // 设置防弹幕重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        mDanmakuContext = DanmakuContext.create();
        // mStyleCacheStuffer and mCacheStufferAdapter are read here, so a subclass must assign
        // them before this method runs.
        mDanmakuContext.setDanmakuStyle(2, 5).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2.4f).setScaleTextSize(1.2f).setDanmakuMargin(40)
                .setCacheStuffer(mStyleCacheStuffer, mCacheStufferAdapter) // 绘制背景使用
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        setCallBack();
        mDanmakuView.show();
    }


    public void pause() {
        mDanmakuView.pause();
    }

    public void resume() {
        mDanmakuView.resume();
    }

    public boolean hasInit(){
        return HasInit;
    }
    public void setHasInit(boolean init) {
        HasInit = init;
    }

    public void onDestroy() {
        mParser = null;
        if (null != mDanmakuView) {
            mDanmakuView.removeAllDanmakus(true);
            mDanmakuView = null;
        }
    }

    public void prepareDanmaku() {
        // Releases the view before preparing it again; the parser is created once and reused
        // across calls until onDestroy clears it.
        mDanmakuView.release();
        if (mParser == null)
            mParser = new DanmakuParser();
        mParser.setConfig(mDanmakuContext);
        mDanmakuView.prepare(mParser, mDanmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    protected abstract void setCallBack();
}
