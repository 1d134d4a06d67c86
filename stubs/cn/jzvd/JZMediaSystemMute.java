// Stand-in for the media interface of the project's jiaozivideoplayer build, which jiaozivideoplayer 6.2.12 does not have: only the members this project calls.
package cn.jzvd;

import android.content.Context;

/**
 * The system media player with a mute switch (lists play muted, the MV page with sound) and the
 * app-wide "cache MV videos" flag the players read.
 */
public class JZMediaSystemMute extends JZMediaSystem {
    /** Whether played videos may be cached on disk; set from the user's setting. */
    public static boolean cacheEnabled = true;

    private boolean muted;

    public static void setCacheEnabled(Context context, boolean enabled) {
        cacheEnabled = enabled;
    }

    /** The media interface the players use, installed on first use. */
    public static JZMediaSystemMute current() {
        JZMediaInterface mediaInterface = JZMediaManager.instance().jzMediaInterface;
        if (mediaInterface instanceof JZMediaSystemMute) {
            return (JZMediaSystemMute) mediaInterface;
        }
        JZMediaSystemMute installed = new JZMediaSystemMute();
        JZVideoPlayer.setMediaInterface(installed);
        return installed;
    }

    public void setMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    @Override
    public void prepare() {
        super.prepare();
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
