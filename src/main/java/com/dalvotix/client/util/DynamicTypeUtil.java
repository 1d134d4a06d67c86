/*
 * Turns a Dynamic feed entry into a one-line Chinese activity label, and formats a user mention
 * token for embedding in text. getTypeString checks the type codes in a fixed order and uses
 * getDynamicType to choose between two wordings. getYcFcBz supplies the category word for the
 * three song codes.
 */
package com.dalvotix.client.util;

import com.dalvotix.client.interaction.entity.Dynamic;

public class DynamicTypeUtil {
    public static String getTypeString(Dynamic d) {
        // These three codes take the title from the attached song rather than from getDynamicName.
        if ("fc".equals(d.getType()) || "yc".equals(d.getType()) || "bz".equals(d.getType())) {
            // Dynamic type 16 gives the share wording here and in the video branches; any other
            // value gives the publish wording with the category word, e.g. "yc" with type 3 gives
            // publish plus the original-work word.
            if (d.getDynamicType() == 16) {
                return "分享单曲《" + d.getSong().getName() + "》";
            }
            return "发布" + getYcFcBz(d.getType()) + "：《" + d.getSong().getName() + "》";
        }
        if ("tw".equals(d.getType())) {
            return "分享图片";
        }

        if ("zj".equals(d.getType())) {
            if (d.getDynamicType() == 5)
                return "创建专辑《" + d.getDynamicName() + "》";
            return "分享专辑《" + d.getDynamicName() + "》";
        }

        if ("gd".equals(d.getType())) {
            if (d.getDynamicType() == 15)
                return "创建歌单《" + d.getDynamicName() + "》";
            return "分享歌单《" + d.getDynamicName() + "》";
        }

        if ("video".equals(d.getType())) {
            // Book-title marks already in the name are stripped because the label adds its own
            // pair, so a name of 《A》 is shown once-wrapped, not as 《《A》》.
            String name = d.getDynamicName().replace("《", "").replace("》", "");
            if (16 == d.getDynamicType()) {
                return "分享视频《" + name + "》";
            }
            return "发布视频《" + name + "》";
        }
        if ("videos".equals(d.getType())) {
            String name = d.getDynamicName().replace("《", "").replace("》", "");
            if (16 == d.getDynamicType()) {
                return "分享合拍视频《" + name + "》";
            }
            return "发布合拍视频《" + name + "》";
        }

        if ("vlog".equals(d.getType())) {
            String name = d.getDynamicName().replace("《", "").replace("》", "");
            if (16 == d.getDynamicType()) {
                return "分享Vlog视频《" + name + "》";
            }
            return "发布Vlog视频《" + name + "》";
        }

        // An unrecognised type code yields an empty label rather than null.
        return "";
    }

    private static String getYcFcBz(String type) {
        if ("fc".equals(type)) {
            return "翻唱";
        } else if ("yc".equals(type)) {
            return "原创";
        }
        // Any code other than fc or yc falls through to the accompaniment word; getTypeString only
        // reaches this with bz.
        return "伴奏";
    }

    public static String getUserAtString(String name, int userID) {
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled
        // again; String.valueOf makes a null name the text null. Example: name a"b with id 7 gives
        // @{{"id":7,"name":"a\"b"}}@.
        return "@{{" + "\"id\":" + userID + "," + "\"name\":\"" + String.valueOf(name).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}@";
    }

}
