// Stand-in for DanmakuFlameMaster (not served by the registries): a small replacement written from this project's calls; only the members it calls.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/** Turns a data source into the comments a view starts with. */
public abstract class BaseDanmakuParser {
    protected DanmakuContext mContext;

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    public IDanmakus getDanmakus() {
        return parse();
    }

    protected void releaseDataSource() {
    }

    protected abstract IDanmakus parse();
}
