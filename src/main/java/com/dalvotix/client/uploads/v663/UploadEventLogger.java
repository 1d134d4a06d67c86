/*
 * Static wrappers that report upload-page user actions as analytics events through MobclickAgent.
 * Each call sends one fixed event ID with the application context. They keep no state.
 */
package com.dalvotix.client.uploads.v663;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 上传统计
 */
public class UploadEventLogger extends UmentStatisticsUtils {
    
    /** 上传页选歌 */
    public static void logSongChoose() {
        // Uses the application context from MyApplication rather than one supplied by the caller,
        // so no Activity reference is needed.
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_songchoose");
    }
    
    /** 上传页文件夹Tab */
    public static void logFolderTab() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_foldertab");
    }
    
    /** 上传页歌曲详情 */
    public static void logSongDetail() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_songdetail");
    }
    
    /** 上传页补充信息 */
    public static void logAddition() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition");
    }
    
    /** 上传页灵感 */
    public static void logAdditionInspiration() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_inspiration");
    }
    
    /** 上传页静态歌词 */
    public static void logStaticLyrics() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_staticlyrics");
    }
    
    /** 上传页动态歌词 */
    public static void logDynamicLyrics() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_dynamiclyrics");
    }
    
    /** 上传页动态关闭 */
    public static void logDynamicClose() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_dynamicclose");
    }
    
    /** 上传页消息关闭 */
    public static void logMessageClose() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_messageclose");
    }
    
    /** 上传页预览 */
    public static void logPreview() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_addition_preview");
    }
    
    /** 上传页点击上传 */
    public static void logClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_click");
    }
    
    /** 上传页上传成功 */
    public static void logSuccess() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_success");
    }

    /** 上传页上传失败<br>失败说明 */
    public static void logFail(String error) {
        // The error text is sent as the event's label value, alongside the fixed failure event ID.
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_myhome_upload_fail", error);
    }
}
