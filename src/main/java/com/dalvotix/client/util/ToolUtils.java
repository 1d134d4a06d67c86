/*
 * Collects static helpers that share no state except the toast last shown, which each new toast
 * cancels on the main thread. Text, number and time helpers convert server values for display,
 * such as counts cut to one decimal with 万 or 亿, and times that may come in seconds or
 * milliseconds. Preference, object and file helpers work on named private preference files and the
 * app's files folder. Image helpers read bounds before decoding to pick a sample size, and url
 * helpers rewrite server image urls with a _width_height suffix. Screen jumps build intents by
 * class name and add NEW_TASK when the context isn't an activity.
 */
package com.dalvotix.client.util;

import com.zaltatro.framework.component.base.BaseApplication;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.dalvotix.client.live_audio.entity.LiveInfoEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.rank.RankPopupItem;
import com.dalvotix.client.rank.RankSelectListener;
import com.zaltatro.android.player.PlayerFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: toasts, network state, sizes, number and time formatting, preferences,
 * cached objects, image urls and the common screen jumps.
 */
public class ToolUtils {

    /** Emotion tokens such as [微笑] inside comment and danmaku text. */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[[^\\[\\]]+?\\]");

    /** File that keeps the signed-in user and its login sign. */
    private static final String SIGN_FILE = "signsx.data";
    /**
     * Preference file and key that hold the version name of a declined update, written by
     * setUpdateVer and read by getLastUpdateVer.
     */
    private static final String UPDATE_PREF = "LoginPref";
    private static final String UPDATE_VER_KEY = "update_ver";

    /**
     * The toast shown last; a new toast cancels it first, so quick messages replace each other
     * instead of queueing. It is only read and written inside the show runnable, which always runs
     * on the main thread.
     */
    private static Toast lastToast;

    // ---------------------------------------------------------------- toasts

    public static void showToast(Context context, CharSequence msg) {
        // Short duration; the null and empty checks happen in the three-argument form.
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        // Checked here because getString needs the context before the main overload's own check
        // runs.
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final CharSequence msg, final int duration) {
        // A null context or null or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the toast from holding an activity; the given context is
        // used only when it has none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (lastToast != null) {
                    lastToast.cancel();
                }
                lastToast = Toast.makeText(app, msg, duration);
                lastToast.show();
            }
        };
        // On the main thread the toast is shown at once; from any other thread the same work is
        // posted to the main looper, since toasts need a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Same as showToast with short duration, including the lastToast replacement.
     */
    public static void showKGToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A centred toast the caller must show itself; it isn't stored in lastToast, so later toasts
     * don't cancel it.
     */
    public static Toast getToast(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    // ---------------------------------------------------------------- network

    /** True when a network connection is up. */
    public static boolean checkNetwork(Context context) {
        // A null context gives no network info and so false.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", or "none" when there is no connection. */
    public static String checkNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getIp(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.isWifiEnabled()) {
                WifiInfo info = wifi.getConnectionInfo();
                // WifiInfo keeps the first octet in the lowest byte, so bytes are printed from low
                // to high; 0 means no address and falls through to the interface scan.
                int ip = info == null ? 0 : info.getIpAddress();
                if (ip != 0) {
                    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
                }
            }
            // Fallback: the first non-loopback IPv4 address of any interface, in enumeration
            // order; IPv6 addresses are skipped.
            Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
            while (ifs != null && ifs.hasMoreElements()) {
                Enumeration<InetAddress> addrs = ifs.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, a null context included, ends in "".
            e.printStackTrace();
        }
        return "";
    }

    // ---------------------------------------------------------------- sizes

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5.
        return (int) (dp * density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Same rounding with scaledDensity, which includes the user's font scale.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Height of the system status bar from the framework dimension, 0 when unknown. */
    public static int getStatusBarHeight(Context context) {
        // The id is looked up by name in the "android" package; 0 means the dimension doesn't
        // exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusHeight(Activity activity) {
        // The ScreenUtils value wins when positive; otherwise the framework dimension is used.
        int height = ScreenUtils.getStatusBarHeight(activity);
        return height > 0 ? height : getStatusBarHeight(activity);
    }

    /**
     * The first item of a horizontal list gets firstDp as its left margin, every other item
     * otherDp.
     */
    public static void setFirstMarginsInAdapter(View view, int position, int firstDp, int otherDp) {
        // Only the left margin changes, and views whose params carry no margins are left alone.
        // Both positions set a value, so a recycled view leaving position 0 gets otherDp back.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        mlp.leftMargin = dip2px(view.getContext(), position == 0 ? firstDp : otherDp);
        view.setLayoutParams(mlp);
    }

    public static int sdk_code() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isOppoSuper(Activity activity) {
        // Checks manufacturer or brand against OPPO, case ignored.
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) || "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isDestroy(Activity activity) {
        // A null or finishing activity counts as destroyed.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists from API 17; below that only the finishing check applies.
        return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
    }

    // ---------------------------------------------------------------- numbers and text

    /** Counts above 10000 as 万 with one decimal, from 99999999 on as 亿. */
    public static String getFormatNumber(long number) {
        // Up to and including 10000 the plain number: 10000 gives "10000", 10001 gives "1万".
        if (number <= 10000) {
            return String.valueOf(number);
        }
        // 123456 / 10000 is 12.3456, cut to one decimal as "12.3万"; 20000 gives "2万" because a
        // trailing .0 is dropped.
        if (number < 99999999L) {
            return oneDecimal(number / 10000d) + "万";
        }
        // From 99999999 on the value is divided by 10^8: 150000000 gives "1.5亿".
        return oneDecimal(number / 100000000d) + "亿";
    }

    public static String getFormatNumber(String number) {
        try {
            // Surrounding spaces are trimmed before parsing.
            return getFormatNumber(Long.parseLong(number.trim()));
        } catch (Exception e) {
            // Text that doesn't parse comes back as it was; null, whose trim throws, becomes "0".
            return number == null ? "0" : number;
        }
    }

    public static String getFormatNumber2(long number) {
        // Switches at 10000 itself, unlike getFormatNumber: 10000 gives "1w", 15500 gives "1.5w".
        if (number < 10000) {
            return String.valueOf(number);
        }
        return oneDecimal(number / 10000d) + "w";
    }

    /** The digits of getFormatNumber without the unit, which the caller appends. */
    public static String getFormatNumberString(long number) {
        // Same bounds as getFormatNumber, so a caller adding the unit must pick 万 or 亿 by these
        // same bounds.
        if (number <= 10000) {
            return String.valueOf(number);
        }
        if (number < 99999999L) {
            return oneDecimal(number / 10000d);
        }
        return oneDecimal(number / 100000000d);
    }

    public static String getVisitorFormatNumber(long number) {
        // Only 万, never 亿: 250000000 gives "25000万".
        if (number < 10000) {
            return String.valueOf(number);
        }
        return oneDecimal(number / 10000d) + "万";
    }

    public static String formatString(double number) {
        if (number < 10000) {
            // Below 10000 the value is rounded half up to two places, then zeros dropped: 3.0
            // gives "3.00" and then "3", 12.5 gives "12.5".
            return subZeroAndDot(new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        }
        // From 10000 on it is cut to one decimal with 万, as in getFormatNumber.
        return oneDecimal(number / 10000d) + "万";
    }

    public static String formatString(String number) {
        try {
            // Text that doesn't parse comes back as it was; null becomes "0" because parseDouble
            // throws on it.
            return formatString(Double.parseDouble(number));
        } catch (Exception e) {
            return number == null ? "0" : number;
        }
    }

    private static String oneDecimal(double value) {
        // Cuts to one decimal without rounding: 12.39 gives "12.3".
        String s = new DecimalFormat("0.0").format(Math.floor(value * 10) / 10);
        // A ".0" ending is dropped, so whole values show as "12".
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** Drops trailing zeros of a decimal, and the dot when nothing follows it: 1.50 -> 1.5. */
    public static String subZeroAndDot(String s) {
        // Only strings with a dot after the first character are touched, so "100" keeps its zeros.
        if (s != null && s.indexOf('.') > 0) {
            // Trailing zeros go first, then a dot left at the end: "2.000" becomes "2." and then
            // "2".
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Digits only, with no sign, dot or space, so "-1" and "1.5" give false.
        return Pattern.compile("[0-9]+").matcher(str).matches();
    }

    /** Null, empty or blank. */
    public static boolean isEmpty(String str) {
        // Blank means only whitespace; the text "null", in any case, also counts as empty.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$").matcher(email).matches();
    }

    /** Nickname: Chinese, letters, digits, '_' and '-' only, 1 to 30 chars. */
    public static boolean regExNic(String nic) {
        // Chinese here means the basic CJK range only; "·" and spaces fail.
        return nic != null && Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_\\-]{1,30}$").matcher(nic).matches();
    }

    /** Length in bytes where a non-ASCII char counts as 2. */
    public static int getStringByteCount(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            // A surrogate pair counts 4, being two non-ASCII chars.
            count += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return count;
    }

    public static int getRandom(int max) {
        // A max of 0 or less gives 0 instead of reaching nextInt, which rejects a bound that isn't
        // positive.
        if (max <= 0) {
            return 0;
        }
        return new Random().nextInt(max);
    }

    /** A random value from min to max, both included. */
    public static int getRandom(int min, int max) {
        if (max <= min) {
            return min;
        }
        // With min 3 and max 5, nextInt(3) gives 0 to 2, so the result is 3 to 5; max not above
        // min returns min.
        return min + new Random().nextInt(max - min + 1);
    }

    /** Turns HTML entities and line breaks of server text back into plain characters. */
    public static String StrReplace(String str) {
        if (str == null) {
            return "";
        }
        // &amp; is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;",
        // not "<".
        return str.replace("&nbsp;", " ").replace("<br/>", "\n").replace("<br />", "\n").replace("<br>", "\n")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Drops HTML tags and trims each line. */
    public static String splitAndFilterString(String input) {
        if (input == null || input.trim().length() == 0) {
            return "";
        }
        // Break tags become newlines before the other tags are stripped, so line breaks survive:
        // "a<br/><b>b</b>" gives "a\nb".
        String str = input.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings, so breaks at the very end are lost.
        String[] lines = str.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines[i].trim());
        }
        return sb.toString();
    }

    /** Keeps Chinese, letters, digits and common punctuation. */
    public static String stringFilter(String str) {
        if (str == null) {
            return "";
        }
        // Any char outside this set, emoji included, is removed.
        return str.replaceAll("[^\\u4e00-\\u9fa5A-Za-z0-9\\s,.!?，。！？、:：;；'\"“”‘’()（）\\-_@#]", "");
    }

    /** Line breaks of stored text as the platform's line separator. */
    public static String stringFile(String str) {
        if (str == null) {
            return null;
        }
        // "\r\n" is replaced before a lone "\r", so a Windows break becomes one "\n" rather than
        // two.
        return str.replace("\r\n", "\n").replace("\r", "\n");
    }

    public static String sqliteEscape(String key) {
        if (key == null) {
            return "";
        }
        // '/' is the escape sign, so it is doubled first; doubled later, the '/' put before '['
        // and the rest would be doubled too. The single quote is doubled as an SQL string literal
        // needs.
        return key.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]")
                .replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    /** Login sign as stored: trimmed, without surrounding quotes. */
    public static String decodeSign(String sign) {
        if (sign == null) {
            return "";
        }
        String s = sign.trim();
        // Only a matching pair of quotes around the text is removed; a lone quote of length 1
        // stays.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** Text with its emotion tokens drawn as images of the given size. */
    public static SpannableString convertNormalStringToSpannableString(Context context, String text, int size) {
        if (text == null) {
            text = "";
        }
        SpannableString value = SpannableString.valueOf(text);
        Matcher matcher = EMOTION_URL.matcher(value);
        // Each bracket token is looked up; one without an expression image stays as text. The
        // match is non-greedy and excludes brackets, so "[a][b]" is two tokens.
        while (matcher.find()) {
            ImageSpan span = DankuTextUtil.getExpressionSpan(context, size, matcher.group(0));
            if (span != null) {
                value.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return value;
    }

    /** HTML of server text (links kept), with its emotion tokens drawn as images. */
    public static SpannableString formatHtmlUrl(String text, Context context) {
        if (text == null) {
            return new SpannableString("");
        }
        // Raw newlines become <br/> first, since HTML parsing would fold them into spaces.
        Spanned html = Html.fromHtml(text.replace("\n", "<br/>"));
        SpannableString value = new SpannableString(html);
        Matcher matcher = EMOTION_URL.matcher(value);
        // Emotion images are fixed at 20 dp here.
        int size = dip2px(context, 20);
        while (matcher.find()) {
            ImageSpan span = DankuTextUtil.getExpressionSpan(context, size, matcher.group(0));
            if (span != null) {
                value.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return value;
    }

    // ---------------------------------------------------------------- time

    /** Server times come in seconds or milliseconds; the result is always milliseconds. */
    public static long getServierTime(String time) {
        try {
            long t = Long.parseLong(time.trim());
            // Values below 10^11 are taken as seconds: "1500000000" gives 1500000000000 ms; larger
            // values pass as milliseconds. Null or non-numeric text gives 0.
            return t < 100000000000L ? t * 1000 : t;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Milliseconds as mm:ss, or h:mm:ss from one hour on. */
    public static String stringForTime(long timeMs) {
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, giving "1:02:05"; 65000 ms gives
        // "01:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Time in seconds or milliseconds as yyyy-MM-dd HH:mm. */
    public static String toUTCString(long time) {
        // Same seconds-or-milliseconds rule as getServierTime; the date is formatted in the
        // device's default time zone, the locale only fixing the symbols.
        long ms = time < 100000000000L ? time * 1000 : time;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs(String name, Context context) {
        // Each call opens the named private preference file; the framework keeps one instance per
        // name.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void writePrefValue(String name, Context context, String key, String value) {
        // apply writes to disk in the background; the value is readable in memory at once.
        prefs(name, context).edit().putString(key, value).apply();
    }

    public static void writePrefValue(String name, Context context, String key, boolean value) {
        prefs(name, context).edit().putBoolean(key, value).apply();
    }

    public static void writePrefValue(String name, Context context, String key, int value) {
        prefs(name, context).edit().putInt(key, value).apply();
    }

    public static void writePrefValue(String name, Context context, String key, long value) {
        prefs(name, context).edit().putLong(key, value).apply();
    }

    public static String getPrefValue(String name, Context context, String key, String def) {
        return prefs(name, context).getString(key, def);
    }

    public static boolean getPrefValue(String name, Context context, String key, boolean def) {
        return prefs(name, context).getBoolean(key, def);
    }

    public static int getPrefValue(String name, Context context, String key, int def) {
        return prefs(name, context).getInt(key, def);
    }

    public static long getPrefValue(String name, Context context, String key, long def) {
        return prefs(name, context).getLong(key, def);
    }

    public static void clearPrefValue(String name, Context context) {
        // Removes every key of that file.
        prefs(name, context).edit().clear().apply();
    }

    /** Records the version whose update the user declined. */
    public static void setUpdateVer(Context context, String versionName) {
        writePrefValue(UPDATE_PREF, context, UPDATE_VER_KEY, versionName);
    }

    public static String getLastUpdateVer(Context context) {
        // "" when no version has been declined yet.
        return getPrefValue(UPDATE_PREF, context, UPDATE_VER_KEY, "");
    }

    // ---------------------------------------------------------------- stored objects and files

    /** The signed-in user and sign kept in signsx.data (an empty name means that file). */
    public static UserSign loadObjectFromFile(Context context, String fileName) {
        // A null context gives null; a null or empty name falls back to signsx.data.
        if (context == null) {
            return null;
        }
        return new JavaObjectFileUtil<UserSign>(context, TextUtils.isEmpty(fileName) ? SIGN_FILE : fileName).getObject();
    }

    public static void saveObjectToFile(Context context, String fileName, UserSign sign) {
        // No context check here, unlike loading.
        new JavaObjectFileUtil<UserSign>(context, TextUtils.isEmpty(fileName) ? SIGN_FILE : fileName).saveObject(sign);
    }

    public static boolean isExistSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File appFile(String name) {
        // Names resolve inside the files folder of the base application context.
        return new File(BaseApplication.getBaseContext().getFilesDir(), name);
    }

    /** Writes text to a file of the app's private folder. */
    public static void saveFile(String content, String fileName) {
        saveFileExt(appFile(fileName).getAbsolutePath(), content);
    }

    public static String readFile(String fileName) {
        return readFileExt(appFile(fileName).getAbsolutePath());
    }

    /** Writes text to the file at path, creating its folder. */
    public static void saveFileExt(String path, String content) {
        OutputStreamWriter out = null;
        try {
            File file = new File(path);
            // Missing parent folders are made first, or opening the stream would fail.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Any existing file is truncated; UTF-8 matches what readFileExt decodes.
            out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // Null content leaves an empty file.
            out.write(content == null ? "" : content);
            out.flush();
        } catch (IOException e) {
            // IO errors are printed, not thrown, so callers can't tell a failed write.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Text of the file at path, or null when it cannot be read. */
    public static String readFileExt(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file gives null rather than "".
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            boolean first = true;
            // readLine strips line ends, so lines are joined with "\n" and a final newline is
            // lost: "a\r\nb\n" reads back as "a\nb".
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives null, as for a missing file.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Extension with its dot (".mp3"), ".mp3" when the name has none. */
    public static String getExtName(String name) {
        if (name != null) {
            // A query string is cut first, so "x.flac?t=1" gives ".flac".
            int q = name.indexOf('?');
            if (q >= 0) {
                name = name.substring(0, q);
            }
            int dot = name.lastIndexOf('.');
            int slash = name.lastIndexOf('/');
            // The dot must come after the last slash and not end the name: "a.b/song" and "song."
            // both give ".mp3".
            if (dot >= 0 && dot > slash && dot < name.length() - 1) {
                return name.substring(dot);
            }
        }
        return ".mp3";
    }

    // ---------------------------------------------------------------- images

    public static boolean isPngOrJpgOrGif(File file) {
        if (file == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, no pixels are allocated, and the type comes from the content,
        // not the file name; an unreadable file leaves the type null and gives false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String type = options.outMimeType;
        return "image/png".equals(type) || "image/jpeg".equals(type) || "image/gif".equals(type);
    }

    public static void saveMyBitmap(String path, Bitmap bitmap) {
        // An empty mime type keeps JPEG.
        compressImageScale(bitmap, Bitmap.CompressFormat.JPEG, path, "");
    }

    /** Writes the bitmap to path (PNG when the mime type says so), at most about 1 MB of JPEG. */
    public static void compressImageScale(Bitmap bitmap, Bitmap.CompressFormat format, String path, String mimeType) {
        if (bitmap == null || path == null) {
            return;
        }
        // A mime type containing "png" forces PNG whatever format was passed.
        if (mimeType != null && mimeType.contains("png")) {
            format = Bitmap.CompressFormat.PNG;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The bytes are built in memory first, so the file is opened only once the final
            // output is known.
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(format, quality, bos);
            // JPEG quality drops by 10 from 100 while the output is over 1 MB, down to 20 at the
            // lowest: 100, 90, and so on to 20. PNG is written once.
            while (format == Bitmap.CompressFormat.JPEG && bos.size() > 1024 * 1024 && quality > 20) {
                bos.reset();
                quality -= 10;
                bitmap.compress(format, quality, bos);
            }
            out = new FileOutputStream(file);
            bos.writeTo(out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Decodes the image at path scaled down to about width x height. */
    public static Bitmap compressImageSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample doubles while one more halving still leaves both sides at least the
            // target: 4000x3000 for 1000x1000 stops at 2, giving 2000x1500, because 3000 / 4 is
            // 750. A target of 0 or less decodes full size.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Null when the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio follows width and height; bad sizes
        // return the input.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Rotation in degrees that the photo's EXIF data asks for. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Flip and transpose orientations also give 0.
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file counts as not rotated.
            return 0;
        }
    }

    public static Bitmap rotaingImage(int angle, Bitmap bitmap) {
        // A null bitmap or angle 0 returns the same object; otherwise a new rotated bitmap is made
        // and the input stays as it was.
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Adds a saved image to the gallery. */
    public static void insertMediaLibrary(Context context, String filePath) {
        try {
            ContentValues values = new ContentValues();
            // The mime type is always image/jpeg, whatever the file holds.
            values.put(MediaStore.Images.Media.DATA, filePath);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The broadcast asks the media scanner to read the file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Request code that crop results come back with. */
    public static final int REQUEST_CROP = 69;

    /**
     * The result comes back with REQUEST_CROP to this activity.
     */
    public static void cropImage(Activity activity, Uri source, String fileName, int width, int height, float aspectX, float aspectY) {
        activity.startActivityForResult(cropIntent(activity, source, fileName, width, height, aspectX, aspectY), REQUEST_CROP);
    }

    public static void cropImage(Fragment fragment, Uri source, String fileName, int width, int height, float aspectX, float aspectY) {
        // The fragment form delivers the result to the fragment.
        fragment.startActivityForResult(cropIntent(fragment.getActivity(), source, fileName, width, height, aspectX, aspectY), REQUEST_CROP);
    }

    private static Intent cropIntent(Context context, Uri source, String fileName, int width, int height, float aspectX, float aspectY) {
        // The crop is written into the app's cache folder under fileName.
        Uri output = Uri.fromFile(new File(context.getCacheDir(), fileName));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Aspect values are cut to int: 1.5f becomes 1.
        intent.putExtra("aspectX", (int) aspectX);
        intent.putExtra("aspectY", (int) aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT, the crop goes to the file instead of into the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The read grant lets the crop app open the source uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Server image url at width x height (0 x 0 keeps the original size). */
    public static String getPhoto(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A "{size}" placeholder gets the larger side: 200x100 gives "200", and 0x0 from
        // getBigPhoto gives "0".
        if (url.contains("{size}")) {
            return url.replace("{size}", String.valueOf(Math.max(width, height)));
        }
        // Values not starting with http, such as local paths, come back unchanged.
        if (!url.startsWith("http")) {
            return url;
        }
        // An existing _W_H suffix before the extension is removed first so sizes don't stack:
        // ".../a_100_100.jpg" becomes ".../a.jpg".
        String clean = url.replaceAll("_\\d+_\\d+(\\.\\w+)$", "$1");
        if (width <= 0 || height <= 0) {
            return clean;
        }
        int dot = clean.lastIndexOf('.');
        int slash = clean.lastIndexOf('/');
        // No dot after the last slash means no extension to put the size before.
        if (dot <= slash) {
            return clean;
        }
        // ".../a.jpg" at 200x200 gives ".../a_200_200.jpg".
        return clean.substring(0, dot) + "_" + width + "_" + height + clean.substring(dot);
    }

    /** Image url sized for the screen's density. */
    public static String getPhoto(String url, Context context) {
        // xhdpi and above get 200 px, lower densities 100.
        int size = getDpi(context) >= DisplayMetrics.DENSITY_XHIGH ? 200 : 100;
        return getPhoto(url, size, size);
    }

    public static String getUserPhoto(String url) {
        return getPhoto(url, 200, 200);
    }

    public static String getPhotoToPlayer(String url) {
        return getPhoto(url, 400, 400);
    }

    /** The original image, without a size suffix. */
    public static String getBigPhoto(String url) {
        return getPhoto(url, 0, 0);
    }

    public static Uri getBigPhotoUri(String url) {
        return Uri.parse(getBigPhoto(url));
    }

    // ---------------------------------------------------------------- app and device

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // "" when package info or versionName is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Info of the app's own package; any failure gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The channel from the manifest's UMENG_CHANNEL meta-data, "" when absent. */
    public static String getChannelName() {
        try {
            Context context = BaseApplication.getBaseContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // The meta-data value may be a number, so it is turned to text with toString.
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMODEL() {
        return Build.MODEL;
    }

    @SuppressWarnings("MissingPermission")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, a denied phone permission included, gives "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** True when a process of this app is running. */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // startsWith also matches the app's named sub-processes, such as "pkg:remote".
            if (p.processName != null && p.processName.startsWith(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void hideSoftKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // Hides through the field's window token; nothing happens when either is null.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // Focus comes first, since the input method shows only for the focused view.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---------------------------------------------------------------- screens

    /** Screens are named, not linked, so this helper stays usable before they are built. */
    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A context that isn't an activity must start with NEW_TASK; without it startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the player screen. */
    public static void toPlayActivity(Context context) {
        if (context == null) {
            return;
        }
        start(context, screen(context, "com.dalvotix.client.play.ui.PlayerActivity"));
    }

    /** Plays the song and opens the player. */
    public static void playToActivity(Context context, Song song) {
        if (song != null) {
            // A null song still opens the player.
            PlayerFacade.play(song);
        }
        toPlayActivity(context);
    }

    public static void toMusicDetail(Context context, Song song) {
        if (context == null || song == null) {
            return;
        }
        Intent intent = screen(context, "com.dalvotix.client.play.MusicdetailActivity");
        android.os.Bundle bundle = new android.os.Bundle();
        // The song travels as a Serializable under the key "Song".
        bundle.putSerializable("Song", song);
        intent.putExtras(bundle);
        start(context, intent);
    }

    /** The player when the song is the one playing, else its detail page. */
    public static void toMusicDetailOrPlayer(Context context, Song song) {
        if (context == null || song == null) {
            return;
        }
        Song current = PlayerFacade.getCurrentSong();
        // Compared with Song.equals; with nothing playing the detail page opens.
        if (current != null && current.equals(song)) {
            toPlayActivity(context);
        } else {
            toMusicDetail(context, song);
        }
    }

    public static void toUserPage(Context context, int userId) {
        if (context == null) {
            return;
        }
        Intent intent = screen(context, "com.dalvotix.client.myhome.visitor.VisitorActivity");
        // The visitor screen reads the user id from this extra key.
        intent.putExtra("com.dalvotix.client.userId", userId);
        start(context, intent);
    }

    public static void toUserPage(Context context, User user) {
        // A null user opens nothing.
        if (user != null) {
            toUserPage(context, user.getId());
        }
    }

    public static void toSongListDetail(Context context, DJSongList songList) {
        if (context == null || songList == null) {
            return;
        }
        Intent intent = screen(context, "com.dalvotix.client.dj.DjListDetailActivity2");
        intent.putExtra("djsonglist_bundle_data", songList);
        start(context, intent);
    }

    /** Opens a live room through the transfer screen, which loads the room and picks its player. */
    public static void toLiveActivity(Context context, LiveRoomInfo roomInfo, String from) {
        if (context == null || roomInfo == null) {
            return;
        }
        Intent intent = screen(context, "com.dalvotix.client.live_audio.ui.LiveTransferActivity");
        // The room id is widened to long so the screen reads the same type that
        // toAudioLiveActivity sends; a long read of an int extra gives the default.
        intent.putExtra("room_id", (long) roomInfo.getRoomId());
        intent.putExtra("live_name", roomInfo.getNickName());
        intent.putExtra("from", from);
        start(context, intent);
    }

    /** Opens an audio live room through the transfer screen. */
    public static void toAudioLiveActivity(Context context, boolean isLiver, long roomId, String rainGifUrl, LiveInfoEntity liveInfo) {
        if (context == null) {
            return;
        }
        Intent intent = screen(context, "com.dalvotix.client.live_audio.ui.LiveTransferActivity");
        intent.putExtra("room_id", roomId);
        intent.putExtra("is_liver", isLiver);
        // A null url is sent as "".
        intent.putExtra("rain_gif_url", rainGifUrl == null ? "" : rainGifUrl);
        intent.putExtra("live_info", liveInfo);
        start(context, intent);
    }

    /** Opens the url in the system browser. */
    public static void startSysWeb(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // A failed start, such as no app for the url, is caught and printed.
            e.printStackTrace();
        }
    }

    /** The rank type menu under the anchor; picking an item hands its index to the listener. */
    public static void showWindowAsDropDown(Context context, final RankSelectListener listener, View anchor,
                                            ArrayList<RankPopupItem> items, int selected) {
        final PopupWindow popup = new PopupWindow(context);
        android.widget.LinearLayout list = new android.widget.LinearLayout(context);
        list.setOrientation(android.widget.LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        int pad = dip2px(context, 12);
        // Null items give an empty menu.
        for (int i = 0; items != null && i < items.size(); i++) {
            android.widget.TextView tv = new android.widget.TextView(context);
            // Each row shows the item's toString.
            tv.setText(String.valueOf(items.get(i)));
            tv.setPadding(pad, pad, pad, pad);
            // Only the row at selected is marked selected, for a selector state.
            tv.setSelected(i == selected);
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener gets the index.
                    popup.dismiss();
                    if (listener != null) {
                        listener.onSelect(index);
                    }
                }
            });
            list.addView(tv);
        }
        popup.setContentView(list);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable so taps outside and the back key can close it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
