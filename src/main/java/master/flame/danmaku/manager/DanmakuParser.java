/*
 * Parser that loads nothing from a source: parse resets index to 0 and returns an empty Danmakus.
 * getDanmakus first refreshes the factory's duration data and releases the data source, then
 * returns that empty set.
 */
package master.flame.danmaku.manager;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuParser extends BaseDanmakuParser {

    public int index;
    private List<DanmakuEntity> fmdata = new ArrayList<>(); //直播间弹幕实体对象

    @Override
    protected IDanmakus parse() {
        index = 0;
        return new Danmakus();
    }

    public void setFmData(List<DanmakuEntity> fmdata) {
        this.fmdata = fmdata;
    }

    /**
     * 重置时长数据并释放数据源，返回空的弹幕集合
     */
    @Override
    public IDanmakus getDanmakus(){
        mContext.mDanmakuFactory.resetDurationsData();
        releaseDataSource();
        mContext.mDanmakuFactory.updateMaxDanmakuDuration();
        return parse();
    }
}
