/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler so it can delegate to it. On a crash it reports the throwable to Umeng, then on a new
 * thread with its own Looper shows a toast or, when a live current activity exists, a one-button
 * dialog. Both routes call crash() on the application, pass the throwable to the previous handler
 * and start MainActivity in a new task. A crash log is written to external storage only when
 * KGLog.isDebug() is true. None of this happens until init has run.
 */
package com.zaltatro.bi;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context context;

    /**
     * Captured in init before this object takes over; null if no default handler was set before.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Properties properties = new Properties();

    /**
     * When null, handleException skips the callback and still reports the throwable as handled.
     */
    private static ErrorListener listener;

    public interface ErrorListener {
        public void onError(Throwable throwable);
    }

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
        // The old handler must be read before this one is installed, otherwise the saved handler
        // would be this object itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // handleException returns false only when the throwable has a null localized message;
        // then, if a previous handler exists, that handler alone deals with the crash and none of
        // the reporting below runs. With no previous handler, reporting goes on anyway.
        if (!handleException(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        try {
            MobclickAgent.reportError(MyApplication.getContext(), throwable);
            MobclickAgent.onKillProcess(context);
            // The UI work runs on a fresh thread that calls Looper.prepare so that a Toast and a
            // dialog can be created there.
            new Thread() {
                @Override
                public void run() {
                    if (KGLog.isDebug()) {
                        saveCrashLog(throwable);
                    }
                    Looper.prepare();
                    // A missing or finishing activity cannot host a dialog, so a toast is shown
                    // and teardown follows right away.
                    if (MyApplication.getMyApplication().getCurrentActivity() == null
                            || MyApplication.getMyApplication().getCurrentActivity().isFinishing()) {
                        ToolUtils.showToast(context, "抱歉,5sing出现崩溃,正在努力恢复");
                        MyApplication.getMyApplication().crash();
                        // restartApp runs only after the previous handler's call returns.
                        if (defaultHandler != null) {
                            defaultHandler.uncaughtException(thread, throwable);
                        }
                        restartApp();
                    } else {
                        LogoutDialog logout = new LogoutDialog(MyApplication.getMyApplication().getCurrentActivity());
                        // With cancel hidden, confirm is the only way out, so teardown and restart
                        // wait until the user taps it.
                        logout.hideCancel();
                        logout.setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                MyApplication.getMyApplication().crash();
                                if (defaultHandler != null) {
                                    defaultHandler.uncaughtException(thread, throwable);
                                }
                                restartApp();
                            }
                        });
                        logout.setTitle("抱歉,5sing出现崩溃,请确认退出后再重新进入");
                        logout.show();
                    }
                    // loop blocks this thread from here on, keeping it alive to process the toast
                    // or the dialog.
                    Looper.loop();
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 重新启动应用 */
    private void restartApp() {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity;
            // any failure is printed and ignored.
            Intent it = new Intent(context.getApplicationContext(), MainActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 自定义捕捉错误 */
    private boolean handleException(final Throwable throwable) {
        // A null throwable counts as handled, so uncaughtException skips the previous handler and
        // goes on to the reporting path.
        if (throwable == null) {
            KGLog.e("CrashHandler", "handleException --- ex==null");
            return true;
        }
        throwable.printStackTrace();
        if (throwable.getLocalizedMessage() == null) {
            return false;
        }
        if (listener != null) {
            listener.onError(throwable);
        }
        return true;
    }

    private void saveCrashLog(Throwable throwable) {
        if (throwable == null)
            return;
        FileWriter fw = null;
        PrintWriter pw=null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            throwable.printStackTrace();

            String time = formatter.format(System.currentTimeMillis());
            String fileName = "crash-" + time + ".log";
            String path = "";
            // Without mounted external storage, path keeps the "" literal it was given, and the
            // check below then returns before any file is written.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dir = FileUtil.ERROR_DIR_PATH;
                File file=new File(dir);
                if(!file.exists()){
                	file.mkdirs();
                }
                // ERROR_DIR_PATH is concatenated directly, so it must end with a path separator
                // for the file to land inside that directory; the name looks like crash-yyyy-MM-dd
                // HH-mm-ss.log.
                path = dir + fileName;
            }
            if (path == "") {
                return;
            }
            File crashFile = new File(path);
            if (!crashFile.exists()) {
                crashFile.createNewFile();
            }
            // Append mode, so a second crash within the same second adds to the same file under a
            // new header line.
            fw = new FileWriter(crashFile, true);
            pw = new PrintWriter(fw);
            pw.println("--------------------" + (new Date()).toLocaleString() + "---------------------");
            throwable.printStackTrace(pw);
            // The finally block closes both writers again, which covers the case where an
            // exception skipped these lines.
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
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
}
