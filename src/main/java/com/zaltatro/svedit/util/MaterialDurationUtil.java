/*
 * Computes timeline timings for the session's material list from each item's effective duration: a
 * transition length between one clip and the next, and the summed duration before or through a
 * clip. The overloads without a list read the current list from SvEditSessionManager.
 */
package com.zaltatro.svedit.util;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;

import java.util.List;

public class MaterialDurationUtil {

    public static long getTransitionDuration(int fromPosition) {
        List<MaterialEditPlayerItem> playerItems = SvEditSessionManager.getInstance().getMaterialList();
        return getTransitionDuration(playerItems, fromPosition);
    }

    /**
     * The transition is sized by the shorter of this clip and the next. For example, 1700 and 2500
     * ms give 1700, which is in the over-1600 band, so the transition is 800 ms. For the last clip
     * the next duration counts as 0, so the result is -1, as it is for any clip under 500 ms.
     * fromPosition must be a valid index.
     */
    public static long getTransitionDuration(List<MaterialEditPlayerItem> playerItems, int fromPosition) {
        MaterialEditPlayerItem fromItem = playerItems.get(fromPosition);
        long duration = fromItem.getEffectiveDuration();

        long nextDuration = 0;
        if (playerItems.size() > fromPosition + 1) {
            MaterialEditPlayerItem toItem = playerItems.get(fromPosition + 1);
            nextDuration = toItem.getEffectiveDuration();
        }

        long minDuration = Math.min(duration, nextDuration);
        long transitionTime = -1;
        if (minDuration >= 2000) {
            transitionTime = 1000;
        } else if (minDuration >= 1000) {
            if (minDuration > 1800) {
                transitionTime = 900;
            } else if (minDuration > 1600) {
                transitionTime = 800;
            } else if (minDuration > 1400) {
                transitionTime = 700;
            } else if (minDuration > 1200) {
                transitionTime = 600;
            } else {
                transitionTime = 500;
            }
        } else if (minDuration >= 500) {
            transitionTime = 400;
        }

        return transitionTime;
    }

    /**
     * 计算某个视频片段之前的总时长
     */
    public static long getTotalDurationBefore(int fromPosition) {
        List<MaterialEditPlayerItem> playerItems = SvEditSessionManager.getInstance().getMaterialList();
        return getTotalDurationBefore(playerItems, fromPosition);
    }

    /**
     * 计算某个视频片段之前的总时长
     */
    public static long getTotalDurationBefore(List<MaterialEditPlayerItem> playerItems, int fromPosition) {
        // Sums the items before fromPosition; a position of 0 or less gives 0, and a position past
        // the end sums the whole list.
        long totalDuration = 0;
        for (int i = 0; i < playerItems.size(); i++) {
            if (i >= fromPosition) {
                break;
            }
            totalDuration += playerItems.get(i).getEffectiveDuration();
        }
        return totalDuration;
    }

    /**
     * 计算到某个视频片段为止（包含该片段）的总时长
     */
    public static long getTotalDurationThrough(int fromPosition) {
        List<MaterialEditPlayerItem> playerItems = SvEditSessionManager.getInstance().getMaterialList();
        long totalDuration = 0;
        // Same sum as getTotalDurationBefore, but the item at fromPosition is included.
        for (int i = 0; i < playerItems.size(); i++) {
            if (i > fromPosition) {
                break;
            }
            totalDuration += playerItems.get(i).getEffectiveDuration();
        }
        return totalDuration;
    }

}
