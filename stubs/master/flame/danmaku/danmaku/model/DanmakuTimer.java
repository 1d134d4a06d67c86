// Stand-in for DanmakuFlameMaster (not served by the registries): a small replacement written from this project's calls; only the members it calls.
package master.flame.danmaku.danmaku.model;

/** The view's play position, in milliseconds. */
public class DanmakuTimer {
    public long currMillisecond;
}
