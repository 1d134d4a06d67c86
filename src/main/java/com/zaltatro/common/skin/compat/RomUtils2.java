/*
 * Identifies the device's vendor ROM family from system properties and maps it to a short tag
 * string that isMiui and isFlyme test. Each property is read by running the getprop command in a
 * child process and cached in a static field. getRomType checks the property groups in a fixed
 * order and returns the first match, falling back to the raw build display id.
 */
package com.zaltatro.common.skin.compat;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class RomUtils2 {
    /**
     * Each pattern must match the whole tag returned by getRomType, not just a prefix of it.
     */
    private static final Pattern miuiPattern = Pattern.compile("MIUI_.*");
    private static final Pattern flymePattern = Pattern.compile("FLYME_.*");
    private static final Pattern emuiPattern = Pattern.compile("EMUI_.*");
    /**
     * null means not yet read; after the first call the value, "UNKNOWN" included, is reused for
     * the life of the process.
     */
    static String miuiVersion = null;
    public static String buildDisplayId = null;
    static String emuiVersion = null;
    static String oppoVersion = null;
    static String vivoVersion = null;

    public static String getMiuiVersion() {
        if (miuiVersion == null) {
            miuiVersion = execGetProp("getprop ro.miui.ui.version.name");
        }
        return miuiVersion;
    }
    public static String getBuildDisplayId() {
        if (buildDisplayId == null) {
            buildDisplayId = execGetProp("getprop ro.build.display.id");
        }
        return buildDisplayId;
    }

    /**
     * ro.build.version.opporom
     */
    public static String getOppoVersion() {
        if (oppoVersion == null) {
            oppoVersion =  execGetProp("getprop ro.build.version.opporom");
        }
        return oppoVersion;
    }

    /**
     * ro.vivo.os.build.display.id
     */
    public static String getVivoVersion() {
        if (vivoVersion == null) {
            vivoVersion = execGetProp("getprop ro.vivo.os.build.display.id");
        }
        return vivoVersion;
    }
    /**
     * ro.build.version.emui
     */
    public static String getEmuiVersion() {
        if (emuiVersion == null) {
            emuiVersion =  execGetProp("getprop ro.build.version.emui");
        }
        return emuiVersion;
    }

    /**
     * Runs the command line and keeps only its first output line, destroying the child process in
     * finally so it does not outlive the call; an IOException or an empty first line yields
     * "UNKNOWN", never null.
     */
    private static String execGetProp(String pros) {
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(pros);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            if (!TextUtils.isEmpty(line)) return line;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return "UNKNOWN";
    }

    private static String getRomType() {
        String miuiVersion = getMiuiVersion();
        // "UNKNOWN" matches none of these names, so the checks fall through to the next family;
        // since the getters never return null, the equals and startsWith calls below cannot hit
        // null.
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
        } else {
            // Two spellings of the display id are accepted, with and without " OS" after the name,
            // each mapping a leading digit from 3 to 9 to its tag; the first prefix that matches
            // wins.
            String displayId = getBuildDisplayId();
            if (displayId.startsWith("Flyeme OS 3")) {
                return "FLYME_3X";
            }
            if (displayId.startsWith("Flyeme OS 4")) {
                return "FLYME_4X";
            }
            if (displayId.startsWith("Flyme OS 5")) {
                return "FLYME_5X";
            }
            if (displayId.startsWith("Flyme OS 6")) {
                return "FLYME_6X";
            }
            if (displayId.startsWith("Flyme OS 7")) {
                return "FLYME_7X";
            }
            if (displayId.startsWith("Flyme OS 8")) {
                return "FLYME_8X";
            }
            if (displayId.startsWith("Flyme OS 9")) {
                return "FLYME_9X";
            }
            if(displayId.startsWith("Flyeme 3")){
                return "FLYME_3X";
            }
            if(displayId.startsWith("Flyeme 4")){
                return "FLYME_4X";
            }
            if (displayId.startsWith("Flyme 5")) {
                return "FLYME_5X";
            }
            if (displayId.startsWith("Flyme 6")) {
                return "FLYME_6X";
            }
            if (displayId.startsWith("Flyme 7")) {
                return "FLYME_7X";
            }
            if (displayId.startsWith("Flyme 8")) {
                return "FLYME_8X";
            }
            if (displayId.startsWith("Flyme 9")) {
                return "FLYME_9X";
            }
            String emuiVersion = getEmuiVersion();
            // The exact 3.0 test has to run before the broader "3." prefix test, which would also
            // match it and give the general 3X tag.
            if ("EmotionUI_3.0".equals(emuiVersion)) {
                return "EMUI_3_0";
            }
            if (emuiVersion.startsWith("EmotionUI_3.")) {
                return "EMUI_3X";
            }
            if (emuiVersion.startsWith("EmotionUI_4.")) {
                return "EMUI_4X";
            }
            if (emuiVersion.startsWith("EmotionUI_5.")) {
                return "EMUI_5X";
            }
            if (emuiVersion.startsWith("EmotionUI_2.")) {
                // Index 12 is the character right after the 12-character prefix, so a value ending
                // in "2.3" gives "3" and the 2X tag, while "2.1" or a non-digit there falls
                // through to the next family.
                String second = emuiVersion.substring(12, 13);
                try {
                    int secondNumber = Integer.parseInt(second);
                    if (secondNumber >= 3) {
                        return "EMUI_2X";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            String oppoVersion = getOppoVersion();
            if (oppoVersion.startsWith("V2.")) {
                return "COLOR_2X";
            }
            if (oppoVersion.startsWith("V3.")) {
                return "COLOR_3X";
            }
            if (oppoVersion.startsWith("V4.")) {
                return "COLOR_4X";
            }
            String vivoVersion = getVivoVersion();
            if (vivoVersion.startsWith("Funtouch OS_2")) {
                return "VIVO_2X";
            }
            if (vivoVersion.startsWith("Funtouch OS_3")) {
                return "VIVO_3X";
            }
            if (vivoVersion.startsWith("Funtouch OS_4")) {
                return "VIVO_4X";
            }
            // No family matched, so the display id is read again, without the cache, and returned
            // as is.
            return execGetProp("getprop ro.build.display.id");
        }
    }



    /**
     * getRomType is recomputed on every call, although the properties behind it are cached.
     */
    public static boolean isMiui() {
        String romType = getRomType();
        return romType != null && miuiPattern.matcher(romType).matches();
    }

    public static boolean isFlyme() {
        String romType = getRomType();
        // True for a tag matching the pattern, or for any tag, including the raw display-id
        // fallback, whose lower-cased form contains the family name.
        return !TextUtils.isEmpty(romType) && (flymePattern.matcher(romType).matches() || romType.toLowerCase().contains("flyme"));
    }


}
