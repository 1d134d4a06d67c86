/*
 * Counting helpers for MobclickAgent. Each method sends one hard-coded event id; a few choose the
 * id from an int code or attach a small attribute map. The string constants name statistics
 * categories and the SHARE_ constants number share targets, but no method here reads the category
 * strings. The methods are stateless and may be called in any order.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmentStatisticsUtils {
    public static final String ument_statistics_type_music_library_recomment_songlist = "music_library_recomment_songlist";//音乐库-首页-推荐歌单统计
    public static final String ument_statistics_type_music_library_day_recomment = "music_library_day_recomment";//音乐-首页-每日推荐统计
    public static final String ument_statistics_type_music_library_topic = "music_library_topic";//音乐库-首页-歌单统计
    public static final String ument_statistics_type_songlist = "songlist";//歌单统计
    public static final String ument_statistics_type_topic= "topic";//专题统计
    public static final String ument_statistics_type_song = "song";//单曲统计
    public static final String ument_statistics_type_error = "error";//错误
    public static final String ument_statistics_type_liveroom = "liveroom";//直播房间页统计
    public static final String ument_statistics_type_app = "app";//app推送
    /**
     * Share targets are numbered 1 to 7. Of these, addUmentShareEvent below matches only
     * SHARE_ERROR; its other cases use the codes 102 to 106 instead.
     */
    public static final int SHARE_QZONE = 1;
    public static final int SHARE_ERROR = 2;
    public static final int SHARE_WEIXIN = 3;
    public static final int SHARE_WECHATMOMENTS = 4;
    public static final int SHARE_SINA = 5;
    public static final int SHARE_QQ_FRIENTD = 6;
    public static final int COPY_URL = 7;

    //统计各个下载方式的下载次数
    public static void addUmentDownloadMusicByType(Context context,int downloadType){
        // Only codes 1, 2 and 3 send an event; any other downloadType is ignored without a report.
        switch (downloadType){
            case 1:
                MobclickAgent.onEvent(context,"v586_download_standard");
                break;
            case 2:
                MobclickAgent.onEvent(context,"v586_download_clear");
                break;
            case 3:
                MobclickAgent.onEvent(context,"v586_download_fluent");
                break;
        }

    }

    //VIP购买音乐成功时 增加歌曲购买成功支付次数
    public static void addUmentDownloadSucessAndPayCount(Context context,int payCount){
        // The map always carries the same fixed pair, and the per-call quantity travels only as
        // the event's numeric value. For example, payCount 3 sends value 3 with the attribute
        // payCount=rechargeCount.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("payCount","rechargeCount");
        // onEventValue records payCount as a value attached to the event, rather than adding to a
        // plain count.
        MobclickAgent.onEventValue(context,"v586_paymusic_success",hashMap,payCount);
    }

    //统计歌曲购买时充值失败的次数
    public static void addUmentRechargeSongFailCount(Context context){
        MobclickAgent.onEvent(context,"v600_Whole_paymusic_recharge");
    }

    //统计全屏模式下的总次数
    public static void addUmentFullScreenCountByCommonLiveRoom(Context context){
        MobclickAgent.onEvent(context,"v586_room_normal_fullscreen");
    }

    //统计全屏模式下在打开礼物列表时的次数
    public static void addUmentGiftListClickOnFullScreenCountByCommonLiveRoom(Context context){
        MobclickAgent.onEvent(context,"v586_room_normal_fullscreen_gift");
    }

    //统计全屏模式下在发送礼物时的次数
    public static void addUmentSendGiftClickOnFullScreenCountByCommonLiveRoom(Context context){
        MobclickAgent.onEvent(context,"v586_room_normal_fullscreen_giftdone");
    }

    //统计弹幕窗口中弹幕发送成功的总次数
    public static void addUmentScreenDanmakuClickCount(Context context){
        MobclickAgent.onEvent(context,"v580_room_barrage_captionclick");
    }
    /**
     * 通过推送进入Application时的次数
     */
    public static void addUmentPushOpenAppCount(Context context){
        MobclickAgent.onEvent(context,"PushStartApplication");
    }
    /**
     * 清空最近播放列表统计
     */
    public static void addUmentClearRecentPlaylist(Context context){
        MobclickAgent.onEvent(context,"v_5_4_0_clean_in_naerlylist");
    }
    /**
     * 收藏歌单列表点击同步收藏统计
     */
    public static void addUmentSyncCollectionListClickCount(Context context){
        MobclickAgent.onEvent(context,"v_5_4_0_update_in_collection");
    }
    /**
     * 下载歌曲列表Tab点击时统计(单曲页面——下载)
     */
    public static void addUmentDownloadSongListTabClickCount(Context context){
        MobclickAgent.onEvent(context,"v_5_4_0_play_in_download");
    }
    /**
     * 收藏歌曲列表Tab点击时统计(单曲页面——收藏)
     */
    public static void addUmentCollectionListTabClickCount(Context context){
        MobclickAgent.onEvent(context,"v_5_4_0_play_in_collection");
    }
    /**
     * 近期播放列表点击时统计(单曲页面——近期播放)
     */
    public static void addUmentRecentPlayListTabClickCount(Context context){
        MobclickAgent.onEvent(context,"v_5_4_0_play_in_naerly_play");
    }
    /**
     * 进入播放界面的次数
     */
    public static void addUmentEnterintoPlayPageCount(Context context){
        MobclickAgent.onEvent(context,"enterintoPlayPageCount");
    }

    /**
     * 增加友盟分享事件统计
     * @param str 分享的不同 专辑、歌手等
     */
    public static void addUmentShareEvent(Context context, int platform, String str,String type) {
        // shareContent is always put, even when type is null. type also decides whether str is
        // added under shareType, so an empty type yields a map with shareContent alone.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("shareContent",type);
        if(!TextUtils.isEmpty(type)){
            hashMap.put("shareType",str);
        }
        // Only SHARE_ERROR (2) and the codes 102 to 106 send an event, each under its own id. Any
        // other platform value sends nothing, including 101, 107 and the remaining SHARE_
        // constants.
        switch (platform){
            case SHARE_ERROR:
                MobclickAgent.onEvent(context,"share_error",hashMap);
                break;
            case 105:
                MobclickAgent.onEvent(context,"share_qzone",hashMap);
                break;
            case 106:
                MobclickAgent.onEvent(context,"share_sina",hashMap);
                break;
            case 102:
                MobclickAgent.onEvent(context,"Weixin",hashMap);
                break;
            case 103:
                MobclickAgent.onEvent(context,"share_wechat_moments",hashMap);
                break;
            case 104:
                MobclickAgent.onEvent(context,"share_qq_friends",hashMap);
                break;
        }
    }
}
