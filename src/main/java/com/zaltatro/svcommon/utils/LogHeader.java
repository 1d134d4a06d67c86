/*
 * Builds a one-line log prefix from the package name, version code, manufacturer, the string
 * returned by c.e.c(), the SDK level and the current local time.
 */
package com.zaltatro.svcommon.utils;

import android.os.Build;

import com.zaltatro.SvEnvInnerManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHeader {
    public static String buildLogHeader() {
        String appPackName = DeviceInfo.getAppPackageName(SvEnvInnerManager.getInstance().getContext());// 包名
        String appVersionCode = DeviceInfo.getVersionCode(SvEnvInnerManager.getInstance().getContext()) + "";// 版本号
        String phoneVendor = Build.MANUFACTURER;// 手机厂商
        String phoneModel = com.zaltatro.android.qmethod.pandoraex.c.e.c();// 手机型号

        String phoneSystemSdkVersion = Build.VERSION.SDK_INT + "";// 操作系统版本
        String phoneSystemResVersion = "";// 字符串类型；手机资源包版本号
        String isVoiceStatics = "h";// 字符串类型；

        String logMark = "";// 可通过日志提供者填写日志标记，主要标识那些是重要日志
        // 该字段可选，没有可先不填写。
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        String nowTime = formatter.format(new Date());
        // Shape: [p:pkg][42][maker][model][Android 30][][h][][yyyy-MM-dd_HH:mm:ss]. Fields are
        // bracketed in this fixed order, and the empty ones still show as [].
        String header = String
                .format("[p:%s][%s][%s][%s][Android %s][%s][%s][%s][%s]",
                appPackName, appVersionCode, phoneVendor, phoneModel,
                        phoneSystemSdkVersion, phoneSystemResVersion, isVoiceStatics,
                logMark, nowTime);
        return header;

    }
}
