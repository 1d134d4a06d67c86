/*
 * Runs one background thread that repeatedly picks the current user's pending upload record with
 * the smallest wait stamp and starts it. Wakes come from the binder's start call, onCreate,
 * onStartCommand and a content observer on the upload table. A connectivity broadcast also moves
 * rows back to 190 when the network returns. The thread keeps a map from row id to
 * UploadVideoInfo, refreshing or creating the entry for the row it finds and cancelling the rest.
 * On destroy the service stops the thread, cancels each tracked upload and writes unfinished
 * records back to 190.
 */
package com.dalvotix.client.videorecord.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.service.IUploadService;
import com.dalvotix.client.util.ToolUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class UploadVideoService extends Service {
    private ConnectivityReceiver connectivityReceiver;
    private UploadObserver observer;
    /**
     * Serialises wakeUploadThread so at most one UploadThread is created.
     */
    private Object lock = new Object();
    /**
     * Set by every wake and cleared by the thread before its query, so a wake that arrives while
     * the thread is busy makes it run another pass instead of waiting.
     */
    private boolean pendingWake;
    /**
     * Keyed by row _id; the thread's pass and pauseAllUploads both lock on the map itself.
     */
    private Map<Long, UploadVideoInfo> uploadInfos = new HashMap<Long, UploadVideoInfo>();

    @Override
    public IBinder onBind(Intent intent) {
        return new IUploadService.UploadServiceStub() {
            @Override
            public void start() throws RemoteException {
                wakeUploadThread();
            }
        };
    }

    // 生命周期方法开始
    @Override
    public void onCreate() {
        super.onCreate();
        observer = new UploadObserver();
        // Registered with descendants, so single-row notifications from the provider also wake the
        // thread.
        getContentResolver().registerContentObserver(UploadVideoUris.SINGLE_UPLOADS_URI, true, observer);
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvotix.client.connectivity");
        registerReceiver(connectivityReceiver, intentFilter);
        wakeUploadThread();
        KGLog.e("UploadService","UploadService onCreate");
        AppContext.getInstance().getPlayController();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        wakeUploadThread();
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        // The observer is removed first, so the status writes made by pauseAllUploads below do not
        // wake this service again.
        getContentResolver().unregisterContentObserver(observer);
        unregisterReceiver(connectivityReceiver);
        try {
            if (uploadThread != null) {
                uploadThread.interrupt();
            }
        } catch (Exception e) {

        }
        pauseAllUploads();
        UploadVideoUtils.cleanUp(this);
        super.onDestroy();
        KGLog.e("UploadService","UploadService onDestroy");
    }

    // 生命周期方法结束


    UploadThread uploadThread;

    private void wakeUploadThread() {
        synchronized (lock) {
            pendingWake = true;
            // The thread is created on the first wake and then reused; later wakes notify it while
            // holding its own monitor, as wait and notify require.
            if (uploadThread == null) {
                uploadThread = new UploadThread();
                uploadThread.start();
            } else {
                synchronized (uploadThread) {
                    uploadThread.notify();
                }
            }
        }
    }

    private class UploadThread extends Thread {

        public UploadThread() {
            super("Upload Service");
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Deletes soft-deleted and status-200 rows once per thread start, before any upload is
            // picked.
            clearFinishedRecords();
            for (; ; ) {
                if (uploadThread.isInterrupted()) {
                    break;
                }
                if (uploadThread != this) {
                    throw new IllegalStateException("multiple UpdateThreads in DownloadService");
                }
                synchronized (uploadThread) {
                    // Waits only when no wake is pending; an interrupt during the wait, as
                    // onDestroy sends, ends the thread.
                    if (!pendingWake) {
                        try {
                            uploadThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                pendingWake = false;
                long now = System.currentTimeMillis();
                // The string is appended after ORDER BY as waitstamp asc limit 1, so each pass
                // sees at most the one row with the smallest wait stamp.
                String sortOrder = String.format("%s asc limit %d", "waitstamp", 1);
                String userId = String.valueOf(UserApi.getUserId());
                String[] selectionArgs = {
                        userId,
                        String.valueOf(200),
                        "0"
                };
                Cursor c = getContentResolver().query(UploadVideoUris.SINGLE_UPLOADS_URI
                        , null, "userid=? AND status<? AND column_deleted=?", selectionArgs, sortOrder);

                synchronized (uploadInfos) {
                    if (isInterrupted()) {
                        if (c != null) c.close();
                        break;
                    }
                    // Starts as every tracked id; the id read from the cursor is taken out and the
                    // rest are cancelled. Because the query returns at most one row, every other
                    // tracked record is dropped on each pass.
                    HashSet<Long> uploadSet = new HashSet<Long>(uploadInfos.keySet());
                    try {
                        if (c != null) {
                            int idColumn = c.getColumnIndexOrThrow("_id");
                            while (c.moveToNext()) {
                                long id = c.getLong(idColumn);
                                uploadSet.remove(id);
                                UploadVideoInfo info = uploadInfos.get(id);
                                if (info != null) {
                                    // fillFromCursor overwrites the status from the row but keeps
                                    // the uploading flag and thread, so a record already running
                                    // at 192 is not restarted.
                                    UploadVideoInfo.fillFromCursor(c, info);
                                    info.startUpload(UploadVideoService.this, now);
                                } else {
                                    info = UploadVideoInfo.fromCursor(c);
                                    uploadInfos.put(id, info);
                                    info.startUpload(UploadVideoService.this, now);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) c.close();
                    }
                    removeStale(uploadSet);
                }
            }
        }

        private void removeStale(HashSet<Long> uploadSet) {
            for (Long id : uploadSet) {
                removeUploadInfo(id);
            }
        }
    }

    private void clearFinishedRecords() {
        String whereClause = "column_deleted=? OR status=?";
        String[] selectionArgs = {"1"
                , String.valueOf(200)};
        getContentResolver().delete(UploadVideoUris.SINGLE_UPLOADS_URI, whereClause, selectionArgs);
    }

    /**
     * Called only from removeStale, while the pass holds the map's lock; cancelUpload interrupts
     * the removed record's thread.
     */
    private void removeUploadInfo(Long id) {
        UploadVideoInfo info = uploadInfos.remove(id);
        info.cancelUpload();
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (TextUtils.isEmpty(intent.getAction())) return;
            if (intent.getAction().equals("com.dalvotix.client.connectivity")) {
                // Nothing is done when the broadcast arrives while the network is still
                // unavailable.
                if (ToolUtils.checkNetwork(context)) {
                    ContentValues values = new ContentValues();
                    // 网络变化由不可用变为可用，将状态设为初始化，自动开始任务
                    values.put("status", 190);
                    // Going through the table URI updates every row at 198 at once, and the
                    // provider's notification wakes the thread.
                    context.getContentResolver().update(UploadVideoUris.SINGLE_UPLOADS_URI, values,
                            "status=?", new String[]{String.valueOf(198)});
                }
            }
        }
    }

    private class UploadObserver extends ContentObserver {

        public UploadObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            wakeUploadThread();
        }
    }

    /**
     * Cancels every tracked upload and, for any status other than 200, writes 190 back with
     * isUploadState=true. The provider therefore raises its state flag, and the records start over
     * from 190 on the next pass.
     */
    public void pauseAllUploads() {
        synchronized (uploadInfos) {
            for (UploadVideoInfo info : uploadInfos.values()) {
                info.cancelUpload();
                if (info.status.statusCode != 200) {
                    info.status.statusCode = 190;
                    info.setUploadState(this, true);
                }
            }
        }
    }
}
