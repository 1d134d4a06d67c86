/*
 * Installs a process-wide uncaught exception handler. Each crash is reported as an analytics
 * event, an optional CrashListener is notified, and, when KGLog reports debug mode, the stack
 * trace is appended to a timestamped file under FileUtil.ERROR_DIR_PATH. init() must run with a
 * Context before any crash, because the analytics call uses it. init() also keeps the previously
 * installed handler, and every crash is passed on to that handler when one exists.
 */
package com.zaltatro.common.player;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {


    public interface CrashListener {
        public void onCrash(Throwable ex);
    }

    private static CrashHandler instance;
    private Context context;
    private static CrashListener crashListener;
    private Thread.UncaughtExceptionHandler previousHandler;
    private Properties properties = new Properties();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Captures the current default handler first so it can still run after this one.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        MobclickAgent.onEvent(context, "devplayCrash", ex.toString());
        // If handleException() returns false and a previous handler exists, the crash goes
        // straight to that handler. In every other case a new thread saves the log, forwards the
        // crash and then calls uploadCrashLogs().
        if (!handleException(ex) && previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            try {
                new Thread() {
                    @Override
                    public void run() {
                        if (KGLog.isDebug()) {
                            saveCrashLog(ex);
                        }
                        if (previousHandler != null) {
                            previousHandler.uncaughtException(thread, ex);
                        }
                        uploadCrashLogs();
                    }
                }.start();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for null, false for an exception whose localized message is null, and otherwise
     * true after notifying the listener; the listener is skipped when the message is null.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            KGLog.e("CrashHandler", "handleException --- ex==null");
            return true;
        }
        ex.printStackTrace();
        if (ex.getLocalizedMessage() == null) {
            return false;
        }
        if (crashListener != null)
            crashListener.onCrash(ex);
        return true;
    }

    private void saveCrashLog(Throwable throwable) {
        if (throwable == null)
            return;
        FileWriter fw = null;
        PrintWriter pw = null;
        String path;
        // The yyyy-MM-dd HH-mm-ss pattern keeps colons out of the file name and makes names sort
        // by time. Two crashes within the same second append to the same file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        throwable.printStackTrace();
        String microtime = format.format(System.currentTimeMillis());
        String fileName = "crash-play-" + microtime + ".txt";
        try {
            // Writes only when external storage is mounted; otherwise path stays empty and the
            // method returns before creating anything.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final String errorPath = FileUtil.ERROR_DIR_PATH;
                File errDir = new File(errorPath);
                if (!errDir.exists())
                    errDir.mkdirs();
                // ERROR_DIR_PATH is joined directly to the file name, so it must end with a path
                // separator.
                path = errorPath + fileName;
            } else path = "";

            if (path == "") return;

            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            fw = new FileWriter(file, true);
            pw = new PrintWriter(fw);
            // Each entry starts with a separator line holding the local time, which marks where
            // separate crashes in one file begin.
            pw.println("--------------------" + (new Date().toLocaleString()) + "---------------------");
            throwable.printStackTrace(pw);
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void uploadCrashLogs() {
    }

}
