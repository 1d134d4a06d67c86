// Stands in for the privacy-monitor library (qmethod pandoraex): its clipboard wrapper.
package com.zaltatro.android.qmethod.pandoraex.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;

public class ClipboardHelper {
    public static void setPrimaryClip(ClipboardManager clipboard, ClipData clip) {
        clipboard.setPrimaryClip(clip);
    }
}
