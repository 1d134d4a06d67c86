/*
 * Static logging front end that forwards operation logs to one registered IWorkLog sink, each
 * prefixed with the user agent from UserAgentConfig. Nothing is sent while no sink is registered
 * or while NetWorkUtils reports no network. Error logs are first filtered per key by
 * RequestCountCheck and then flattened into one delimited line that also carries that key's
 * request count.
 */
package com.zaltatro.svplayer.worklog;

import android.text.TextUtils;

import com.zaltatro.svplayer.statistics.UserAgentConfig;
import com.zaltatro.svplayer.utils.NetWorkUtils;
import com.zaltatro.svplayer.videocache.RequestCountCheck;

import java.io.File;

public class WorkLog {
    public static final String SEPARATOR = File.separator;
    public static final String SEPARATOR_KEY_VALUE = ":";
    public static final String LABLE_HEARD = "HEA";
    public static final String OPCODE_OPEN = "OPN";
    public static final String OPCODE_FETCH = "FET";
    public static final String OPCODE_SOCKET = "SOK";
    public static final String OPCODE_OUT_OF_RANGE = "OOR";
    public static final String OPCODE_OUT_OF_COUNT = "OOC";

    public static boolean isHangmu() {
        return false;
    }
    private static IWorkLog mLogger;
    /**
     * The argument is cast to IWorkLog, so passing any other type throws ClassCastException;
     * passing null unregisters the sink.
     */
    public static void registerLogger(Object log) {
        mLogger = (IWorkLog) log;
    }

    public static boolean isDebug = true;
    private static final String TAG = "WorkLog";

    /**
     * 需要打印的操作日志
     *
     * @param operate 操作编号
     */
    public static void i(String operate, String log) {
        if (mLogger != null && NetWorkUtils.isNetWorkAvailable()) {
            mLogger.i(operate, UserAgentConfig.getInstance().getUserAgent() + "  " + log);
        }
    }

    /**
     * Drops the call unless RequestCountCheck allows logging for this key.
     */
    public static void e(String operate,String label ,long offset, long length, String description, String url, String key) {
        boolean showWorkLog = RequestCountCheck.getInstance().isShowWorkLog(key);
        if (showWorkLog) {
            e2(operate, label, offset, length, description, url, key);
        }
    }

    /**
     * Builds label/T:description/S:offset/L:length/C:count/url/key using the platform file
     * separator, which is "/" on Android; for example label HEA, description timeout, offset 0,
     * length 1024, count 3, url u and key k give HEA/T:timeout/S:0/L:1024/C:3/u/k.
     */
    private static void e2(String operate,String label ,long offset, long length, String description, String url, String key) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(label);
            logBuilder.append(SEPARATOR);
            if (!TextUtils.isEmpty(description)) {
                logBuilder.append("T" + SEPARATOR_KEY_VALUE + description);
                logBuilder.append(SEPARATOR);
            }
            // Offset and length are written only for a positive length.
            if (length > 0) {
                logBuilder.append("S" + SEPARATOR_KEY_VALUE);
                logBuilder.append(offset);
                logBuilder.append(SEPARATOR);

                logBuilder.append("L" + SEPARATOR_KEY_VALUE);
                logBuilder.append(length);
                logBuilder.append(SEPARATOR);
            }
            logBuilder.append("C" + SEPARATOR_KEY_VALUE);
            logBuilder.append(RequestCountCheck.getInstance().getRequestCount(key));
            logBuilder.append(SEPARATOR);

            if (!TextUtils.isEmpty(url)) {
                logBuilder.append(url);
                logBuilder.append(SEPARATOR);
            }
            logBuilder.append(key);


        if (mLogger != null && NetWorkUtils.isNetWorkAvailable()) {
            mLogger.e(operate, UserAgentConfig.getInstance().getUserAgent()
                    + " " + logBuilder.toString());
        }
    }
}
