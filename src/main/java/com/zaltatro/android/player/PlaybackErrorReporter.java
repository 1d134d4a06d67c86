/*
 * Reports a failed song playback to two analytics sinks: a key-value event through StatHelper and
 * a "SongPlayErr" event through Umeng's MobclickAgent. reportPlayError builds fields from the song
 * and maps the error code to a Chinese reason prefix; for network-related codes it also sets a
 * play-type field. It then appends the exception text and sends both events. Callers get the
 * single, lazily created instance through getInstance.
 */
package com.zaltatro.android.player;

import com.zaltatro.bi.NetworkTypeUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.stat.StatHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PlaybackErrorReporter {
    private static PlaybackErrorReporter instance;

    private PlaybackErrorReporter() {
        super();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. There is no
     * locking around the null check.
     */
    public static PlaybackErrorReporter getInstance() {
        if (instance == null) {
            instance = new PlaybackErrorReporter();
        }
        return instance;
    }

    public void reportPlayError(int code, Song song, Exception e) {
        // The artist field is read through getUser(), so a report without a song or user is logged
        // and dropped before anything is sent.
        if (song == null || song.getUser() == null) {
            KGLog.e("info", "播放出错回调的song实体为null或者歌曲user为null");
            return;
        }

        // Besides song name, artist name and id, every value here is a fixed literal, identical
        // for all reports.
        HashMap<String, String> data = new HashMap<>();
        data.put("a", "PlayFail");
        data.put("b", "播放失败");
        data.put("sap", "1");
        data.put("sty", "音频");
        data.put("sn", song.getName());
        data.put("sar", song.getUser().getName());
        data.put("fs", "失败");
        data.put("sh", String.valueOf(song.getId()));

        StringBuilder reason = new StringBuilder();
        // Codes 10 to 15 and the buffering, AIDL, no-network, SD-card, space and unbound-service
        // codes set 'pt' to network playback. Prepare, in-play and decode errors leave 'pt' unset.
        // An unlisted code adds no prefix, so 'ehc' holds only the exception text, or is empty
        // when e is null.
        switch (code) {
            case 10:
                // 创建文件失败
                data.put("pt", "网络播放");
                reason.append("创建文件失败：");
                break;
            case 11:
                // 获取文件长度时出错
                data.put("pt", "网络播放");
                reason.append("获取文件长度时出错:");
                break;
            case 12:
                // 网络超时
                data.put("pt", "网络播放");
                reason.append("网络超时：");
                break;
            case 13:
                // 网络异常
                data.put("pt", "网络播放");
                reason.append("网络异常：");
                break;
            case 14:
                // 文件未找到
                data.put("pt", "网络播放");
                reason.append("文件未找到:");
                break;
            case 15:
                // 服务器异常
                data.put("pt", "网络播放");
                reason.append("服务器异常:");
                break;
            case ISongPlayErrListener.PLAY_START_BUFF_ERR:
                // 播放网络歌曲开始缓冲时出错
                data.put("pt", "网络播放");
                reason.append("播放网络歌曲开始缓冲时出错:");
                break;
            case ISongPlayErrListener.PLAY_ON_BUFF_ERR:
                // 歌曲缓冲部分后出错无法继续缓冲
                data.put("pt", "网络播放");
                reason.append("歌曲缓冲部分后出错无法继续缓冲:");
                break;
            case ISongPlayErrListener.AIDL_ERR:
                // AIDL异常
                data.put("pt", "网络播放");
                reason.append("AIDL 异常:");
                break;
            case ISongPlayErrListener.NO_NET_CON_ERR:
                // 无网络连接
                data.put("pt", "网络播放");
                reason.append("无网络连接:");
                break;
            case ISongPlayErrListener.NO_SD_CARD:
                // 无SD卡
                data.put("pt", "网络播放");
                reason.append("无SD卡:");
                break;
            case ISongPlayErrListener.NO_ENOUGH_SPACE:
                // 存储空间不足
                data.put("pt", "网络播放");
                reason.append("存储空间不足:");
                break;
            case ISongPlayErrListener.SERVICE_UN_BIND:
                // 播放服务未绑定
                data.put("pt", "网络播放");
                reason.append("播放服务未绑定:");
                break;
            case ISongPlayErrListener.PLAY_PREPARE_ERR:
                // 播放音频文件准备时出现错误,如setDataSource(filePath);mPlayer.prepare();时出现错误
                reason.append("播放音频文件准备时出现错误,如setDataSource(filePath);mPlayer.prepare();时出现错误:");
                break;
            case ISongPlayErrListener.PLAY_ON_PLAY_ERR:
                // 开始播放后报错,准备完成之后,播放器出错(不包括解码)
                reason.append("开始播放后报错,准备完成之后,播放器出错(不包括解码):");
                break;
            case ISongPlayErrListener.PLAY_DECODE_ERR:
                // 播放时,解码出错
                reason.append("播放时,解码出错:");
                break;
            default:
                break;
        }

        // For example, code 12 with a SocketTimeoutException gives 'ehc' as the timeout prefix
        // followed by the exception's toString().
        if (e != null) {
            reason.append(e.toString());
        }
        // The same reason string goes into both the StatHelper event and the Umeng event.
        data.put("ehc", reason.toString());
        StatHelper.reportEvent(MyApplication.getContext(), data);

        //友盟记录
        try {
            // This second report is wrapped so that any failure, including in the network-type
            // lookup, is ignored. The network type is added only when it is non-null.
            HashMap<String, String> map = new HashMap<>();
            map.put("播放错误", reason.toString());
            map.put("id",String.valueOf(song.getId()));
            map.put("type",String.valueOf(song.getType()));
            String networkType = NetworkTypeUtil.getNetworkType(MyApplication.getContext());
            if(networkType != null){
                map.put("网络类型",String.valueOf(networkType));
            }
            MobclickAgent.onEvent(MyApplication.getContext(), "SongPlayErr", map);
        } catch (Exception ignored) {}
    }

}
