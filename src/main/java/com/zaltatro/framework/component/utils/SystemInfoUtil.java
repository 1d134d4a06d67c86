/*
 * Gathers basic device facts: OS release, brand, model, language, whether the MIUI property is set
 * (read by running getprop), and a persistent device identifier. getAndroidId first checks the
 * stored preference, and generateAndroidId then checks an in-memory cache. Failing both, it reads
 * the system value or falls back to a random UUID, hashes the result with md5, and writes it to
 * both the cache and the preference so later calls return the same string.
 */
package com.zaltatro.framework.component.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.android.qmethod.pandoraex.c.e;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * 系统的基本信息
 */
public class SystemInfoUtil {

    /**
     * Null means not yet computed; setIsMIUI always recomputes it, while getIsMIUI computes it
     * only on first use.
     */
    public static Boolean isMIUI = null;

    public static void setIsMIUI()
    {
        isMIUI = isMIUI();
    }

    public static boolean getIsMIUI()
    {
        if (isMIUI == null)
        {
            isMIUI = isMIUI();
        }
        return isMIUI;
    }

    public static boolean isMIUI()
    {
        // True when the property ro.miui.ui.version.name is non-empty; TextUtils.isEmpty also
        // treats a null result from getSystemProperty as empty.
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name")))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static String getSystemProperty(String propName) {
        String line = "";
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Runs getprop as a child process and keeps only the first output line; readLine
            // returns null when nothing is printed, so the result may be null rather than empty.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            KGLog.e("ex" + ex.getMessage());
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    KGLog.e("Exception while closing InputStream",e.getMessage());
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * 系统版本   brand Model
     */
    public static String getPhoneInfo() {
        // Joins release, model and brand with #, e.g. release 13 gives 13#<model>#<brand>.
        return String.format("%s#%s#%s", getSystemVersion(), getSystemModel(), getDeviceBrand());
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取当前手机支持的语言列表
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return e.c();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * IMEI 手机设备唯一编号，不再读取，始终返回 null
     */
    public static String getIMEI(Context pContext) {
        TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        return null;
    }
    /**
     * @desc 获取AndroidId
     */
    private static volatile String androidIdCache = "";
    public static String getAndroidId(Context pContext) {
        // A missing value, an empty value and the literal string null all count as not stored and
        // trigger generation.
        String androidId = AppCommonPref.getInstance().getString("android_id", "");
        if (androidId == null || androidId.equals("") || androidId.equals("null")) {
            androidId = generateAndroidId(pContext);
        }
        return androidId;
    }

    /**
     * Synchronized, and androidIdCache is checked first, so concurrent first callers share one
     * identifier instead of each generating and storing its own.
     */
    private static synchronized  String generateAndroidId(Context pContext)
    {
        String androidId = "";
        if (!TextUtils.isEmpty(androidIdCache)) {
            return androidIdCache;
        }
        androidId = e.a(pContext.getContentResolver(), android.provider.Settings.System.ANDROID_ID);
        // Falls back to a random UUID with dashes removed (32 hex chars) when the read value is
        // null, equals this fixed rejected value, or is shorter than 15 characters.
        if(androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15)
        {
            androidId = UUID.randomUUID().toString().replace("-", "");
        }
        // Both sources are hashed, so the stored id is always 32 lowercase hex characters.
        androidId = md5(androidId);
        androidIdCache = androidId;
        AppCommonPref.getInstance().putString("android_id", androidId);
        return androidId;
    }

    /**
     * @desc md5加密 32位小写；输入为空或算法不可用时原样返回
     */
    private static String md5(String plainText) {
        String str = plainText;
        if (plainText != null && !"".equals(plainText)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so for non-ASCII input the hash
                // depends on that charset.
                md.update(plainText.getBytes());
                BigInteger hash = new BigInteger(1, md.digest());
                str = hash.toString(16);
                // BigInteger.toString drops leading zeros, so a digest whose first byte is 0x0a
                // yields 31 digits and gets one 0 prepended.
                while (str.length() < 32) {
                    str = "0" + str;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
}
