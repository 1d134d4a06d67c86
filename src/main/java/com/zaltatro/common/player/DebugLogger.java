/*
 * Static debug logger that sends each message to Logcat through android.util.Log and to log4j's
 * root logger, which is configured lazily on first use. Each message is prefixed with the calling
 * class and method name. While enabled is false, nothing is logged and nothing is configured.
 */
package com.zaltatro.common.player;

import android.util.Log;

import com.dalvotix.client.loadimage.StorageDirs;

import java.io.File;
import java.text.SimpleDateFormat;

import de.mindpipe.android.logging.log4j.LogConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DebugLogger {

    private static final Logger logger = Logger.getRootLogger();

    private static String tag = DebugLogger.class.getSimpleName();
    private static boolean configured = false;


    /**
     * 是否开启log
     */
    public static boolean enabled = true;

    private DebugLogger() {

    }

    private static void configure() {
        // Setup runs once per process, and only while logging is enabled; the flag is set only
        // after lc.configure() returns.
        if (!enabled || configured) {
            return;
        }
        LogConfigurator lc = new LogConfigurator();
        String path = StorageDirs.LOG_DIR;
        File file2 = new File(path);
        if (!file2.exists()) {
            file2.mkdirs();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        // The file name is fixed at first configuration to that hour, as LOG_DIR plus the
        // separator, the formatted date and hour, and "-log.txt"; it does not change as later
        // hours pass.
        String p = path + File.separator + dateFormat.format(System.currentTimeMillis()) + "-log.txt";
        lc.setFileName(p);
        lc.setRootLevel(Level.DEBUG);
        lc.setUseFileAppender(true);
        lc.setFilePattern("%d - [%p::%t] - %m%n");
        lc.setImmediateFlush(true);
        lc.setInternalDebugging(false);
        // Each file is capped at 1024 * 1024 = 1,048,576 bytes, with up to 20 backups.
        lc.setMaxBackupSize(20);
        lc.setMaxFileSize(1024 * 1024);
        lc.setUseLogCatAppender(true);
        lc.setLogCatPattern("%m%n");
        lc.configure();

        configured = true;
    }

    public static void debug(String message) {
        if (!enabled) {
            return;
        }
        configure();
        String buildMessage = buildMessage(message);
        Log.d(tag, buildMessage);
        logger.debug(buildMessage);

    }

    protected static String buildMessage(String message) {
        configure();
        // Frame 0 is buildMessage and frame 1 is debug, so index 2 is the code that called debug;
        // a direct call to buildMessage names its caller's caller instead.
        StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
        StringBuilder sb = new StringBuilder();
        sb.append(stackTraceElement.getClassName()).append('.').append(stackTraceElement.getMethodName()).append("(): ")
                .append(message);
        return sb.toString();
    }

}
