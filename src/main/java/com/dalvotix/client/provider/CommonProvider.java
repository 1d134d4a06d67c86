/*
 * Acts as a cross-process entry point for the app. insert and call map a URI path or a method name
 * to work posted on the main thread: the mobile-data warning dialog and playback state broadcasts.
 * Download completion is handed straight to NetworkAlertManager. update with code 4 blocks the
 * calling thread while a dialog runs on the main thread. update and the inner NetworkAlertRunnable
 * share lock, allowContinue and waitingThread for that hand-off. query and getType return null and
 * delete returns 0. onCreate must run before any other call, because it builds uriMatcher and
 * mainHandler.
 */
package com.dalvotix.client.provider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.upload.provider.NetworkAlert;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.push.PushRegistrar;

public class CommonProvider extends ContentProvider {

    /**
     * Codes come from initUriMatcher: 1 shows the dialog, 2 sends a playback notice, 3 reports a
     * finished download and 4 asks for the blocking upload alert. A path that does not match gives
     * -1, which every branch ignores.
     */
    private UriMatcher uriMatcher;
    private Handler mainHandler;
    /**
     * Set by the dialog's continue or cancel callbacks on the main thread, and read by update once
     * its wait ends.
     */
    private boolean allowContinue;
    /**
     * Monitor for the wait/notify hand-off between update and notifyWaitingThread. It also guards
     * waitingThread.
     */
    private Object lock = new Object();
    /**
     * Non-null only while an update call is parked in lock.wait(). It is cleared on notify so that
     * a second dismissal wakes no one.
     */
    private Thread waitingThread;

    @Override
    public boolean onCreate() {
        // Binder calls arrive on worker threads, so dialogs and player callbacks are posted
        // through this main-looper handler.
        mainHandler = new Handler(Looper.getMainLooper());
        initUriMatcher();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final int matchCode = uriMatcher.match(uri);
        // Code 3 runs before the app-instance checks, so a finished download is handled even when
        // the app is missing or exiting. The ContentValues are copied into a Bundle with the same
        // keys that call("onComplete") passes along unchanged.
        if (matchCode == 3) {
            Bundle bundle = new Bundle();
            bundle.putLong("extra_download_id", values.getAsLong("extra_download_id"));
            bundle.putString("extra_download_url", values.getAsString("extra_download_url"));
            bundle.putString("extra_download_path", values.getAsString("extra_download_path"));
            bundle.putString("extra_download_info", values.getAsString("extra_download_info"));
            NetworkAlertManager.getInstance().handleDownloadComplete(bundle, getContext());
            return null;
        }
        // Every other insert is dropped when there is no app instance or the exit flag is set.
        // insert returns null on every path.
        if (MyApplication.getInstance()==null) return null;
        if (MyApplication.getInstance().isEixt) return null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Codes 3, 4 and -1 reach this runnable as no-ops.
                if (matchCode == 1) {
                    NetworkAlertManager.getInstance().showNetworkAlert(MyApplication.getInstance().getCurrentActivity());
                } else if (matchCode == 2) {
                    // When playback ends, push registration is restarted; the action is still
                    // forwarded to PlaybackNotifier below.
                    if (values.getAsString("action").equals("com.dalvotix.android.music.playback.end")) {
                        PushRegistrar.restartPush(MyApplication.getContext());
                    }
                    if (values.getAsString("action").equals("com.dalvotix.android.music.playback.prepared")) {
                        Song currentSong = PlayerFacade.getCurrentSong();
                        // When a song that is not FM is prepared, the stored current FM is
                        // cleared. A null song leaves it as it is.
                        if (currentSong != null && !currentSong.isFM()) {
                            MyApplication.getInstance().setCurrentPlayFM(null);
                        }
                    }
                    // The close action exits the app and returns early, so it is never forwarded
                    // to PlaybackNotifier.
                    if (values.getAsString("action").equals("com.dalvotix.client.click_action_close")) {
                        MyApplication.getInstance().AppExit(true);
                        return;
                    }
                    KGLog.e("cp","Provider回调："+values.getAsString("action"));
                    PlaybackNotifier.getInstance().notifyChanged(values.getAsString("action"));
                }
            }
        });
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // update returns 1 to let the caller go ahead and 0 in every other case, including unknown
        // paths and an exiting app.
        if (MyApplication.getInstance()==null) return 0;
        if (MyApplication.getInstance().isEixt) return 0;
        int matchCode = uriMatcher.match(uri);
        if (matchCode == 4) {

            // lock.wait() releases this monitor, which is what lets notifyWaitingThread on the
            // main thread take it later.
            synchronized (lock) {
                try {
                    final String networkType = NetWorkUtil.getNetworkType(getContext());
                    // On wifi, or once the "network_upload_alert" flag is set, the caller is
                    // allowed at once and no dialog is shown.
                    if (networkType.equals("wifi") || AppPreference.getInstance().getFlag("network_upload_alert"))
                        return 1;
                    // With no activity to host the dialog, or one that is finishing, the answer is
                    // 0 and nothing waits.
                    Activity activity = UploadUtils.NetworkAlertCheck();
                    if (activity == null) return 0;
                    //activity正在结束时不弹框
                    if (activity.isFinishing()) return 0;
                    //进入线程等待之前置为未继续状态
                    allowContinue = false;

                    //在主线程弹框，当前线程等待弹框关闭后再返回结果
                    mainHandler.post(new NetworkAlertRunnable(activity));
                    // The dialog is posted before this assignment, but the main thread cannot run
                    // notifyWaitingThread until wait releases the lock. By then waitingThread is
                    // already set, so the wake-up is not lost.
                    waitingThread = Thread.currentThread();
                    lock.wait();
                    // The answer is whichever of onContinue or onCancel ran last before dismissal.
                    // For example, continue then dismiss gives 1, and a dismissal with no button
                    // pressed keeps the false set above and gives 0.
                    return allowContinue ? 1 : 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public Bundle call(final String method, final String arg, Bundle extras) {
        if ("onComplete".equals(method)) {
            // Handled before the app checks, with the caller's extras passed through as they are.
            NetworkAlertManager.getInstance().handleDownloadComplete(extras, getContext());
            return null;
        }
        if (MyApplication.getInstance()==null) return null;
        if (MyApplication.getInstance().isEixt) return null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (method.equals("showNetworkWarnDialog")) {
                    NetworkAlertManager.getInstance().showNetworkAlert(MyApplication.getInstance().getCurrentActivity());
                } else if (method.equals("notifyChanged")) {
                    PlaybackNotifier.getInstance().notifyChanged(arg);
                }
            }
        });
        // The base ContentProvider.call returns null, so callers get no result Bundle on this
        // path.
        return super.call(method, arg, extras);
    }

    private void initUriMatcher() {
        // -1 equals UriMatcher.NO_MATCH, the code returned for paths that are not registered.
        uriMatcher = new UriMatcher(-1);
        // Callers must build their URIs with this same authority, or no path matches.
        uriMatcher.addURI("com.dalvotix.client.provider.commonprovider", "showNetworkWarnDialog", 1);
        uriMatcher.addURI("com.dalvotix.client.provider.commonprovider", "notifyChanged", 2);
        uriMatcher.addURI("com.dalvotix.client.provider.commonprovider", "onComplete", 3);
        uriMatcher.addURI("com.dalvotix.client.provider.commonprovider", "showNetworkWarnDialog1", 4);
    }



    /**
     * Non-static inner class, so its callbacks reach the provider's allowContinue, lock and
     * waitingThread.
     */
    class NetworkAlertRunnable implements Runnable {

       Activity activity;

        public NetworkAlertRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // onContinue and onCancel only record the choice. Only onDismiss wakes the thread
            // blocked in update.
            NetworkAlertManager.getInstance().showNetworkAlertWithCallback(activity, new NetworkAlert.NetworkAlertImpl() {

                @Override
                public void onContinue() {
                    allowContinue = true;
                }

                @Override
                public void onCancel() {
                    allowContinue = false;
                }

                @Override
                public void onDismiss() {
                   notifyWaitingThread();
                }
            });
        }

        /**
         * Takes lock first, so the waiting thread has entered wait() before it is notified. The
         * reference is then cleared, so a later dismissal notifies nobody.
         */
        protected void notifyWaitingThread() {
            synchronized (lock) {
                if (waitingThread != null) {
                    lock.notify();
                    waitingThread = null;
                }
            }
        }

    }
}
