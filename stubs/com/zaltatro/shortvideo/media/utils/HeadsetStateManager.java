// Stands in for the short-video SDK's device helpers (not served): whether a wired headset is plugged in, asked of the platform's AudioManager.
package com.zaltatro.shortvideo.media.utils;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.shortvideo.media.SVRecordEntry;

public class HeadsetStateManager {
    public static boolean headsetPlugged() {
        Context context = SVRecordEntry.sAppContext;
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }
}
