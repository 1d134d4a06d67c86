/*
 * Wraps android.util.Log, prefixing every tag with "KGSvLog-" and appending the caller's stack
 * location to non-null messages. d, v, w and e also pass the raw message to writeAllLog, which
 * sends it to LogWriter while a countdown window is open. The window's end is read from
 * ConfigStore into endTime on the first call that has a context. After that, each call compares it
 * with SystemClock.elapsedRealtime. Long text such as a stack trace goes through splitLogI.
 * getPlayErrorLog reads back the feedback attachment log file.
 */
package com.zaltatro.svcommon.utils;

import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.SvEnvInnerManager;

public class KGSvLog {
    public static final boolean DEBUG = true;

    /**
     * Evaluated when the class loads, so SvEnvInnerManager must already supply a root path the
     * first time this class is used.
     */
    public static final String ROOT_DIR =  SvEnvInnerManager.getInstance().getRootPath();
    public static final String KUGOU_FEEDBACK_ATTACHMENT_FOLDER = ROOT_DIR + "/.feedback/.attachment/";
    public static final String LOG_FILENAME = "KGSvLog.log";
    private static String TAG = "KGSvLog-";

    private static String mPlayErrorLogFilePath = KUGOU_FEEDBACK_ATTACHMENT_FOLDER + LOG_FILENAME;

    /**
     * The deadline on the elapsedRealtime clock, in milliseconds, shared by all callers. It is
     * volatile so that other threads see the loaded value.
     */
    public static volatile long endTime;//公用一个endTIme
    public static boolean isInitialTime = false;

    public static void i(String tag, String msg) {
        // A null message is logged as empty with no location. i never writes to LogWriter.
        if (msg == null) {
            msg = "";
        } else {
            // Takes element 4 of the current thread's stack trace as the call site.
            msg = msg + getCurLineForJump(4);
        }
        Log.i(TAG + tag, msg);
    }

    public static void d(String tag, String msg) {
        // A null msg is concatenated into the text "null" here.
        Log.d(TAG + tag, msg + getCurLineForJump(4));
        writeAllLog(msg);
    }

    public static void v(String tag, String msg) {
        Log.v(TAG + tag, msg + getCurLineForJump(4));
        writeAllLog(msg);

    }

    public static void w(String tag, String msg) {
        // A null message is logged as empty, but writeAllLog still receives the null.
        String logMsg = msg == null ? "" : msg + getCurLineForJump(4);
        Log.w(TAG + tag, logMsg);
        writeAllLog(msg);
    }

    public static void e(String tag, String msg) {
        String logMsg = msg == null ? "" : msg + getCurLineForJump(4);
        Log.e(TAG + tag, logMsg);
        writeAllLog(msg);

    }

    public static void s(String tag, String msg) {
        e(tag, msg);
        // Logs the message at error level and then the full current stack at info level.
        iLFCurrentStack(tag);
    }

    public static void iLFCurrentStack(String tag) {
        iLFCurrentStack(tag, null);
    }

    private static void iLFCurrentStack(String tag, String stack) {
        if (stack == null) {
            stack = getStack();
        }
        splitLogI(tag, stack);
    }

    public static String getStack() {
        // The exception is created only to capture the current stack and is never thrown.
        return Log.getStackTraceString(new RuntimeException("KGLog_StackTrace"));
    }

    // Logs the message in numbered chunks of at most 4000 characters
    public static void splitLogI(String tag, String msg) {
        if (msg == null) {
            return;
        }
        int max_str_length = 4000;
        int len = msg.length();
        if (len <= max_str_length) {
            Log.i(TAG + tag, msg);
            return;
        }
        // Example: 9500 characters gives 9500/4000 = 2 plus 1 for the remainder, so 3 chunks:
        // [0,4000), [4000,8000) and [8000,9500), tagged [-0-], [-1-] and [-2-].
        int times = len / max_str_length + (len % max_str_length == 0 ? 0 : 1);
        String subStr;
        for (int i = 0; i < times; i++) {
            if (i != times - 1) {
                subStr = msg.substring(max_str_length * i, max_str_length * (i + 1));
            } else {
                subStr = msg.substring(max_str_length * i, Math.min(max_str_length * (i + 1), msg.length()));
            }
            subStr = "[-" + i + "-]" + subStr;
            Log.i(TAG + tag, subStr);
        }
    }

    private static String getCurLineForJump(int deep) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // An out-of-range depth yields an empty suffix instead of throwing.
        if (stack != null && deep >= 0 && deep < stack.length) {
            return "\n==> at " + stack[deep];
        }
        return "";
    }

    public static void writeAllLog(String msg) {
        if (isInitialTime) { //内存中有
            if (SystemClock.elapsedRealtime() <= endTime) {
                LogWriter.write(msg);
            }
        } else {
            // With no context yet, isInitialTime stays false, so a later call tries the load
            // again.
            if (SvEnvInnerManager.getInstance().getContext() == null) {
                return;
            }
            // Reads the key "endTime" from the "countdown" store of ConfigStore.
            endTime = ConfigStore.getLong(SvEnvInnerManager.getInstance().getContext(), "countdown", "endTime");
            isInitialTime = true;
            if (SystemClock.elapsedRealtime() <= endTime) {
                LogWriter.write(msg);
            }
        }
    }

    public static String getPlayErrorLog() {
        try {
            byte[] byteData = FileUtils2.readFile(mPlayErrorLogFilePath);
            if (null != byteData) {
                // Decodes with the platform default charset. Returns null when the file is missing
                // or reading fails.
                return new String(byteData);
            }
        } catch (Exception e) {
        }
        return null;
    }
    public static void d(String msg) {
        // Because TAG is passed as the tag, these overloads log under "KGSvLog-KGSvLog-".
        KGSvLog.d(TAG, msg);
    }
    public static void e(String msg) {
        KGSvLog.e(TAG, msg);
    }
    public static void i(String msg) {
        KGSvLog.i(TAG, msg);
    }
}
