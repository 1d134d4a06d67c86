package com.zaltatro.framework.download.provider;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 下载/缓存结果统计，作为友盟事件 "DownLoadStatistics" 上报
 */
public class DownLoadStatistics {

    /**
     * @param target   下载地址或歌曲 id
     * @param success  1 成功，0 失败
     * @param type     结果类型（1 成功，2 网络错误，3 服务器错误）
     * @param source   1 下载，2 播放缓存
     * @param fileName 文件名
     * @param errorMsg 失败说明，可为 null
     */
    public static void addService(String target, int success, int type, int source, String fileName,
                                  Context context, String errorMsg) {
        if (context == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("target", String.valueOf(target));
        map.put("success", String.valueOf(success));
        map.put("type", String.valueOf(type));
        map.put("source", String.valueOf(source));
        map.put("fileName", String.valueOf(fileName));
        if (errorMsg != null) {
            map.put("error", errorMsg);
        }
        MobclickAgent.onEvent(context, "DownLoadStatistics", map);
    }
}
