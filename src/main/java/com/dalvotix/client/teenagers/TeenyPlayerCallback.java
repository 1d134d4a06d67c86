/*
 * Player hook that holds back song starts until the teen-mode check passes. When a live current
 * activity exists and TeenyManager.needsCheck is true, onSongEvent returns false. After a 600 ms
 * delay on the main thread it checks again and shows the check dialog; passing the check starts
 * the same song through PlayerController.playSongFrom. Otherwise onSongEvent returns true at once.
 */
package com.dalvotix.client.teenagers;

import android.app.Activity;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.TeenyListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TeenyPlayerCallback extends TeenyListener.Stub {

    @Override
    public boolean onSongEvent(final Song song, final String source, final int type) {
        if (!ToolUtils.isDestroy(MyApplication.getInstance().getCurrentActivity()) && TeenyManager.getInstance().needsCheck()) {
            // The delay is followed by fresh checks of the activity and the status, since either
            // may change during the 600 ms.
            Observable.just(song)
                    .delay(600L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Song>() {
                               @Override
                               public void call(Song song) {
                                   playIfAllowed(song);
                               }

                               public void playIfAllowed(final Song song) {
                                   Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
                                   if (ToolUtils.isDestroy(currentActivity)) {
                                       return;
                                   }

                                   // If the check is no longer needed after the delay, this path
                                   // starts nothing.
                                   if (TeenyManager.getInstance().needsCheck()) {
                                       TeenyManager.getInstance().showCheckIfNeeded(currentActivity, new TeenyCheckDialog.CheckCallback() {
                                           @Override
                                           public void onVerified() {
                                               PlayerController.playSongFrom(song, source, type);
                                           }

                                           @Override
                                           public void onDismissed() {

                                           }
                                       });
                                   }
                               }
                           }
                            , new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    onError(throwable);
                                }

                                // Any error in the delayed chain starts the song without a check.
                                public void onError(Throwable throwable) {
                                    PlayerController.playSongFrom(song, source, type);
                                }
                            });
            return false;

        } else {
            return true;
        }
    }
}
