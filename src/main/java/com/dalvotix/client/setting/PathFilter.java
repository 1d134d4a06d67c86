package com.dalvotix.client.setting;

import java.util.Locale;

/**
 * Which media files count when local music folders are listed: the audio types the local music
 * scanner takes.
 */
public class PathFilter {
    public static boolean isAccepted(String path) {
        if (path == null) {
            return false;
        }
        String name = path.toLowerCase(Locale.getDefault());
        return name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".wma") || name.endsWith(".ogg")
                || name.endsWith(".aac") || name.endsWith(".wav") || name.endsWith(".ape")
                || name.endsWith(".flac");
    }
}
