/*
 * Checks a server for a newer app version, tells a listener the result, and can download the APK
 * with a progress notification and hand it to the installer. A lazily created singleton holds the
 * context, the request parameters and the last parsed UpdateInfo, so setParams must run before
 * checkUpdate or the request goes to an empty URL. CheckThread makes the HTTP check off the main
 * thread and posts its outcome to UpdateHandler. DownloadCallback turns downloader events into
 * handler messages that redraw the notification, call the progress callback and start
 * installation. Check and download failures are posted to a report endpoint on a background
 * thread.
 */
package com.studio.autoupdate;

import com.zaltatro.framework.http.NetWorkUtil;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.studio.autoupdate.core.DownloadEventAdapter;
import com.studio.autoupdate.core.DownloadTask;
import com.studio.autoupdate.core.Logger;
import com.studio.autoupdate.update.ApkInstaller;
import com.studio.autoupdate.update.UpdateCallback;
import com.studio.autoupdate.update.UpdateChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class AutoUpdater {

    /*更新状态:直接下载成功*/
    private static final int STATUS_DOWNLOAD_FINISH = 0x10001;
    /**
     * Message codes used as Handler what values; STATUS_DOWNLOAD_FINISH is also written into
     * downloadStatus when a download ends.
     */
    private static final int STATUS_DOWNLOAD_CANCEL = 0x10002;
    private static final int STATUS_DOWNLOAD_PROGRESS = 0x10003;
    private static final int STATUS_DOWNLOADED = 0x10004;

    private String logTag = "UpdateApp";
    private Context context;
    /**
     * These four stay empty until setParams fills them.
     */
    private String sessionKey = "";
    private String checkUrl = "";
    private String reportUrl = "";
    private String proId = "";
    private NotificationCompat.Builder notificationBuilder;
    private UpdateListener updateListener;
    /**
     * Shared by the CheckThread worker, which fills it, and the handler thread, which reads it;
     * each check overwrites every field.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    private static AutoUpdater instance;
    private ProgressCallback statusCallback;
    private UpdateChecker updater;
    /**
     * Set by startDownload, then read by the handler, the completion broadcast and the installer.
     */
    private String apkPath = "";
    // 4 表示正在下载
    private int downloadStatus = 1;
    /**
     * Handle returned by UpdateDownloader.init and given back to UpdateDownloader.release in
     * destroy.
     */
    private UpdateDownloader.DatabaseHelper downloadManager;
    private UpdateHandler handler = null;
    /**
     * The update dialog activity is started only while this is true.
     */
    private boolean showDialog = false;
    private NotificationManager notificationManager = null;
    private PendingIntent pendingIntent = null;
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    /**
     * Public and static; the constructor replaces this default with a folder under the app's
     * external cache directory.
     */
    public static String downloadDir = externalStorageDir + "/auto_update/";

    /**
     * Not synchronized: the first caller's context decides the instance, and after destroy clears
     * it the next call builds a fresh one.
     */
    public static AutoUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new AutoUpdater(context);
        }
        return instance;
    }

    private AutoUpdater(Context context) {
        // The application context is kept so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        // If getExternalCacheDir returns null, string concatenation gives a path starting with
        // "null".
        downloadDir = context.getExternalCacheDir() + "/.auto_update/";
        ensureDir(downloadDir);
        // A Handler built without a Looper argument binds to the calling thread's looper, so the
        // constructor must run on a thread that has one, normally the main thread.
        handler = new UpdateHandler();
    }

    /**
     * Initialises the downloader only once; the report URL is fixed rather than taken from a
     * parameter.
     */
    public void setParams(String proId, String sessionKey, final String checkUrl) {
        if (!UpdateDownloader.isInitialized()) {
            downloadManager = UpdateDownloader.init(context.getApplicationContext());
        }

        this.checkUrl = checkUrl;
        this.sessionKey = sessionKey;
        this.proId = proId;
        this.reportUrl = "https://applink.example/index.php?action=report";
    }

    /**
     * Sets up the separate UpdateChecker path used by startUpdator and the listener setters; it
     * does not touch the CheckThread flow.
     */
    public void initUpdator(int platform, int reportIssue) {
        if (!UpdateDownloader.isInitialized()) {
            downloadManager = UpdateDownloader.init(context.getApplicationContext());
        }
        updater = new UpdateChecker(context);
        updater.setPlatformAndReport(platform, reportIssue);
    }

    /**
     * showDialog is reset here, so this path only reports to the listener unless the flag is set
     * true again.
     */
    public void checkUpdate() {
        Logger.log(logTag, "---------check------------");
        showDialog = false;
        new CheckThread().start();
    }

    /**
     * Does nothing unless initUpdator has created the checker.
     */
    public void startUpdator() {
        Logger.log(logTag, "---------checkUpdator------------");
        if (updater != null) {
            updater.checkUpdate();
        }
    }

    private class CheckThread extends Thread {
        @Override
        public void run() {
            // Reset first, because requestUpdateInfo sets code only after a 2xx reply parses as
            // JSON; otherwise a success from an earlier check would hide this failure.
            updateInfo.code = 0;
            String response = requestUpdateInfo(checkUrl);
            // If the first request gave no code 200, the same request is retried with the host
            // name replaced by a fixed address.
            if (updateInfo.code != 200) {
                response = requestUpdateInfo(checkUrl.replace("applink.example", "203.0.113.10"));
            }
            final String result = response;
            // Posted to the handler so the listener and startActivity run on the handler's thread,
            // not on this worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCheckFinished(result);
                }
            });
        }

        /**
         * Returns the body on 2xx, the error body otherwise, or the exception message; on a parsed
         * 2xx reply it also fills updateInfo, where any missing JSON key leaves null or 0.
         */
        protected String requestUpdateInfo(String... params) {
            String result = null;
            String url = params[0];
            HttpURLConnection conn = null;
            try {
                // 获取网络类型并设置超时
                String netType = NetWorkUtil.getNetworkType(context);
                URL httpUrl = new URL(url);
                // On a carrier WAP connection the request goes through a fixed HTTP proxy.
                if (NetWorkUtil.isCmwap(context)) {
                    conn = (HttpURLConnection) httpUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
                } else {
                    conn = (HttpURLConnection) httpUrl.openConnection();
                }
                // Wi-Fi gets 10-second connect and read timeouts; every other network type gets 16
                // seconds.
                if ("wifi".equals(netType)) {
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                } else {
                    conn.setConnectTimeout(16 * 1000);
                    conn.setReadTimeout(16 * 1000);
                }

                // The session key and the installed version go in headers, so the server can
                // answer for this build.
                conn.addRequestProperty("X-SESSION-KEY", sessionKey);
                conn.addRequestProperty("versionName", getVersionName());
                conn.addRequestProperty("versionCode", String.valueOf(getVersionCode()));

                int responseCode = conn.getResponseCode();

                // Accepts 200 through 299; 300 and above are read as an error body.
                if (HttpURLConnection.HTTP_OK <= responseCode && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    result = readStream(conn);

                    // A body that is not JSON throws here; the catch turns the message into the
                    // result, and code stays 0, which leads to the retry and then to status 6.
                    JSONObject json = new JSONObject(result);

                    int code = 0;
                    String name = null;
                    String versionName = null;
                    String versionCode = null;
                    int forceUpdate = 0;
                    String desc = null;
                    String downLoadUrl = null;

                    if (json.has("code")) {
                        code = json.getInt("code");
                    }
                    if (json.has("name")) {
                        name = json.getString("name");
                    }
                    if (json.has("versionName")) {
                        versionName = json.getString("versionName");
                    }
                    if (json.has("versionCode")) {
                        versionCode = json.getString("versionCode");
                    }
                    if (json.has("forceUpdate")) {
                        forceUpdate = json.getInt("forceUpdate");
                    }
                    if (json.has("desc")) {
                        desc = json.getString("desc");
                    }
                    if (json.has("url")) {
                        downLoadUrl = json.getString("url");
                    }

                    updateInfo.code = code;
                    updateInfo.name = name;
                    updateInfo.versionName = versionName;
                    updateInfo.versionCode = versionCode;
                    updateInfo.forceUpdate = forceUpdate;
                    updateInfo.desc = desc;
                    updateInfo.url = downLoadUrl;

                } else {
                    result = readErrorStream(conn);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception text becomes the result so that it is logged and, on status 6,
                // reported.
                result = e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;

        }

        // 状态: 2 无新版本, 3 强制更新, 6 出错, 7 非强制更新
        protected void onCheckFinished(String result) {
            // Example: server versionCode "25" against installed 24 gives 3 when forceUpdate is 1
            // and 7 otherwise; installed 25 gives 2. An unparsable versionCode leaves 0, which
            // gives 2.
            int status = 6;
            if (updateInfo.code == 200) {
                int newVersionCode = 0;
                try {
                    newVersionCode = Integer.parseInt(updateInfo.versionCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (newVersionCode > getVersionCode()) {
                    if (updateInfo.forceUpdate == 1) {
                        status = 3;
                    } else {
                        status = 7;
                    }
                } else {
                    status = 2;
                }
            } else {
                status = 6;
            }

            if (updateListener != null) {
                // On error the listener gets null instead of stale or partial info.
                updateListener.onUpdateStatus(status, (status == 6 ? null : updateInfo));
            }
            // The dialog opens only for 3 or 7, and only when showDialog is set.
            if (!showDialog || status == 2
                    || status == 6) {

            } else {
                Intent intent = new Intent(context, UpdateDialogActivity.class);
                // UpdateInfo is Serializable, which lets it travel as an Intent extra under its
                // simple class name.
                intent.putExtra(UpdateInfo.class.getSimpleName(), updateInfo);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            Logger.log(logTag, result);
            Logger.log(logTag, "UpdateStatus.status:" + status);
            // Only failed checks are reported, with the raw response or exception text as content.
            if (status == 6) {
                sendReport(result);
            }
        }

    }

    /**
     * The builder is kept in a field so progress and failure messages can change its text and post
     * it again; on Oreo and later it carries the channel id that showNotification registers.
     */
    private void createNotification() {
        notificationManager = (android.app.NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "channel_autoupdate");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
        }
        notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);
        notificationBuilder.setTicker("新版" + updateInfo.name + "下载");
        notificationBuilder.setContentTitle(updateInfo.name);
        notificationBuilder.setContentText("正在下载新版" + updateInfo.name);
        notificationBuilder.setNumber(0);
        // showNotification adds FLAG_AUTO_CANCEL to each built notification regardless of this
        // setting.
        notificationBuilder.setAutoCancel(false);
        showNotification(notificationBuilder);
    }

    /**
     * Builds a fresh Notification from the shared builder and posts it under one fixed id, so each
     * progress post replaces the last one instead of stacking.
     */
    private void showNotification(NotificationCompat.Builder notificationBuilder) {
        final Notification mNotification = notificationBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        //Oreo版本通知改变，这里创建通知渠道添加到管理器中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered again on every post; passing an existing channel id to
            // createNotificationChannel adds no new channel.
            String channelId = mNotification.getChannelId();
            NotificationChannel mChannel = new NotificationChannel(channelId,
                    "应用新版本更新", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.canBypassDnd();
            mChannel.enableLights(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setLightColor(Color.GREEN);
            mChannel.canShowBadge();
            mChannel.enableVibration(false);
            mChannel.setBypassDnd(true);
            mChannel.shouldShowLights();
            // No sound, so the frequent progress posts stay silent.
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The same id is used by the handler's cancel calls.
        notificationManager.notify(1638801, mNotification);
    }

    /**
     * Lets other components learn the finished APK path from the "path_value" extra.
     */
    private void sendCompleteBroadcast() {
        Intent intent = new Intent("action.complete.download");
        intent.putExtra("path_value", apkPath);
        context.sendBroadcast(intent);
    }

    /**
     * Both helpers hand work to the handler thread, since download callbacks may arrive on other
     * threads.
     */
    private void sendStatus(int status) {
        handler.sendEmptyMessage(status);
    }

    private void postMessage(Message m) {
        handler.sendMessage(m);
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void setUpdatorListener(UpdateCallback listener) {
        if (updater != null) {
            updater.setStatusListener(listener);
        }
    }

    /**
     * Drops listeners so that no callback reaches a finished owner; the singleton itself stays
     * alive.
     */
    public void release() {
        updateListener = null;
        if (updater != null) {
            updater.clearStatusListener();
        }
    }

    /**
     * Returns 0 if the package lookup fails, and every server version above 0 then counts as
     * newer.
     */
    private int getVersionCode() {
        int version = 0;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getApplicationInfo().packageName, 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getVersionName() {
        // The default is kept only if the package lookup fails.
        String version = "1.0.0";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getApplicationInfo().packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void exit() {
        destroy(false);
    }

    /**
     * With cacnel false, nothing is released while downloadStatus is 4 (downloading); otherwise
     * the checker is dropped, the downloader released and the singleton cleared. DownloadCallback
     * moves the status away from 4 before calling exit, so release goes ahead once a download
     * ends.
     */
    public void destroy(boolean cacnel) {
        if (!cacnel && downloadStatus == 4) {
            Logger.log(logTag, "正在下载");
        } else {
            updater = null;
            UpdateDownloader.release(downloadManager);
            instance = null;
            Logger.log(logTag, "exit.....");
        }
    }

    public void startDownload(UpdateInfo info) {

        // The info argument must not be null; a second start is refused both by this object's own
        // flag and by the downloader's per-URL state.
        if (info == null) {
            throw new RuntimeException(UpdateInfo.class.getName() + "不能为空");
        }
        if (downloadStatus == 4) {
            Logger.log(logTag, "正在下载");
            return;
        }
        if (!TextUtils.isEmpty(info.url) && UpdateDownloader.isDownloading(info.url)) {
            Logger.log(logTag, "正在下载");
            return;
        }

        // Set before any work so that repeated calls return early.
        downloadStatus = 4;
        createNotification();
        // The file name is the hash of the URL bytes, so the same URL always maps to the same
        // path; an existing file there is deleted so the download starts from empty.
        String name = Md5.hash(info.url.getBytes());
        apkPath = downloadDir + name;
        if (!TextUtils.isEmpty(apkPath)) {
            try {
                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            } catch (Exception ee) {
            }
        }
        // From here DownloadCallback drives the notification, the callbacks and the install.
        UpdateDownloader.download(info.url, apkPath, new DownloadCallback());
        Logger.log(logTag, "startDownload[开始下载：" + info.toString() + "]");
    }

    /**
     * Forwards the argument to the checker; does nothing before initUpdator.
     */
    public void setDownloadStateListener(com.studio.autoupdate.update.UpdateInfo listener) {
        if (updater != null) {
            updater.downloadUpdate(listener);
        }
    }

    public void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    /**
     * Creates the directory only when it is missing; mode 0 never deletes anything.
     */
    private void ensureDir(String dirPath) {
        if (!isFileExists(dirPath)) {
            makeDir(dirPath, 0);
        }
    }

    private boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Mode 1 deletes and recreates an existing directory; File.delete fails on a non-empty
     * directory, so only an empty one is rebuilt.
     */
    private void makeDir(String dirPath, int createStatus) {
        try {
            File filePath = new File(dirPath);
            if (filePath.exists()) {
                if (createStatus == 1) {
                    //重建目录
                    filePath.delete();
                    filePath.mkdirs();
                }
            } else {
                filePath.mkdirs();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Joins lines with no separator, so line breaks in the body are dropped; the reader uses the
     * platform default charset.
     */
    public static String readStream(HttpURLConnection conn) throws IOException {
        InputStream is = conn.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String retStr = "";
        StringBuffer buffer = new StringBuffer();
        while (true) {
            retStr = in.readLine();
            if (retStr == null) {
                break;
            }
            buffer.append(retStr);
        }
        is.close();
        return buffer.toString();
    }

    /**
     * Same line-joining read as readStream, taken from the error stream of a non-2xx reply.
     */
    public static String readErrorStream(HttpURLConnection conn) throws IOException {
        InputStream is = conn.getErrorStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String retStr = "";
        StringBuffer buffer = new StringBuffer();
        while (true) {
            retStr = in.readLine();
            if (retStr == null) {
                break;
            }
            buffer.append(retStr);
        }
        is.close();
        return buffer.toString();
    }

    /**
     * Chooses its source by API level and permission: on API 28 or lower with READ_PHONE_STATE
     * granted it passes the TelephonyManager, otherwise the content resolver with the ANDROID_ID
     * key. A null from the first branch or any exception gives an empty string.
     */
    private String getDeviceId(Context c) {
        String deviceId = "";
        try {
            boolean isLow = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            if (isLow && ActivityCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                deviceId = com.zaltatro.android.qmethod.pandoraex.c.e.a((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
                if (deviceId == null) {
                    deviceId = "";
                }
            } else {
                deviceId = com.zaltatro.android.qmethod.pandoraex.c.e.a(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception localException) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Reads Build.MODEL through reflection and falls back to "unknow" if that fails.
     */
    private String getModel() {
        String model = "unknow";
        try {
            model = (String) Build.class.getField("MODEL").get(new Build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Fire and forget: the POST runs on its own thread and its outcome is only logged.
     */
    public void sendReport(final String content) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String result = null;
                try {
                    String params = "";
                    // 获取网络类型
                    String netType = NetWorkUtil.getNetworkType(context);
                    URL httpUrl = new URL(reportUrl);
                    if (NetWorkUtil.isCmwap(context)) {
                        conn = (HttpURLConnection) httpUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
                    } else {
                        conn = (HttpURLConnection) httpUrl.openConnection();
                    }
                    if ("wifi".equals(netType)) {
                        conn.setConnectTimeout(10 * 1000);
                        conn.setReadTimeout(10 * 1000);
                    } else {
                        conn.setConnectTimeout(16 * 1000);
                        conn.setReadTimeout(16 * 1000);
                    }
                    conn.addRequestProperty("X-SESSION-KEY", sessionKey);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    // Post 请求不能使用缓存
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.connect();

                    String proid = "proId=" + proId;
                    String imei = "imei=" + getDeviceId(context);
                    String model = "model=" + getModel();
                    // Only content is URL-encoded; String.valueOf turns a null content into the
                    // text "null".
                    String contentStr = "content=" + URLEncoder.encode(String.valueOf(content), "UTF-8");
                    String version = "version=" + getVersionName();
                    // Form body, for example
                    // proId=7&imei=abc&model=X1&content=timeout&version=1.0.0.
                    params = proid + "&" + imei + "&" + model + "&" + contentStr + "&" + version;
                    OutputStream out = conn.getOutputStream();
                    out.write(params.getBytes());
                    out.flush();
                    out.close();
                    int responseCode = conn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK <= responseCode && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        result = readStream(conn);
                    } else {
                        result = readErrorStream(conn);
                    }
                    Logger.log(logTag, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = e.getMessage();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Maps downloader events onto handler messages and downloadStatus values; the running totals
     * are kept only to compute the percentage.
     */
    private class DownloadCallback extends DownloadEventAdapter {
        private long sumLen = 0L;
        private long progress = 1L;

        @Override
        public void onStateChanged(DownloadTask downloadTask, int i) {
            super.onStateChanged(downloadTask, i);
            // State 5 sends the finish message, which leads to install; exit can then release,
            // because the status is no longer 4.
            if (i == 5) {
                downloadStatus = STATUS_DOWNLOAD_FINISH;
                sendStatus(STATUS_DOWNLOAD_FINISH);
                exit();
            } else if (i == 4) {
                // State 4 ends the download without any notification message.
                downloadStatus = 5;
                exit();
            } else {
                // Any other state counts as in progress. Example: 3,000,000 of 12,000,000 bytes
                // gives 300,000,000 / 12,000,000 = 25; a total of 0 or less gives 0. Multiplying
                // in long avoids int overflow on large files.
                downloadStatus = 4;
                sumLen = downloadTask.getDownloaded();
                progress = downloadTask.getTotal();
                int n = progress > 0 ? (int) ((sumLen * 100L) / progress) : 0;
                Message msg = Message.obtain();
                msg.arg1 = n;
                msg.what = STATUS_DOWNLOAD_PROGRESS;
                postMessage(msg);
            }
        }

        @Override
        public void onFailed(DownloadTask downloadTask, int i) {
            super.onFailed(downloadTask, i);
            // The cancel message makes the handler show the failure and send a report.
            downloadStatus = 6;
            sendStatus(STATUS_DOWNLOAD_CANCEL);
            exit();
        }
    }

    /**
     * Runs on the looper of the thread that built the singleton, so notifications and callbacks
     * are serialised there.
     */
    private class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_DOWNLOAD_FINISH:
                    // The notification is posted again and then cancelled just before the
                    // installer is launched with the saved path.
                    showNotification(notificationBuilder);
                    if (AutoUpdater.this.statusCallback != null) {
                        AutoUpdater.this.statusCallback.onComplete(apkPath);
                    }
                    sendCompleteBroadcast();
                    notificationManager.cancel(1638801);
                    ApkInstaller.install(context, apkPath);
                    break;
                case STATUS_DOWNLOAD_PROGRESS:
                    int progress = msg.arg1;
                    // Caps the value at 100 in case the downloaded count passes the reported
                    // total.
                    if (progress > 100) {
                        progress = 100;
                    }
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setContentText(String.format(Locale.getDefault(), "已下载%d%%", progress));
                    showNotification(notificationBuilder);

                    if (AutoUpdater.this.statusCallback != null) {
                        AutoUpdater.this.statusCallback.onProgress(progress);
                    }
                    break;
                case STATUS_DOWNLOAD_CANCEL:
                    // Cancelling and then posting under the same id replaces the progress bar with
                    // the failure text.
                    notificationManager.cancel(1638801);
                    notificationBuilder.setContentText("新版" + updateInfo.name + "下载失败");
                    showNotification(notificationBuilder);
                    sendReport("新版" + updateInfo.name + "下载失败");
                    if (AutoUpdater.this.statusCallback != null) {
                        AutoUpdater.this.statusCallback.onFailed();
                    }
                    break;
                // Reports completion and broadcasts the path without starting the installer.
                case STATUS_DOWNLOADED:
                    if (AutoUpdater.this.statusCallback != null) {
                        AutoUpdater.this.statusCallback.onComplete(apkPath);
                    }
                    sendCompleteBroadcast();
                    break;
            }
        }
    }

}
