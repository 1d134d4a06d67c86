// Stands in for the privacy-monitor library (qmethod pandoraex): its clipboard wrapper, which puts plain text on the clipboard.
package com.zaltatro.android.qmethod.pandoraex.c;

import android.content.ClipData;
import android.content.ClipboardManager;

public class c_2 {
    public static void a(ClipboardManager clipboard, CharSequence text) {
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void a(ClipboardManager clipboard, ClipData clip) {
        clipboard.setPrimaryClip(clip);
    }
}
