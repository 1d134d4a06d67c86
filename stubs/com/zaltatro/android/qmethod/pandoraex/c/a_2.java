// Stands in for the privacy-monitor library (qmethod pandoraex): its AudioRecord wrapper, which starts recording.
package com.zaltatro.android.qmethod.pandoraex.c;

import android.media.AudioRecord;

public class a_2 {
    public static void a(AudioRecord record) {
        record.startRecording();
    }
}
