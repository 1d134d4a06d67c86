/*
 * Each call takes the class lock and reopens the file in append mode, so concurrent callers of
 * write never interleave their lines.
 */
package com.zaltatro.svcommon.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends log lines to the feedback attachment log (KGSvLog's log file), one message a line.
 */
public class LogWriter {

    public static synchronized void write(String msg) {
        File dir = new File(KGSvLog.KUGOU_FEEDBACK_ATTACHMENT_FOLDER);
        // When the folder is missing and cannot be created, the message is dropped without any
        // output.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, KGSvLog.LOG_FILENAME), true);
            writer.write(msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed on every path so the line is flushed to disk.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
