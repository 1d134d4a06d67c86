/*
 * Identifies the device's vendor ROM by reading Android system properties through the getprop
 * shell command. Each property getter runs getprop once and keeps the first output line in a
 * static cache, so later calls reuse it; a failed or empty read is cached as UNKNOWN. getRomType
 * chains these getters in a fixed order and turns the first recognised version into a label such
 * as MIUI_V8 or EMUI_4X, and isMiui tests that label. The other checks read one property or
 * delegate to the imported push SDKs.
 */
package com.zaltatro.cx.common.pushmessage.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class RomUtils {
    /**
     * Full-match patterns for the labels that getRomType builds; isMiui applies the MIUI one.
     */
    private static final Pattern miuiPattern =  Pattern.compile("MIUI_.*");
    private static final Pattern flymePattern =  Pattern.compile("FLYME_.*");
    private static final Pattern emuiPattern =  Pattern.compile("EMUI_.*");
    /**
     * Per-property caches filled on first read; once set, even to UNKNOWN, the getprop command is
     * not run again for that property.
     */
    static String miuiVersionCache = null;
    /**
     * Public, so code elsewhere can read it or preset a value that getDisplayId then returns
     * without running getprop.
     */
    public static String displayIdCache = null;
    static String emuiVersionCache = null;
    static String opporomVersionCache = null;
    static String vivoDisplayIdCache = null;

    /**
     * 获取小米MIUI版本号
     */
    public static String getMiuiVersionName() {
        String result;
        // Returns the cached value if one is set; otherwise it runs getprop once and caches the
        // result, which execGetprop never leaves null.
        if (miuiVersionCache != null) {
            result = miuiVersionCache;
        } else {
            result = execGetprop("getprop " + "ro.miui.ui.version.name");
            miuiVersionCache = result;
        }
        return result;
    }

    /**
     * 获取Flyme显示版本号
     */
    public static String getDisplayId() {
        String result;
        if (displayIdCache != null) {
            result = displayIdCache;
        } else {
            result = execGetprop("getprop " + "ro.build.display.id");
            displayIdCache = result;
        }
        return result;
    }

    /**
     * 获取Color系统版本号
     */
    public static String getColorOsVersion() {
        String result;
        if (opporomVersionCache != null) {
            result = opporomVersionCache;
        } else {
            result = execGetprop("getprop " + "ro.build.version.opporom");
            opporomVersionCache = result;
        }
        return result;
    }

    /**
     * 获取Fantouch显示版本号
     */
    public static String getVivoDisplayId() {
        String result;
        if (vivoDisplayIdCache != null) {
            result = vivoDisplayIdCache;
        } else {
            result = execGetprop("getprop " + "ro.vivo.os.build.display.id");
            vivoDisplayIdCache = result;
        }
        return result;
    }

    /**
     * 获取华为X版本号
     */
    public static String getEmuiVersion() {
        String result;
        if (emuiVersionCache != null) {
            result = emuiVersionCache;
        } else {
            result = execGetprop("getprop " + "ro.build.version.emui");
            emuiVersionCache = result;
        }
        return result;
    }

    private static String execGetprop(String command) {
        // Default kept when the command cannot run or its output is empty.
        String result = "UNKNOWN";
        Process process = null;
        BufferedReader input = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // Only the first output line is used as the value.
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            result = input.readLine();
            // readLine returns null when the process prints nothing, and TextUtils.isEmpty treats
            // null and empty alike, so an unset property becomes UNKNOWN.
            if (TextUtils.isEmpty(result)) {
                result = "UNKNOWN";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (process != null) {
                // Destroying the process in finally releases it whether or not the read succeeded.
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Tries each vendor property in turn and stops at the first recognised value, so later
     * properties are read only when earlier ones match nothing; the label itself is not cached.
     */
    private static String getRomType() {
        String name = "UNKNOWN";
        String miuiVersion = getMiuiVersionName();
        // These are exact matches only, so a value such as V5 or V12.5 matches none of them and
        // moves on to the display id checks.
        if (miuiVersion.equals("V6")) {
            name = "MIUI_V6";
        } else if (miuiVersion.equals("V7")) {
            name = "MIUI_V7";
        } else if (miuiVersion.equals("V8")) {
            name = "MIUI_V8";
        } else if (miuiVersion.equals("V9")) {
            name = "MIUI_V9";
        } else if (miuiVersion.equals("V10")) {
            name = "MIUI_V10";
        } else if (miuiVersion.equals("V11")) {
            name = "MIUI_V11";
        } else if (miuiVersion.equals("V12")) {
            name = "MIUI_V12";
        } else if (miuiVersion.equals("V13")) {
            name = "MIUI_V13";
        } else if (miuiVersion.equals("V14")) {
            name = "MIUI_V14";
        } else if (miuiVersion.equals("V15")) {
            name = "MIUI_V15";
        } else if (miuiVersion.equals("V16")) {
            name = "MIUI_V16";
        }else {
            String display = getDisplayId();
            // Prefix checks map major versions 3 to 7 to FLYME_nX, accepting the prefixes both
            // with and without OS exactly as written.
            if (display.startsWith("Flyeme OS 3")) {
                name = "FLYME_3X";
            } else if (display.startsWith("Flyeme OS 4")) {
                name = "FLYME_4X";
            } else if (display.startsWith("Flyme OS 5")) {
                name = "FLYME_5X";
            } else if (display.startsWith("Flyme OS 6")) {
                name = "FLYME_6X";
            } else if (display.startsWith("Flyme OS 7")) {
                name = "FLYME_7X";
            }  else if (display.startsWith("Flyeme 3")) {
                name = "FLYME_3X";
            } else if (display.startsWith("Flyeme 4")) {
                name = "FLYME_4X";
            } else if (display.startsWith("Flyme 5")) {
                name = "FLYME_5X";
            } else if (display.startsWith("Flyme 6")) {
                name = "FLYME_6X";
            } else if (display.startsWith("Flyme 7")) {
                name = "FLYME_7X";
            } else {
                String emuiVersion = getEmuiVersion();
                // The exact 3.0 value must be tested before the EmotionUI_3. prefix, which would
                // otherwise label it EMUI_3X.
                if ("EmotionUI_3.0".equals(emuiVersion)) {
                    name = "EMUI_3_0";
                } else if (emuiVersion.startsWith("EmotionUI_3.")) {
                    name = "EMUI_3X";
                } else if (emuiVersion.startsWith("EmotionUI_4.")) {
                    name = "EMUI_4X";
                } else if (emuiVersion.startsWith("EmotionUI_5.")) {
                    name = "EMUI_5X";
                } else {
                    if (emuiVersion.startsWith("EmotionUI_2.")) {
                        // Reads the single character at index 12, the first one after
                        // EmotionUI_2.; for EmotionUI_2.3 that is 3, which gives EMUI_2X.
                        String minVersion = emuiVersion.substring("EmotionUI".length() + 3, "EmotionUI".length() + 4);
                        try {
                            int min = Integer.parseInt(minVersion);
                            if (min >= 3) {
                                // Returns at once instead of assigning name, which skips the
                                // remaining vendor checks.
                                return "EMUI_2X";
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // 低于2.3的EMUI继续按ColorOS/Funtouch判断
                    String coloros = getColorOsVersion();
                    if (coloros.startsWith("V2.")) {
                        name = "COLOR_2X";
                    } else if (coloros.startsWith("V3.")) {
                        name = "COLOR_3X";
                    } else if (coloros.startsWith("V4.")) {
                        name = "COLOR_4X";
                    } else {
                        String vivo = getVivoDisplayId();
                        if (vivo.startsWith("Funtouch OS_2")) {
                            name = "VIVO_2X";
                        } else if (vivo.startsWith("Funtouch OS_3"))  {
                            name = "VIVO_3X";
                        } else if (vivo.startsWith("Funtouch OS_4")) {
                            name = "VIVO_4X";
                        } else {
                            // Final fallback: a fresh getprop of the display id rather than the
                            // cached copy, so an unrecognised ROM yields its raw display string or
                            // UNKNOWN.
                            name = execGetprop("getprop " + "ro.build.display.id");
                        }
                    }
                }
            }
        }

        return name;
    }

    /**
     * 判断是否为小米Rom
     */
    public static boolean isMiui() {
        String romType = getRomType();
        // True for MIUI_V6 to MIUI_V16, or when the raw display id fallback itself begins with
        // MIUI_; each call reruns getRomType.
        return romType != null && miuiPattern.matcher(romType).matches();
    }

    /**
     * 是否为ColorOS
     */
    public static boolean isColorOs() {
        String version =  getColorOsVersion();
        // True when the opporom property has a value, because an empty read has already become
        // UNKNOWN; the comparison ignores case.
        return TextUtils.isEmpty(version) || "UNKNOWN".equalsIgnoreCase(version) ? false : true;
    }

    /**
     * 判断是否为华为Rom
     */
    public static boolean isHuawei() {
        // Decided entirely by the imported MzSystemUtils.isHuaWei check, not by the EMUI property
        // read above.
        return MzSystemUtils.isHuaWei();
    }
    /**
     * OPPO - 查询 PUSH API版本是否符合调用条件
     */
    public static boolean isPushSupported(Context mContext) {
        // Delegates to PushManager.isSupportPush from the imported com.coloros.mcssdk SDK with the
        // given context.
        return PushManager.isSupportPush(mContext);
    }
}
