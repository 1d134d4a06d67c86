/*
 * Sends fixed analytics event ids for the upload flow through MobclickAgent, using the application
 * context so that callers need no Context of their own.
 */
package com.dalvotix.client.uploads.v663;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Extends UmentStatisticsUtils, yet each method shown here calls MobclickAgent directly and uses
 * nothing from the parent.
 */
public class UploadStatistics extends UmentStatisticsUtils {

    /**
     * 点击选歌
     */
    public static void logSongChoose() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_songchoose");
    }

    /**
     * 点击文件夹选歌TAB
     */
    public static void logFolderTab() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_foldertab");
    }

    /**
     * 进入歌曲详情
     */
    public static void logSongDetail() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_songdetail");
    }

    /**
     * 点击附加
     */
    public static void logAddition() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition");
    }

    /**
     * 如何去灵感？按钮
     */
    public static void logAdditionInspiration() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_inspiration");
    }

    /**
     * 静态歌词按钮
     */
    public static void logAdditionStaticLyrics() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_staticlyrics");
    }

    /**
     * 动态歌词按钮
     */
    public static void logAdditionDynamicLyrics() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_dynamiclyrics");
    }

    /**
     * 关闭动态歌词
     */
    public static void logAdditionDynamicClose() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_dynamicclose");
    }

    /**
     * 关闭信息流
     */
    public static void logAdditionMessageClose() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_messageclose");
    }

    /**
     * Like most methods here it takes no arguments and only reports that the event happened.
     */
    public static void logAdditionPreview() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_preview");
    }

    /**
     * 点击+上传按钮
     */
    public static void logClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_click");
    }

    /**
     * 上传成功
     */
    public static void logSuccess() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_success");
    }

    /**
     * 上传失败
     */
    public static void logFail(String msg) {
        // The msg text goes with the event as its label string, so failures can be grouped by that
        // text; it is the only method here that attaches data.
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_fail", msg);
    }

}
