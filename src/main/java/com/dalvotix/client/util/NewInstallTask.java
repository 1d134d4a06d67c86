/*
 * Sends a one-off install report to a statistics endpoint and repeats it on later starts until the
 * server answers with success. install() reads two AppPreference values to choose report type 1
 * (first start), type 2 (this version's report not yet confirmed) or no report. initParams gathers
 * device, network and app values into an insertion-ordered map and has addCommonParams sign it.
 * report then sends the map as a GET query through OkHttp. Only a successful response writes the
 * two preferences, so a failed or unsuccessful call leaves them unchanged and the next install()
 * tries again.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.android.qmethod.pandoraex.device.MacAddressReader;
import com.zaltatro.android.qmethod.pandoraex.device.TelephonyIdReader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.framework.player.KGKeyLoading;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionNames;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.ums.util.DeviceIdProvider;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.util.InetAddressUtils;

public class NewInstallTask {
    /**
     * Key under which getImei2 caches the phone id through PrefsHelper.
     */
    public static final String IMEI_KEY = "";
    /**
     * Read with a default of true, so a fresh install with no stored value counts as first use. It
     * is set to false only in the success callback of report.
     */
    public static final String FIRST_IN_KEY = "install_first_in_app_key";
    private String TAG = NewInstallTask.class.getSimpleName();
    private Context context;

    public NewInstallTask(Context context) {
        this.context = context;
    }

    public void install() {
        if (AppPreference.getInstance().getBoolean(FIRST_IN_KEY, true)) {
            //初次使用app
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "");
            }
            initParams(1);
        } else {
            // The "6.10.96" preference is written only after a successful report, so an empty
            // value here means that this version's report has not yet been confirmed. The final
            // else sends nothing.
            if (TextUtils.isEmpty(AppPreference.getInstance().getString("6.10.96", ""))) {
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, "");
                }
                initParams(2);
            } else {
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, "");
                }
            }
        }
    }

    private void initParams(int install_type) {
        // Called first so that the libraries are loaded before KGKey.getAA runs further down.
        KGKeyLoading.loadLibs();
        // A LinkedHashMap keeps insertion order, and that order becomes the query parameter order
        // in report. The signature does not depend on it, because getSigna sorts the entries
        // itself.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cmd", "100");
        params.put("type", String.valueOf(install_type));//：1、首次启动 2、当前版本尚未上报成功
        params.put("model", encode(TelephonyIdReader.getModel()));//： 机型
        params.put("", getProvidersName(context));
        params.put("", getLocalIpAddress());//：APP获取的内网IP
        params.put("mid_material", "");//：无
        params.put("mid_cache", "");//：无
        params.put("gitversion", "");//：常量为空
        String app_id = getAndroidId(context);
        String mid = getImei2(context);
        // Seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890". The same string
        // feeds extra_m, the clienttime parameter and the signature, so all three agree.
        String client_time = String.valueOf(System.currentTimeMillis() / 1000);
        String app_version = String.valueOf(610960);
        String ht_src_entry = ToolUtils.getChannelName();
        String media_id = getDeviceId(context);
        String sdk_version = String.valueOf(Build.VERSION.SDK_INT);
        params.put("", ht_src_entry);//：APP渠道号
        // Hashes the plain concatenation of device id, version and time, e.g. id + "610960" +
        // "1234567890", with no separators.
        params.put("extra_m", md5(app_id + app_version + client_time));
        params.put("androidid", TextUtils.isEmpty(media_id) ? "" : media_id);
        params.put("oaid", "");
        params.put("apiver", sdk_version);//系统版本
        // Width and height in pixels, joined as "W*H" (e.g. "1080*2340") to form the first
        // argument of KGKey.getAA.
        int[] screen_wh = getScreenSize(context);
        params.put("key",
                KGKey.getAA(screen_wh[0] + "*" + screen_wh[1], "", "", app_version, "1060", ht_src_entry, sdk_version, app_id));
        //手机游览器信息
        params.put("", getUserAgent(context));
        // Must come after every other put. The signature covers only the entries present at this
        // point, so a parameter added afterwards would be sent unsigned.
        addCommonParams(params, "", mid, app_id, app_version, "3146", client_time);
        if (KGLog.isDebug()) {
            KGLog.d(TAG, params.toString());
        }
        report(params);
    }

    /**
     * Turns each map entry into a query parameter that Uri.Builder encodes, sending a null value
     * such as a missing IP address as an empty one. The request is enqueued asynchronously and
     * install() returns at once. The callbacks run on an OkHttp thread, and onFailure leaves both
     * preferences as they were.
     */
    private void report(Map<String, String> params) {
        Uri uri = Uri.parse("http://mobilelog.example/statistics.php?");
        if (params != null) {
            Uri.Builder builder = uri.buildUpon();
            Set<String> set = params.keySet();
            for (String key : set) {
                if (params.get(key) == null) {
                    builder.appendQueryParameter(key, "");
                } else {
                    builder.appendQueryParameter(key, params.get(key));
                }
            }
            uri = builder.build();
        }
        Request.Builder builder = new Request.Builder();
        builder.url(uri.toString());
        // The user agent string is URL-encoded before it is used as the header value.
        builder.header("User-Agent", URLEncoder.encode(getUserAgent(context)));

        Request request = builder.url(uri.toString()).tag(TAG).build();
        Call call = OkHttpClientUtil.getInstall().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a successful HTTP status writes both preferences. After that, install()
                // sends nothing, because FIRST_IN_KEY is false and the version key is non-empty.
                if (response.isSuccessful()) {
                    AppPreference.getInstance().putBoolean(FIRST_IN_KEY, false);
                    AppPreference.getInstance().putString("6.10.96", "6.10.96");
                }
            }
        });
    }

    /**
     * Adds six shared fields and then signs the whole map. getSigna joins the sorted entries, plat
     * is placed on both sides of that string, and md5 turns the result into the signature entry.
     * The signature is added last, so it does not sign itself.
     */
    private void addCommonParams(Map<String, String> params, String plat, String mid, String uuid, String clientver, String appid, String clienttime) {
        params.put("mid", mid);
        params.put("appid", appid);
        params.put("uuid", uuid);
        params.put("clientver", clientver);
        params.put("dfid", "-");
        params.put("clienttime", clienttime);
        String sg = plat + getSigna(params) + plat;
        if (KGLog.isDebug()) {
            KGLog.d(TAG, "" + sg);
        }
        params.put("signature", md5(sg));
    }

    /**
     * Sorts entries with String.compareTo, which orders by UTF-16 code unit, so uppercase keys
     * come before lowercase ones. Pairs are joined as key=value with no separator, e.g. {b=2, a=1}
     * gives "a=1b=2". A null value is appended as the text "null", and a null key would throw
     * inside compare.
     */
    public static String getSigna(Map<String, String> map) {
        Set<Map.Entry<String, String>> set = map.entrySet();
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(set);
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> entry, Map.Entry<String, String> entry1) {
                return entry.getKey().compareTo(entry1.getKey());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> s : list) {
            sb.append(s.getKey()).append("=").append(s.getValue());
        }
        return sb.toString();
    }

    /**
     * Tries three sources in order: the http.agent system property, then the WebView default user
     * agent on API 17 and above, then a string built from RequestHeaders, the OS release, the
     * channel and the model. Any Exception or Error raised on the way, such as a WebView that
     * cannot load, is printed and the code falls through to the built string.
     */
    private String getUserAgent(Context context) {
        try {
            String userAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(userAgent)) {
                return userAgent;
            }
            if (Build.VERSION.SDK_INT >= 17) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
            if (!TextUtils.isEmpty(userAgent)) {
                return userAgent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return RequestHeaders.getUserAgent() + Build.VERSION.RELEASE + ";" + ToolUtils.getChannelName() + ";" + TelephonyIdReader.getModel() + ";";
    }

    private int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    private String getProvidersName(Context context) {
        String ProvidersName = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // State 5 is TelephonyManager.SIM_STATE_READY. Without a ready SIM, or with a null
        // operator, the result stays empty.
        if (telephonyManager != null && telephonyManager.getSimState() == 5) {
            String IMSI = TelephonyIdReader.getSimOperator(telephonyManager);
            if (IMSI != null) {
                ProvidersName = IMSI;
            }
        }
        return ProvidersName;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * when there is none or a SocketException occurs, and report then sends that value as empty.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = MacAddressReader.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * A cached id is returned first. Otherwise the id is looked up only when READ_PHONE_STATE is
     * granted: API 29 and above use the DeviceIdProvider id, API 26 to 28 use getImei, and older
     * versions use getDeviceId. Any Throwable yields an empty id. Only a non-empty id is cached,
     * so an empty result is looked up again on the next call.
     */
    private String getImei2(Context context) {
        String imei = PrefsHelper.getString(context, IMEI_KEY);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        if (context == null) {
            return "";
        }
        String phoneId;
        try {
            if (PermissionHelper.hasPermission(context, PermissionNames.READ_PHONE_STATE, true)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= 29) {
                    phoneId = getAndroidId(context);
                } else if (Build.VERSION.SDK_INT >= 26) {
                    phoneId = TelephonyIdReader.getImei(tm);
                } else {
                    phoneId = TelephonyIdReader.getDeviceId(tm);
                }
            } else {
                phoneId = "";
            }
        } catch (Throwable throwable) {
            if (KGLog.isDebug()) {
                throwable.printStackTrace();
            }
            phoneId = "";
        }
        imei = "";
        if (!TextUtils.isEmpty(phoneId)) {
            PrefsHelper.putString(context, IMEI_KEY, phoneId);
            imei = phoneId;
        }
        return imei;
    }

    private String getAndroidId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    /**
     * Returns null or empty input unchanged, and returns the input text if the digest algorithm
     * cannot be found. The digest is read as a positive BigInteger, so leading zero nibbles
     * disappear from the hex. Left-padding to 32 characters puts them back, e.g. a digest starting
     * 0x0a gives "a…" and then "0a…".
     */
    public static String md5(String text) {
        if (text == null || "".equals(text))
            return text;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(text.getBytes());
            String newstr = new BigInteger(1, messageDigest.digest()).toString(16);
            while (newstr.length() < 32) {
                newstr = 0 + newstr;
            }
            return newstr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return text;
    }

    private String encode(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // URLEncoder writes a space as '+', so it is swapped for %20, e.g. "Pixel 7" becomes
        // "Pixel%207". A literal '+' in the source is already encoded as %2B, so it is not
        // affected.
        return URLEncoder.encode(source).replace("+", "%20").replace(" ", "");
    }
}
