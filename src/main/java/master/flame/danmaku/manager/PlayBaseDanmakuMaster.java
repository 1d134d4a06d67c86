/*
 * Base class for objects that drive an IDanmakuView. initMaster stores the view and runs
 * initDanmakuView, which lets the subclass register callbacks through setCallBack and then shows
 * the view. After that it stores the background Handler and sets HasInit. getDanmakuContext builds
 * the default configuration from mStyleCacheStuffer and mCacheStufferAdapter, so a subclass must
 * fill those fields before any prepareDanmaku overload that relies on it runs. Each prepareDanmaku
 * overload releases the view and prepares it again with a parser configured from a context.
 * onDestroy releases the view, clears its danmakus and drops the reference.
 */
package master.flame.danmaku.manager;

import android.os.Handler;

import java.util.HashMap;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class PlayBaseDanmakuMaster {
    protected IDanmakuView mDanmakuView;
    protected BaseCacheStuffer mStyleCacheStuffer;
    protected BaseCacheStuffer.Proxy mCacheStufferAdapter;
    /**
     * Assigned only after initDanmakuView has returned, so nothing called from that step can post
     * to it yet.
     */
    protected Handler mBackgroudHandler;
    /**
     * Becomes true only as the last step of initMaster; PlayDanmakuMaster.addDanmaku ignores new
     * items until then.
     */
    protected boolean HasInit;

    public void initMaster(IDanmakuView danmakuView,Handler backgroudHandler){
        this.mDanmakuView=danmakuView;
        initDanmakuView();
        this.mBackgroudHandler=backgroudHandler;
        HasInit=true;

    }

    protected void initDanmakuView(){
        setCallBack();
        mDanmakuView.show();
    }

    protected abstract void setCallBack();


    /** 设置弹幕样式 */
    protected DanmakuContext getDanmakuContext() {
        // 设置最大行数
        HashMap<Integer, Integer> maxLine = new HashMap<Integer, Integer>();
        // Only right-to-left scrolling danmakus get a line limit here, capped at 3 lines; other
        // types have no entry in this map.
        maxLine.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 最大显示3行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        DanmakuContext danmakuContext = DanmakuContext.create();
        // The cache stuffer and proxy are read at this point, so they are whatever the subclass
        // has set before this call, or null if it has set nothing.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 5).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2.4f).setScaleTextSize(1.2f).setDanmakuMargin(40).setCacheStuffer(mStyleCacheStuffer, mCacheStufferAdapter).setMaximumLines(maxLine)
                .preventOverlapping(overlappingEnablePair);
        return danmakuContext;
    }

    public void pause() {
        mDanmakuView.pause();
    }

    public void resume(){
        mDanmakuView.resume();
    }

    public boolean hasInit(){
        return HasInit;
    }

    public void setHasInit(boolean hasInit){
        HasInit=hasInit;
    }

    public void onDestroy() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView.removeAllDanmakus(true);
            mDanmakuView = null;
        }

    }

    public void prepareDanmaku() {
        DanmakuParser danmakuParser = new DanmakuParser();
        DanmakuContext danmakuContext = getDanmakuContext();
        danmakuParser.setConfig(danmakuContext);
        // Releasing first ends any earlier session, so prepare starts fresh with the new parser
        // and context.
        mDanmakuView.release();
        mDanmakuView.prepare(danmakuParser, danmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    public void prepareDanmaku(DanmakuContext danmakuContext) {
        // A null context returns before the view is touched, leaving any current session running.
        if(danmakuContext == null) {
            return;
        }
        mDanmakuView.release();
        DanmakuParser danmakuParser = new DanmakuParser();
        danmakuParser.setConfig(danmakuContext);
        mDanmakuView.prepare(danmakuParser, danmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    public void prepareDanmaku(DanmakuParser danmakuParser, DanmakuContext danmakuContext) {
        // A null parser or context is treated the same way: nothing is released or prepared.
        if(danmakuContext == null||danmakuParser == null) {
            return;
        }
        mDanmakuView.release();
        danmakuParser.setConfig(danmakuContext);
        mDanmakuView.prepare(danmakuParser, danmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }
}
