/*
 * Reports analytics events off the main thread as a started IntentService. The intent's action
 * selects the work. "onevent" carries one serializable report object, which is sent by its runtime
 * type to a single matching UmsHelper method. "crypt" carries a string map, which is passed to
 * CryptManager to request a session key; sendReport is the entry point that builds this kind of
 * intent. On Android 8.0 and later the service runs in the foreground, so onStartCommand posts a
 * notification and onDestroy removes it.
 */
package com.dalvotix.client.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;
import com.dalvotix.client.ums.request.CryptManager;
import com.dalvotix.client.ums.report.BlankReport;
import com.dalvotix.client.ums.report.BoolFlagReport;
import com.dalvotix.client.ums.report.BoolSearchReport;
import com.dalvotix.client.ums.report.CodedSearchReport;
import com.dalvotix.client.ums.report.DownloadEvent;
import com.dalvotix.client.ums.report.DurationRatioReport;
import com.dalvotix.client.ums.report.DurationReport;
import com.dalvotix.client.ums.report.ExtPairReport;
import com.dalvotix.client.ums.report.ExtSearchReport;
import com.dalvotix.client.ums.report.FlagCodeReport;
import com.dalvotix.client.ums.report.FlagOnlyReport;
import com.dalvotix.client.ums.report.FlagSearchReport;
import com.dalvotix.client.ums.report.FlagTimedReport;
import com.dalvotix.client.ums.report.FollowEvent;
import com.dalvotix.client.ums.report.IntCodeReport;
import com.dalvotix.client.ums.report.IntSearchReport;
import com.dalvotix.client.ums.report.IntSerialReport;
import com.dalvotix.client.ums.report.LikeEvent;
import com.dalvotix.client.ums.report.PairFlagReport;
import com.dalvotix.client.ums.report.PairReport;
import com.dalvotix.client.ums.report.RatioReport;
import com.dalvotix.client.ums.report.RatioSearchReport;
import com.dalvotix.client.ums.report.RepostEvent;
import com.dalvotix.client.ums.report.SearchReport;
import com.dalvotix.client.ums.report.SongListCodeResult;
import com.dalvotix.client.ums.report.SongListFlagResult;
import com.dalvotix.client.ums.report.SongListResult;
import com.dalvotix.client.ums.report.SongSearchReport;
import com.dalvotix.client.ums.report.TimedReport;
import com.dalvotix.client.ums.dispatch.UmsHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * IntentService handles one intent at a time on its single worker thread and stops the service
 * once the queue is empty, which in turn triggers onDestroy.
 */
public class DataReportService extends IntentService {

    /**
     * Builds a "crypt" intent with the map as a serializable extra, which onHandleIntent reads
     * back under the same key. The whole start sits in a try block, so a refused start is only
     * printed and the caller gets no sign that it failed.
     */
    public static void sendReport(Context context, HashMap<String, String> map) {
        try {
            Intent intent = new Intent(context, DataReportService.class);
            intent.setAction("crypt");
            intent.putExtra("map", map);
            // From API 26 an app in the background generally cannot call startService, so
            // startForegroundService is used here. That obliges the service to call
            // startForeground soon after starting, which onStartCommand does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0需要设置前台服务
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is built by the download notification helper with the "download"
            // argument. Every start uses the same id, so repeated starts update one notification
            // instead of stacking new ones.
            startForeground(667670, DownloadNotificationOperation.getNotificationBuilder(this, manager, "download").build());
        }
        // Delegating to IntentService is what queues the intent for the worker thread; without
        // this call onHandleIntent would never run.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The name passed to super labels the worker thread that runs onHandleIntent.
     */
    public DataReportService() {
        super("DataReportService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        //上报数据
        String action = intent.getAction();
        // The action must match one of the two strings exactly; any other action is ignored.
        if (action.equals("onevent")) {
            Serializable serializer = intent.getSerializableExtra("onEvent_Extras");
            // A missing extra is skipped silently, and so is an object whose type matches none of
            // the branches below.
            if (null != serializer) {
                // Branches are tested in order and only the first match runs. If one report class
                // ever extends another, the subclass branch must stay above the superclass branch,
                // or its events go to the wrong reporter. Every branch passes the application
                // context rather than the service, because the service is destroyed once the queue
                // drains.
                if (serializer instanceof BoolFlagReport) {
                    UmsHelper.getInstance().reportSearch(this.getApplicationContext(), (BoolFlagReport) serializer);
                } else if (serializer instanceof SearchReport) {
                    UmsHelper.getInstance().reportPlayEnd(this.getApplicationContext(), (SearchReport) serializer);
                } else if (serializer instanceof TimedReport) {
                    UmsHelper.getInstance().reportPlayStart(this.getApplicationContext(), (TimedReport) serializer);
                } else if (serializer instanceof RepostEvent) {
                    UmsHelper.getInstance().reportRepost(this.getApplicationContext(), (RepostEvent) serializer);
                } else if (serializer instanceof LikeEvent) {
                    UmsHelper.getInstance().reportLike(this.getApplicationContext(), (LikeEvent) serializer);
                } else if (serializer instanceof IntSerialReport) {
                    UmsHelper.getInstance().reportDjSongList(this.getApplicationContext(), (IntSerialReport) serializer);
                } else if (serializer instanceof FlagOnlyReport) {
                    UmsHelper.getInstance().reportShare(this.getApplicationContext(), (FlagOnlyReport) serializer);
                } else if (serializer instanceof SongSearchReport) {
                    UmsHelper.getInstance().reportComment(this.getApplicationContext(), (SongSearchReport) serializer);
                } else if (serializer instanceof PairReport) {
                    UmsHelper.getInstance().reportFavorite(this.getApplicationContext(), (PairReport) serializer);
                } else if (serializer instanceof FollowEvent) {
                    UmsHelper.getInstance().reportFollow(this.getApplicationContext(), (FollowEvent) serializer);
                } else if (serializer instanceof DownloadEvent) {
                    UmsHelper.getInstance().reportDownload(this.getApplicationContext(), (DownloadEvent) serializer);
                } else if (serializer instanceof BoolSearchReport) {
                    UmsHelper.getInstance().reportMvComment(this.getApplicationContext(), (BoolSearchReport) serializer);
                } else if (serializer instanceof ExtSearchReport) {
                    UmsHelper.getInstance().reportMvShare(this.getApplicationContext(), (ExtSearchReport) serializer);
                } else if (serializer instanceof ExtPairReport) {
                    UmsHelper.getInstance().reportMvPlay(this.getApplicationContext(), (ExtPairReport) serializer);
                } else if (serializer instanceof DurationRatioReport) {
                    UmsHelper.getInstance().reportMvDownload(this.getApplicationContext(), (DurationRatioReport) serializer);
                } else if (serializer instanceof FlagSearchReport) {
                    UmsHelper.getInstance().reportMvFavorite(this.getApplicationContext(), (FlagSearchReport) serializer);
                } else if (serializer instanceof DurationReport) {
                    UmsHelper.getInstance().reportMvCollect(this.getApplicationContext(), (DurationReport) serializer);
                } else if (serializer instanceof IntSearchReport) {
                    UmsHelper.getInstance().reportMvDetail(this.getApplicationContext(), (IntSearchReport) serializer);
                } else if (serializer instanceof CodedSearchReport) {
                    UmsHelper.getInstance().reportSongPlay(this.getApplicationContext(), (CodedSearchReport) serializer);
                } else if (serializer instanceof PairFlagReport) {
                    UmsHelper.getInstance().reportSongDownload(this.getApplicationContext(), (PairFlagReport) serializer);
                } else if (serializer instanceof RatioReport) {
                    UmsHelper.getInstance().reportSongComment(this.getApplicationContext(), (RatioReport) serializer);
                } else if (serializer instanceof IntCodeReport) {
                    UmsHelper.getInstance().reportSongSearch(this.getApplicationContext(), (IntCodeReport) serializer);
                } else if (serializer instanceof BlankReport) {
                    UmsHelper.getInstance().reportSongShare(this.getApplicationContext(), (BlankReport) serializer);
                } else if (serializer instanceof FlagTimedReport) {
                    UmsHelper.getInstance().reportSongCollect(this.getApplicationContext(), (FlagTimedReport) serializer);
                } else if (serializer instanceof FlagCodeReport) {
                    UmsHelper.getInstance().reportSongLike(this.getApplicationContext(), (FlagCodeReport) serializer);
                } else if (serializer instanceof RatioSearchReport) {
                    UmsHelper.getInstance().reportSongFavorite(this.getApplicationContext(), (RatioSearchReport) serializer);
                } else if (serializer instanceof SongListResult) {
                    UmsHelper.getInstance().reportSongListAdd(this.getApplicationContext(), (SongListResult) serializer);
                } else if (serializer instanceof SongListFlagResult) {
                    UmsHelper.getInstance().reportSongListPlay(this.getApplicationContext(), (SongListFlagResult) serializer);
                } else if (serializer instanceof SongListCodeResult) {
                    UmsHelper.getInstance().reportSongListShare(this.getApplicationContext(), (SongListCodeResult) serializer);
                }
            }
        } else if (action.equals("crypt")) {
            // The cast is unchecked and relies on sendReport having stored a HashMap<String,
            // String> under "map".
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("map");
            // This runs on the worker thread, so whatever work requestSessionKey does stays off
            // the main thread.
            CryptManager.getInstance().requestSessionKey(map);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the startForeground call in onStartCommand; passing true also removes the
        // notification it posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //停止前台服务
            stopForeground(true);
        }
        // Debug log marking that the queue has drained and the service has stopped.
        KGLog.d("onDestroy", "DataReportService onDestroy");
    }

}
