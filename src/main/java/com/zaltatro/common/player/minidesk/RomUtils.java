/*
 * Tests the manufacturer and build display in a fixed order (Xiaomi, Meizu, OPPO, Huawei, Coolpad)
 * and returns the first match, so a device passing several tests gets the earliest name. Both
 * strings are lowercased with Locale.US, and null becomes empty so contains() cannot fail on it.
 */
package com.zaltatro.common.player.minidesk;

import android.os.Build;

import java.util.Locale;

/**
 * Names the phone's ROM for the floating-window permission guide: "MIUI", "FLYME", "OPPO",
 * "EMUI", "COOLPAD", or "OTHER".
 */
final class RomUtils {

    private RomUtils() {
    }

    static String getRomName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase(Locale.US);
        // Each brand also accepts the push-message utility's ROM check, for devices whose
        // manufacturer string does not name the brand.
        if (manufacturer.contains("xiaomi") || com.zaltatro.cx.common.pushmessage.util.RomUtils.isMiui()) {
            return "MIUI";
        }
        if (manufacturer.contains("meizu") || display.contains("flyme")) {
            return "FLYME";
        }
        if (manufacturer.contains("oppo") || com.zaltatro.cx.common.pushmessage.util.RomUtils.isColorOs()) {
            return "OPPO";
        }
        if (manufacturer.contains("huawei") || com.zaltatro.cx.common.pushmessage.util.RomUtils.isHuawei()) {
            return "EMUI";
        }
        if (manufacturer.contains("coolpad") || manufacturer.contains("yulong")) {
            return "COOLPAD";
        }
        return "OTHER";
    }
}
