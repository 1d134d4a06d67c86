package com.zaltatro.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.FileUtil;
import com.zaltatro.framework.component.debug.KGLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The players' crash handlers (bi.CrashHandler, which the android
 * PlaybackService installs, and common.player.CrashHandler, which the common one installs) catch
 * an uncaught exception, write the crash file in debug builds, hand it on to the earlier handler
 * and, for the bi one with no screen in front, restart MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private static File[] crashFiles(String prefix) {
        File dir = new File(FileUtil.ERROR_DIR_PATH);
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void aCrashIsWrittenPassedOnAndTheAppRestarts() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        boolean debug = KGLog.isDebug();
        boolean started = MyApplication.startedApp;
        final List<Throwable> earlier = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.add(e));
        KGLog.setDebug(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            MyApplication.getMyApplication().setCurrentActivity(null);

            // a throwable without a message goes straight to the earlier handler
            RuntimeException silent = new RuntimeException();
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), silent);
            assertEquals(1, earlier.size());
            assertSame(silent, earlier.get(0));

            RuntimeException crash = new RuntimeException("x");
            Thread worker = new Thread(() -> { });
            CrashHandler.getInstance().uncaughtException(worker, crash);
            Screens.until(() -> earlier.size() == 2);
            assertSame(crash, earlier.get(1));
            assertTrue(crashFiles("crash-").length > 0);
            Intent restart = null;
            for (int i = 0; i < 100 && restart == null; i++) {
                restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (restart == null) {
                    Thread.sleep(20);
                }
            }
            assertNotNull(restart);
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

            // the player process's handler writes crash-play-<time>.txt and passes it on
            com.zaltatro.common.player.CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            RuntimeException playerCrash = new RuntimeException("y");
            com.zaltatro.common.player.CrashHandler.getInstance().uncaughtException(worker, playerCrash);
            // (other threads' crashes of earlier tests may reach the handler too)
            Screens.until(() -> earlier.contains(playerCrash));
            assertTrue(earlier.contains(playerCrash));
            assertTrue(crashFiles("crash-play-").length > 0);
        } finally {
            // the handler marks the app as exiting (MyApplication.crash): later tests run in this JVM
            MyApplication.getMyApplication().isEixt = false;
            MyApplication.startedApp = started;
            KGLog.setDebug(debug);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
