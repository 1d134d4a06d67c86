// Stand-in for DanmakuFlameMaster (not served by the registries): a small replacement written from this project's calls; only the members it calls.
package master.flame.danmaku.danmaku.model;

/** One comment on the screen: what it says, how it looks, and when it appears. */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    /** Appearance time on the view's timeline, in milliseconds. */
    public long time;
    public CharSequence text;
    public int textColor;
    /** Text size in pixels. */
    public float textSize;
    public int priority;

    public int padding;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    /** Measured size including padding, set by the cache stuffer. */
    public float paintWidth;
    public float paintHeight;

    /** Where the last click on this comment landed, in view coordinates. */
    public float clickX;
    public float clickY;

    public boolean isLive;
    public boolean isPraise;
    public String userHash;
    public int imageState;
    public int vipLevel;
    public SendUser sendUser;

    /** Measured layout kept by the cache stuffer; null means it must be measured again. */
    public Object obj;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void releaseResource() {
        obj = null;
    }
}
