/*
 * Decides whether a song or a server result blocks playback for purchase reasons, and reports a
 * blocked case. Blocked cases go out as an action broadcast through PlayStateNotifier or, failing
 * that, as a toast. checkResult and isSongAvailable only classify and have no side effects.
 * handleResult and checkPurchase build on them, send the notice, and return false whenever they
 * send one. Every method treats a null argument as "not blocked" and returns true.
 */
package com.dalvotix.client.newplay.util;

import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.util.AppContextProvider;
import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

public class SongPurchaseChecker {
    /**
     * Returns false only for a non-success result whose return code is one of the five listed
     * codes; a null result, a success, or any other failure code counts as passing.
     */
    public static boolean checkResult(LogicResult result) {
        if (result == null) { return true; }
        if (result.isSuccess()) {
            return true;
        }else if (result.getReturnCode() == 200049
                || result.getReturnCode() == 200050
                || result.getReturnCode() == 200051
                || result.getReturnCode() == 200052
                || result.getReturnCode() == 200053) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when it actually shows something: the broadcast if str1 is present, or
     * else the message toast. A blocked result with both str1 and the message empty falls through
     * to true.
     */
    public static boolean handleResult(LogicResult result) {
        if (checkResult(result) == false) {
            String str1 = result.getStr1();
            if (!TextUtils.isEmpty(str1)) {
                PlayStateNotifier.notifyActionChanged(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground", str1);
                return false;
            } else {
                // Reaching here already implies the result is not a success, so the isSuccess
                // check always passes and only the empty-message test matters.
                if (!result.isSuccess() && !TextUtils.isEmpty(result.getMessage())) {
                    // Toasts must be shown on the main thread, so a call from any other thread is
                    // posted to the application's main handler instead.
                    if (AppContextProvider.isMainThread()) {
                        ToolUtils.showToast(MyApplication.getContext(),result.getMessage() );
                    } else {
                        MyApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showToast(MyApplication.getContext(),result.getMessage() );
                            }
                        });
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null song or a sale status of -100 is always available. Otherwise only songs with a
     * positive album id are checked: status -1 or 1 blocks, and status 2 blocks unless isFree is
     * nonzero. Any other status, or an album id of zero or less, is available.
     */
    public static boolean isSongAvailable(Song song) {
        if (song == null) { return true; }
        if (song.getSaleStatus() == -100) {
            return true;
        }
        if (song.getAlbumId() > 0) {
            switch (song.getSaleStatus()) {
                case -1:
                    return false;
                case 1:
                    return false;
                case 2:
                    return song.getIsFree() != 0;
            }
        }
        return true;
    }

    /**
     * Repeats the isSongAvailable decision and, for a blocked song, broadcasts
     * "msg|msg|code|albumId". For example, status 1 with msg "x" and album 42 sends
     * "x|x|200051|42". tipType matters only for status 2 with an empty msg.
     */
    public static boolean checkPurchase(Song song, int tipType) {
        if (isSongAvailable(song) == false && song.getAlbumId() > 0) {
            switch (song.getSaleStatus()) {
                case -1:
                    PlayStateNotifier.notifyActionChanged(MyApplication.getContext(),
                                        "com.dalvotix.android.music.player.delayed.state.notify.foreground",
                                        String.format("%s|%s|%s|%s",song.getMsg(), song.getMsg(), 200053, song.getAlbumId()));
                    return false;
                case 1: {
                    PlayStateNotifier.notifyActionChanged(MyApplication.getContext(),
                                        "com.dalvotix.android.music.player.delayed.state.notify.foreground",
                                        String.format("%s|%s|%s|%s", song.getMsg(), song.getMsg(), 200051, song.getAlbumId()));
                    return false;
                }
                // Status 2 only gets here with isFree == 0, because isSongAvailable passes free
                // songs. The first field falls back to the fixed literal when tipType is 1, or to
                // the dialog_buy_album_tips resource otherwise.
                case 2: {
                    if (song.getIsFree() == 0) {
                        PlayStateNotifier.notifyActionChanged(MyApplication.getContext(), "com.dalvotix.android.music.player.delayed.state.notify.foreground",
                                            String.format("%s|%s|%s|%s", !TextUtils.isEmpty(song.getMsg()) ? song.getMsg() : (tipType == 1 ? "亲，购买专辑才能够评论哦" : MyApplication.getContext().getString(R.string.dialog_buy_album_tips)), song.getMsg(), 200049, song.getAlbumId()));
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
