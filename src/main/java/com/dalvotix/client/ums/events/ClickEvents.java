/*
 * Hands five click events to BiDataReportUtil, one parameterless static method per event id, each
 * forwarding its id string with the fixed action kind click and no extra fields.
 */
package com.dalvotix.client.ums.events;

import com.dalvotix.client.ums.BiDataReportUtil;

public class ClickEvents {
    /**
     * 播放结果页，品牌logo
     */
    public static void reportClick11() {
        // Only the id string differs between the five methods; the action kind never changes.
        BiDataReportUtil.reportAction("11", "click");
    }

    /**
     * 我的竞价
     */
    public static void reportClick12() {
        BiDataReportUtil.reportAction("12", "click");
    }

    /**
     * 开始练歌
     */
    public static void reportClick13() {
        BiDataReportUtil.reportAction("13", "click");
    }

    /**
     * 关闭练歌
     */
    public static void reportClick14() {
        BiDataReportUtil.reportAction("14", "click");
    }

    /**
     * 查看拿更多
     */
    public static void reportClick15() {
        BiDataReportUtil.reportAction("15", "click");
    }
}
