/*
 * Checks a server for a newer app version, downloads the APK under a progress notification, and
 * reports to the server when the installed version matches the one downloaded. checkUpdate needs
 * setPlatformAndReport to have set platform first. It starts a CheckThread that fills updateInfo
 * from the JSON reply and maps it to a status for statusListener on the handler's thread.
 * downloadUpdate passes the URL to UpdateDownloader with a ProgressCallback, whose events reach
 * UiHandler as message codes that update the notification and install the file. status, updateInfo
 * and apkPath are shared by worker threads and the handler's thread without locking.
 */
package com.studio.autoupdate.update;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.DownloadUiCallback;
import com.studio.autoupdate.Md5;
import com.zaltatro.framework.http.NetWorkUtil;
import com.studio.autoupdate.UpdateDialogActivity;
import com.studio.autoupdate.UpdateDownloader;
import com.studio.autoupdate.core.DownloadEventAdapter;
import com.studio.autoupdate.core.DownloadTask;
import com.studio.autoupdate.core.Logger;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONObject;

/**
 * 此类已经弃用
 */
@Deprecated
public class UpdateChecker {
    private Context context;
    private UiHandler handler = null;
    private String prefName = "UpdateApp";
    private String checkUrl = "http://api.example/sing7/lark/json/v2/cdn/lark/app_version_check";
    private String reportUrl = "http://api.example/sing7/lark/json/v2/lark/app_version_check_install";
    /**
     * Empty until downloadUpdate sets it; UiHandler installs from this path when the download
     * finishes.
     */
    private String apkPath = "";
    /**
     * Replaced by CheckThread on its worker thread when the reply carries data. It is read on the
     * handler's thread by onResult and UiHandler, and by ProgressCallback on download threads.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    private UpdateCallback statusListener;
    private DownloadUiCallback uiCallback;
    private boolean autoShowDialog = false;
    /**
     * Set to 0 by checkUpdate and 4 by downloadUpdate, to 1 after a finished download, to 6 on
     * failure or an unconfigured platform, and to 6, 2, 3 or 7 by CheckThread.onResult.
     */
    private int status = 1;
    /**
     * -100 means not configured: checkPlatformConfigured throws while platform still holds it.
     */
    private int platform = -100;
    private int channel = -100;

    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder;
    private PendingIntent pendingIntent = null;

    /**
     * Only the application context is kept. The no-argument Handler binds to the Looper of the
     * thread running this constructor, so that thread needs a Looper, and all handler work runs
     * there.
     */
    public UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new UiHandler();
    }

    /**
     * Stores the values sent as plat and channel in each request and starts a ReportThread at
     * once. It also unlocks checkUpdate, which throws while platform is still -100.
     */
    public void setPlatformAndReport(int plat, int chl) {
        this.platform = plat;
        this.channel = chl;
        new ReportThread().start();
    }

    /**
     * status becomes 6 before the throw, so the failed check is recorded even though the exception
     * aborts checkUpdate.
     */
    private void checkPlatformConfigured() {
        if (platform == -100) {
            status = 6;
            throw new IllegalArgumentException("请先配置plat");
        }
    }

    /**
     * status is set to 0 before the platform check, which may set it to 6 and throw. The request
     * itself runs on a new CheckThread, and its outcome arrives later through statusListener.
     */
    public void checkUpdate() {
        Logger.log(prefName, "---------check------------");
        this.status = 0;
        checkPlatformConfigured();
        this.autoShowDialog = false;
        new CheckThread().start();
    }

    public void setStatusListener(UpdateCallback listener) {
        this.statusListener = listener;
    }

    /**
     * 清空listener
     */
    public void clearStatusListener() {
        statusListener = null;
    }

    /**
     * 开始下载
     *
     * @param info 更新内容
     */
    public void downloadUpdate(UpdateInfo info) {
        if (info == null) {
            throw new RuntimeException(UpdateInfo.class.getName() + "不能为空");
        }

        // A call while status is 4 is ignored. status leaves 4 when ProgressCallback sees code 5
        // or a failure, or when checkUpdate sets it to 0.
        if (status == 4) {
            Logger.log(prefName, "正在下载");
            return;
        }

        status = 4;
        showDownloadNotification(info);
        // The file is named by the Md5 hash of the URL inside AutoUpdater.downloadDir, so a given
        // URL maps to a fixed path and a repeated download targets the same file.
        apkPath = AutoUpdater.downloadDir + Md5.hash(info.getUrl().getBytes());
        UpdateDownloader.download(info.getUrl(), apkPath, new ProgressCallback());
        Logger.log(prefName, "startDownload[" + "开始下载：" + info.toString() + "]");
    }

    /**
     * The manager and builder are kept in fields because UiHandler reposts and finally cancels the
     * same notification id, so UiHandler's download cases need this method to have run first.
     */
    private void showDownloadNotification(UpdateInfo info) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
        notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);
        notificationBuilder.setTicker("新版" + info.getTitle() + "下载");
        notificationBuilder.setContentTitle(info.getTitle());
        notificationBuilder.setContentText("正在下载新版" + info.getTitle());
        notificationBuilder.setNumber(0);
        notificationBuilder.setAutoCancel(true);
        notificationManager.notify(1638802, notificationBuilder.build());
    }

    // ------------------------------------------------------------------------
    // Handler
    // ------------------------------------------------------------------------

    private class UiHandler extends Handler {
        /**
         * Runs on the handler's Looper thread. what carries the code sent by postStatus or
         * postMessage from ProgressCallback, and arg1 carries the percent for progress.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 65537:
                    // Posting once more and then cancelling removes the download notification once
                    // the file is complete.
                    notificationManager.notify(1638802, notificationBuilder.build());
                    notificationManager.cancel(1638802);
                    // Only the presence of a hash in updateInfo is checked here; an empty or
                    // missing one stops installation with a toast.
                    if (updateInfo == null || TextUtils.isEmpty(updateInfo.getHash())) {
                        Toast.makeText(context, "安装文件不合法", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (uiCallback != null) {
                        // 如果外部返回了true，apk安装交由外部;如果返回false，内部安装
                        if (!uiCallback.onDownloaded(apkPath)) {
                            ApkInstaller.install(context, apkPath);
                        }
                    } else {
                        ApkInstaller.install(context, apkPath);
                    }
                    break;
                case 65538:
                    // On failure the notification stays but its text changes, and uiCallback, if
                    // set, is told through onError.
                    notificationBuilder.setContentText("新版" + updateInfo.getTitle() + "下载失败");
                    notificationManager.notify(1638802, notificationBuilder.build());
                    if (uiCallback != null) {
                        uiCallback.onError();
                    }
                    break;
                case 65539:
                    int progress = msg.arg1;
                    // Values above 100 are clamped, so 130 becomes 100; lower values pass through
                    // unchanged.
                    progress = progress > 100 ? 100 : progress;
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setContentInfo(progress + "%");
                    notificationManager.notify(1638802, notificationBuilder.build());
                    if (uiCallback != null) {
                        uiCallback.onProgress(progress);
                    }
                    break;
                case 65540:
                    // Opens the installer with a plain file URI built from apkPath, without the
                    // FileProvider path that ApkInstaller takes on newer versions.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Sends the code as what with no payload, moving the work from the calling thread onto the
     * handler's thread.
     */
    private void postStatus(int status) {
        handler.sendEmptyMessage(status);
    }

    private void postMessage(Message message) {
        handler.sendMessage(message);
    }

    // ------------------------------------------------------------------------
    // Listener
    // ------------------------------------------------------------------------

    private class ProgressCallback extends DownloadEventAdapter {

        /**
         * Hold the last counts read from the task; total is overwritten before each division.
         */
        private long total = 1;
        private long downloaded = 0;

        @Override
        public void onStateChanged(DownloadTask task, int code) {
            super.onStateChanged(task, code);
            // A finished download resets status to 1 and saves updateInfo's version and gray flag
            // before the handler installs the file. ReportThread later compares that version with
            // the installed one.
            if (code == 5) {
                status = 1;
                saveVersion(updateInfo.getVersion(), updateInfo.getGray());
                postStatus(65537);
            } else if (code == 4) {
            } else {
                // Codes other than 5 and 4 are treated as progress; code 4 posts nothing.
                downloaded = task.getDownloaded();
                total = task.getTotal();

                // Multiplying before dividing keeps integer precision: 3,500,000 of 7,000,000
                // bytes gives 350,000,000 / 7,000,000 = 50. A total of 0 or less yields 0 instead
                // of dividing by zero.
                int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                Message message = new Message();
                message.arg1 = percent;
                message.what = 65539;
                postMessage(message);
            }
        }

        @Override
        public void onFailed(DownloadTask task, int failType) {
            super.onFailed(task, failType);

            // status 6 lets a new downloadUpdate start, and the handler then shows the failure.
            status = 6;
            postStatus(65538);
        }
    }

    private class ReportThread extends RequestThread {
        @Override
        public void run() {
            super.run();

            // saveVersion writes this value after a finished download, and it defaults to -100.
            // The report therefore goes out only when the running app's versionCode equals the
            // version that was downloaded.
            int version = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("version", -100);
            if (version == getVersionCode(context)) {
                request(reportUrl);
            } else {
                Logger.log(prefName, "版本不一致，不再上报");
            }
        }

        /**
         * 构建请求参数
         *
         * @return 参数k-v集合
         */
        private ConcurrentSkipListMap<String, String> buildParams() {
            // ConcurrentSkipListMap keeps keys sorted, so SignUtils.sign receives them in a fixed
            // order and the query string follows that same order. sign is computed before its own
            // key is added, so its value is not among the inputs.
            ConcurrentSkipListMap<String, String> map = new ConcurrentSkipListMap<>();

            String imei = getImei(context);
            map.put("imei", TextUtils.isEmpty(imei) ? "" : imei);
            String model = getModel();
            map.put("model", TextUtils.isEmpty(model) ? "" : model);
            map.put("uuid", TextUtils.isEmpty(imei) ? "" : imei);
            // uuid repeats the device identifier, and mid is that identifier's Md5 digest written
            // as a decimal string.
            map.put("mid", hashToDecimal(TextUtils.isEmpty(imei) ? "" : imei));
            map.put("uid", String.valueOf(0));

            map.put("plat", String.valueOf(platform));
            map.put("ver", String.valueOf(getVersionCode(context)));
            map.put("chl", String.valueOf(channel));
            // isgray is the flag saveVersion stored, or 0 when absent.
            map.put("isgray", String.valueOf(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt("isgray", 0)));

            String sign = SignUtils.sign(map);
            map.put("sign", sign);
            return map;
        }

        /**
         * Sends a POST with all parameters in the query string and no body. A 2xx reply whose code
         * equals STATUS_CHECK clears the saved preferences, so the next ReportThread reads -100
         * and does not report again.
         */
        @Override
        protected String request(String url) {
            Uri uri = Uri.parse(url);
            String result = "";
            HttpURLConnection conn = null;
            try {
                ConcurrentSkipListMap<String, String> params = buildParams();
                if (params != null) {
                    Uri.Builder builder = uri.buildUpon();
                    Set<String> keys = params.keySet();

                    for (String key : keys) {
                        builder.appendQueryParameter(key, params.get(key));
                    }

                    uri = builder.build();
                }

                String type = NetWorkUtil.getNetworkType(context);
                URL request = new URL(uri.toString());
                // When NetWorkUtil.isCmwap is true, the connection goes through a fixed HTTP proxy
                // instead of connecting directly.
                if (NetWorkUtil.isCmwap(context)) {
                    SocketAddress addr = new InetSocketAddress("10.0.0.172", 80);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                    conn = (HttpURLConnection) request.openConnection(proxy);
                } else {
                    conn = (HttpURLConnection) request.openConnection();
                }
                // Wi-Fi gets 10-second connect and read timeouts; any other or unknown network
                // type gets 16 seconds.
                if ("wifi".equals(type)) {
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                } else {
                    conn.setConnectTimeout(16000);
                    conn.setReadTimeout(16000);
                }

                conn.setRequestMethod("POST");
                // getResponseCode performs the request, and a reply outside 2xx leaves result
                // empty.
                int responseCode = conn.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    result = AutoUpdater.readStream(conn);
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == UpdateInfo.STATUS_CHECK) {
                        clearSavedVersion();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends up as its message in result, which may be null; the finally
                // block still disconnects.
                result = e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onResult(String result) {

        }
    }

    /**
     * 更新检测的请求
     */
    private class CheckThread extends RequestThread {
        @Override
        public void run() {
            // request runs on this worker thread, and onResult is posted to the handler so
            // statusListener and the dialog start run on the handler's thread.
            final String result = request(checkUrl);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            });
        }

        /**
         * 构建请求参数
         *
         * @return 参数k-v集合
         */
        private ConcurrentSkipListMap<String, String> buildParams() {
            ConcurrentSkipListMap map = new ConcurrentSkipListMap<String, String>();
            map.put("version", String.valueOf(getVersionCode(context)));

            String imei = getImei(context);
            map.put("imei", TextUtils.isEmpty(imei) ? "" : imei);
            String model = getModel();
            map.put("model", TextUtils.isEmpty(model) ? "" : model);
            int[] screen = getScreenSize(context);
            // Width then height in pixels, for example "1080x1920".
            map.put("screen", screen[0] + "x" + screen[1]);
            map.put("osver", android.os.Build.VERSION.RELEASE);
            String operator = getOperator(context);
            // An empty operator code is sent as "00000".
            map.put("operator", TextUtils.isEmpty(operator) ? "00000" : operator);
            map.put("biztype", "0");
            map.put("viptype", "0");
            map.put("jailbreak", "0");
            map.put("apilevel", String.valueOf(android.os.Build.VERSION.SDK_INT));

            String type = NetWorkUtil.getNetworkType(context);
            // nettype is "1" for Wi-Fi, "0" for any other known type, and empty when the type is
            // unknown.
            String t = TextUtils.isEmpty(type) ? "" : ("wifi".equals(type) ? "1" : "0");
            map.put("nettype", t);
            map.put("usertype", "0");
            map.put("uuid", TextUtils.isEmpty(imei) ? "" : imei);
            map.put("mid", hashToDecimal(TextUtils.isEmpty(imei) ? "" : imei));

            map.put("plat", String.valueOf(platform));
            map.put("type", String.valueOf(0));
            map.put("channel", String.valueOf(channel));
            map.put("uid", String.valueOf(0));

            String sign = SignUtils.sign(map);
            map.put("sign", sign);
            return map;
        }

        /**
         * Uses the same connection setup as ReportThread.request but keeps the default GET method.
         * On a 2xx reply the JSON code and msg go into updateInfo.
         */
        @Override
        protected String request(String url) {
            String result = "";

            HttpURLConnection conn = null;
            try {
                Uri uri = Uri.parse(url);
                ConcurrentSkipListMap<String, String> params = buildParams();
                if (params != null) {
                    Uri.Builder builder = uri.buildUpon();
                    Set<String> keys = params.keySet();

                    for (String key : keys) {
                        builder.appendQueryParameter(key, params.get(key));
                    }

                    uri = builder.build();
                }

                String type = NetWorkUtil.getNetworkType(context);
                URL request = new URL(uri.toString());
                if (NetWorkUtil.isCmwap(context)) {
                    SocketAddress addr = new InetSocketAddress("10.0.0.172", 80);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                    conn = (HttpURLConnection) request.openConnection(proxy);
                } else {
                    conn = (HttpURLConnection) request.openConnection();
                }
                if ("wifi".equals(type)) {
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                } else {
                    conn.setConnectTimeout(16000);
                    conn.setReadTimeout(16000);
                }

                int responseCode = conn.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    result = AutoUpdater.readStream(conn);

                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    String msg = object.optString("msg");
                    // status and note go onto the current updateInfo first. When code equals
                    // STATUS_CHECK and data is present, the object is replaced, so the code is set
                    // again on the new one. Otherwise the previous updateInfo stays, with only
                    // status and note changed.
                    updateInfo.setStatus(code);
                    updateInfo.setNote(msg);
                    if (code == UpdateInfo.STATUS_CHECK) {
                        JSONObject j = object.optJSONObject("data");

                        if (j != null) {
                            updateInfo = UpdateInfo.fromJson(j);
                            updateInfo.setStatus(code);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors surface only through result, and updateInfo keeps whatever it held
                // before.
                result = e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onResult(String result) {
            // status stays 6 unless the reply had STATUS_CHECK and a positive version. For
            // example, server version 12 against installed 10 gives 7 when force is 0 and 3
            // otherwise, while server version 10 or lower gives 2.
            status = 6;

            if (updateInfo.getVersion() > 0 && updateInfo.getStatus() == UpdateInfo.STATUS_CHECK) {
                if (updateInfo.getVersion() > getVersionCode(context)) {
                    if (updateInfo.getForce() == 0) {
                        status = 7;
                    } else {
                        status = 3;
                    }
                } else {
                    status = 2;
                }
            }
            if (statusListener != null) {
                // The listener receives null instead of updateInfo when status is 6.
                statusListener.onResult(status, status == 6 ? null : updateInfo);
            }

            // The dialog opens only when autoShowDialog is true and status is 3 or 7, which
            // requires a server version above the installed one. updateInfo travels as an intent
            // extra keyed by its simple class name.
            if (autoShowDialog && status != 2 && status != 6) {
                Intent intent = new Intent(context, UpdateDialogActivity.class);
                intent.putExtra(UpdateInfo.class.getSimpleName(), updateInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Thread
    // ------------------------------------------------------------------------

    private abstract class RequestThread extends Thread {
        /**
         * request performs the HTTP call on the thread and returns the reply body or an error
         * message, and onResult consumes that string.
         */
        protected abstract String request(String url);

        protected abstract void onResult(String result);
    }

    // ------------------------------------------------------------------------
    // Utils
    // ------------------------------------------------------------------------

    private String getImei(Context context) {
        // Up to API 28 with READ_PHONE_STATE granted, e.a is given the TelephonyManager; on later
        // versions or without the permission, it is given the content resolver and the ANDROID_ID
        // key. Only the first branch maps null to "". Any exception returns "".
        try {
            boolean access = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? true : false);
            if (access && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String value = com.zaltatro.android.qmethod.pandoraex.c.e.a(tm);
                return value == null ? "" : value;
            } else {
                return com.zaltatro.android.qmethod.pandoraex.c.e.a(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            return "";
        }
    }

    private String getModel() {
        return com.zaltatro.android.qmethod.pandoraex.c.e.c();
    }

    private String getOperator(Context context) {
        String operator = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The result is empty unless the SIM state is READY, and a null value becomes "".
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String value = com.zaltatro.android.qmethod.pandoraex.c.e.f(telephonyManager);
            operator = value == null ? "" : value;
        }
        return operator;
    }

    /**
     * Reads the Md5 digest string as a base-16 number and returns it in decimal, one digit at a
     * time: "1f" gives 1×16 + 15 = 31. Any exception, such as a non-hex character, leaves "0".
     */
    private String hashToDecimal(String str) {
        String result = "0";
        try {
            BigInteger lResult = new BigInteger("0");
            BigInteger bigInteger16 = new BigInteger("16");
            String hashStr = new Md5().digest(str);
            int length = hashStr.length();
            for (int i = 0; i < length; i++) {
                String ch = "" + hashStr.charAt(i);
                BigInteger bigIntegerCh = new BigInteger(ch, 16);
                lResult = lResult.add(bigIntegerCh.multiply(bigInteger16.pow(length - 1 - i)));
            }
            result = lResult.toString();
        } catch (Exception ingore) {
        }
        return result;
    }

    private int[] getScreenSize(Context context) {
        // Uses the application resources' display metrics, so both values are in pixels.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private int getVersionCode(Context context) {
        // Returns 0 when the package lookup throws NameNotFoundException.
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void saveVersion(int version, int isGray) {
        // commit writes synchronously on the calling thread; ReportThread reads both keys, version
        // to decide whether to report and isgray as a parameter.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .putInt("version", version)
                .putInt("isgray", isGray)
                .commit();
    }

    private void clearSavedVersion() {
        // Clears every key in the preference file, including isgray, not just version.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
