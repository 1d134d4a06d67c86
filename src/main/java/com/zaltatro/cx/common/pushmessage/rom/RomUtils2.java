/*
 * Works out which vendor ROM the device runs by reading system properties through a getprop shell
 * command, and caches each property in a static field the first time it is read. getRomType checks
 * the property groups in a fixed order and returns a label for the first one that matches; isMiui
 * tests that label against a prefix pattern. The remaining helpers check the manufacturer string,
 * start the Heytap push SDK, or defer to HuaweiPushChecker.
 */
package com.zaltatro.cx.common.pushmessage.rom;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class RomUtils2 {
    private static final Pattern miuiPattern = Pattern.compile("MIUI_.*");
    private static final Pattern flymePattern = Pattern.compile("FLYME_.*");
    private static final Pattern emuiPattern = Pattern.compile("EMUI_.*");

    /**
     * null means the property has not been read yet. Because runCommand never returns null, a
     * failed or empty read caches "UNKNOWN" and is never retried while the process runs.
     */
    static String miuiVersion = null;//当前系统的miui版本号
    public static String displayId = null;//当前系统的版本号
    static String emuiVersion = null;//当前系统的emui版本号
    static String oppoVersion = null;//当前系统的coloros版本号
    static String vivoDisplayId = null;//当前系统的vivo版本号

    public static String getMiuiVersion() {
        if (miuiVersion != null) {
            return miuiVersion;
        }
        return miuiVersion = runCommand("getprop ro.miui.ui.version.name");
    }

    /**
     * 获取当前版本号
     */
    public static String getDisplayId() {
        if (displayId != null) {
            return displayId;
        }
        return displayId = runCommand("getprop ro.build.display.id");
    }

    public static String getOppoVersion() {
        if (oppoVersion != null) {
            return oppoVersion;
        }
        return oppoVersion = runCommand("getprop ro.build.version.opporom");
    }

    public static String getVivoDisplayId() {
        if (vivoDisplayId != null) {
            return vivoDisplayId;
        }
        return vivoDisplayId = runCommand("getprop ro.vivo.os.build.display.id");
    }

    public static String getEmuiVersion() {
        if (emuiVersion != null) {
            return emuiVersion;
        }
        return emuiVersion = runCommand("getprop ro.build.version.emui");
    }

    /**
     * 执行相关命令
     */
    private static String runCommand(String cmd) {
        // Returns only the first line of the command's output, or "UNKNOWN" when that line is
        // empty or missing or the command throws an IOException.
        Process process = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String s = br.readLine();
            if (TextUtils.isEmpty(s)) {
                return "UNKNOWN";
            }
            return s;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // The process is destroyed on every path, including the early returns inside try,
                // so no getprop child is left running.
                process.destroy();
            }
        }

        // Only reached after an IOException, since both return paths in try exit before this line.
        return "UNKNOWN";
    }

    /**
     * 获取手机rom版本
     */
    private static String getRomType() {
        // Order matters: the groups are checked one after another and the first match wins, so a
        // device whose properties match two groups gets the label of the earlier group.
        String miuiVersion = getMiuiVersion();
        if (miuiVersion.equals("V6")) {
            return "MIUI_V6";
        } else if (miuiVersion.equals("V7")) {
            return "MIUI_V7";
        } else if (miuiVersion.equals("V8")) {
            return "MIUI_V8";
        } else if (miuiVersion.equals("V9")) {
            return "MIUI_V9";
        } else if (miuiVersion.equals("V10")) {
            return "MIUI_V10";
        } else if (miuiVersion.equals("V11")) {
            return "MIUI_V11";
        } else if (miuiVersion.equals("V12")) {
            return "MIUI_V12";
        } else if (miuiVersion.equals("V13")) {
            return "MIUI_V13";
        } else if (miuiVersion.equals("V14")) {
            return "MIUI_V14";
        } else if (miuiVersion.equals("V15")) {
            return "MIUI_V15";
        } else if (miuiVersion.equals("V16")) {
            return "MIUI_V16";
        }

        // Each check matches a prefix of the build display id and covers both the longer and the
        // shorter text form for each major version.
        String flymeVersion = getDisplayId();
        if (flymeVersion.startsWith("Flyeme OS 3")) {
            return "FLYME_3X";
        } else if (flymeVersion.startsWith("Flyeme OS 4")) {
            return "FLYME_4X";
        } else if (flymeVersion.startsWith("Flyme OS 5")) {
            return "FLYME_5X";
        } else if (flymeVersion.startsWith("Flyme OS 6")) {
            return "FLYME_6X";
        } else if (flymeVersion.startsWith("Flyme OS 7")) {
            return "FLYME_7X";
        } else if (flymeVersion.startsWith("Flyeme 3")) {
            return "FLYME_3X";
        } else if (flymeVersion.startsWith("Flyeme 4")) {
            return "FLYME_4X";
        } else if (flymeVersion.startsWith("Flyme 5")) {
            return "FLYME_5X";
        } else if (flymeVersion.startsWith("Flyme 6")) {
            return "FLYME_6X";
        } else if (flymeVersion.startsWith("Flyme 7")) {
            return "FLYME_7X";
        }

        String emuiVersion = getEmuiVersion();
        // The exact match comes first; otherwise "EmotionUI_3.0" would also match the
        // "EmotionUI_3." prefix check and get the 3X label.
        if ("EmotionUI_3.0".equals(emuiVersion)) {
            return "EMUI_3_0";
        } else if (emuiVersion.startsWith("EmotionUI_3.")) {
            return "EMUI_3X";
        } else if (emuiVersion.startsWith("EmotionUI_4.")) {
            return "EMUI_4X";
        } else if (emuiVersion.startsWith("EmotionUI_5.")) {
            return "EMUI_5X";
        } else if (emuiVersion.startsWith("EmotionUI_2.")) {
            // Index 12 is the first character after the 12-character prefix "EmotionUI_2.", so
            // "EmotionUI_2.3" gives "3" and returns EMUI_2X, while "EmotionUI_2.1" falls through
            // to the next checks.
            String temp = emuiVersion.substring(12, 13);
            try {
                int a = Integer.parseInt(temp);
                if (a >= 3) {
                    return "EMUI_2X";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String oppoVersion = getOppoVersion();
        if (oppoVersion.startsWith("V2.")) {
            return "COLOR_2X";
        } else if (oppoVersion.startsWith("V3.")) {
            return "COLOR_3X";
        } else if (oppoVersion.startsWith("V4.")) {
            return "COLOR_4X";
        }

        String vivoVersion = getVivoDisplayId();
        if (vivoVersion.startsWith("Funtouch OS_2")) {
            return "VIVO_2X";
        } else if (vivoVersion.startsWith("Funtouch OS_3")) {
            return "VIVO_3X";
        } else if (vivoVersion.startsWith("Funtouch OS_4")) {
            return "VIVO_4X";
        }

        // When nothing matches, the raw display id is returned from a fresh getprop call rather
        // than from the cached field.
        return runCommand("getprop ro.build.display.id");
    }

    public static boolean isMiui() {
        String rom = getRomType();
        // Only labels built from the version-name property start with that prefix, so a fallback
        // display id that merely contains the text elsewhere does not count.
        return rom != null && miuiPattern.matcher(rom).matches();
    }

    public static boolean isOppoRom() {
        String version = getOppoVersion();
        // Any readable value of the version property counts; its contents are not checked.
        return !TextUtils.isEmpty(version) && !"UNKNOWN".equalsIgnoreCase(version);
    }

    public static boolean isHuaweiPushSupported() {
        // Returns HuaweiPushChecker's result directly; HwPushClient uses it to set its available
        // flag.
        return HuaweiPushChecker.isSupported();
    }

    /**
     * 初始化 Heytap(OPPO) 推送，并返回当前设备是否支持该推送
     */
    public static boolean initHeytapPush(Context context, boolean openLog) {
        // The SDK is initialised before it is asked whether push is supported.
        HeytapPushManager.init(context, openLog);
        return HeytapPushManager.isSupportPush();
    }

    public static boolean isRealme() {
        String brand = Build.MANUFACTURER;
        // Matching is a case-insensitive substring check on the manufacturer, so any manufacturer
        // name that contains the word passes.
        return brand != null && brand.toLowerCase().contains("realme");
    }

    public static boolean isOppo() {
        String brand = Build.MANUFACTURER;
        return brand != null && brand.toLowerCase().contains("oppo");
    }

    public static boolean isOnePlus() {
        String brand = Build.MANUFACTURER;
        return brand != null && brand.toLowerCase().contains("oneplus");
    }

    public static boolean isAppUnavailable(Application context) {
        // Returns true for a null context or one whose resources are not available yet.
        return context == null || context.getResources() == null;
    }
}
