/*
 * Checks whether a song may be played and, when it may not, tells the user through a player
 * broadcast or a toast. isResultOk and handleResponseMessage judge a song-info LogicResult by its
 * return code. isSongAvailable and checkSongPurchase judge a Song by its sale status, album id and
 * free flag. Each check returns true to let playback go on.
 */
package com.dalvotix.client.newplay.guard;

import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.player.manager.provider.PlaybackBroadcaster;
import com.zaltatro.common.util.AppContextProvider;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

/**
 * 播放前提条件检查
 */
public class SongGuard {

    /**
     * 歌曲结果
     */
    public static boolean isResultOk(LogicResult result) {
        // Fails only for an unsuccessful result whose code is one of the five listed; null,
        // success or any other code passes.
        return result == null || result.isSuccess() ||
                (result.getReturnCode() != 200049
                        && result.getReturnCode() != 200050
                        && result.getReturnCode() != 200051
                        && result.getReturnCode() != 200052
                        && result.getReturnCode() != 200053
                );
    }

    /***
     * 获取歌曲信息有错误消息需要广播给用户
     */
    public static boolean handleResponseMessage(LogicResult result) {
        // Returns false only after telling the user something: str1 is broadcast as it is,
        // otherwise the message is toasted. A failing result with neither still returns true.
        if (!isResultOk(result)) {
            String str1 = result.getStr1();
            if (!TextUtils.isEmpty(str1)) { //是否存在错误消息
                PlaybackBroadcaster.sendBroadcast(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", str1);
                return false;
            } else if (!result.isSuccess() && !TextUtils.isEmpty(result.getMessage())) {
                // The toast is shown directly when already on the main thread, otherwise it is
                // posted to the main handler. In that case the method returns without waiting.
                if (AppContextProvider.isMainThread()) {
                    ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                } else {
                    MyApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                        }
                    });
                }
                return false;
            }
            return true;
        }
        return true;
    }

    public static boolean isSongAvailable(Song song) {
        // A null song, sale status -100 or a non-positive album id counts as available. Statuses
        // -1 and 1 block, 2 depends on the free flag, and any other status passes.
        if (song == null || song.getSaleStatus() == -100
                || song.getAlbumId() <= 0) {
            return true;
        }
        boolean available = true;
        switch (song.getSaleStatus()) {
            case -1:
                available = false;
                break;
            case 1:
                available = false;
                break;
            case 2:
                available = (song.getIsFree() != 0);
                break;
        }
        return available;
    }

    public static boolean checkSongPurchase(Song song, int pageFrom) {
        if (isSongAvailable(song) || song.getAlbumId() <= 0) {
            return true;
        }
        // 歌曲不允许播放
        switch (song.getSaleStatus()) {
            case -1:
                // The broadcast text joins message, message, code and album id with pipes. For
                // example, status 1 with message x and album 42 gives x|x|200051|42.
                PlaybackBroadcaster.sendBroadcast(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", String.format("%s|%s|%s|%s", song.getMsg(), song.getMsg(), 200053, song.getAlbumId()));
                return false;
            case 1:
                PlaybackBroadcaster.sendBroadcast(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", String.format("%s|%s|%s|%s", song.getMsg(), song.getMsg(), 200051, song.getAlbumId()));
                return false;
            case 2:
                // For a non-free song without a message, the first field falls back to a fixed
                // text when pageFrom is 1 and to the buy-album string otherwise. The second field
                // stays the raw message.
                if (song.getIsFree() == 0) {
                    // 购买专辑才能播放
                    PlaybackBroadcaster.sendBroadcast(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", String.format("%s|%s|%s|%s",
                            !TextUtils.isEmpty(song.getMsg()) ? song.getMsg() :
                                    (pageFrom == 1 ? "亲，购买专辑才能够评论哦" :
                                            (pageFrom == 2 ? MyApplication.getContext().getString(R.string.dialog_buy_album_tips)
                                                    : MyApplication.getContext().getString(R.string.dialog_buy_album_tips))), song.getMsg(), 200049, song.getAlbumId()));
                    return false;
                }
                return true;
            case 3:
                return true;
        }
        return true;
    }

}
