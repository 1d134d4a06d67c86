/*
 * Abstract base for play-page logic units built on ActivityLogic. It holds an executor and a
 * handler supplied from outside through setters. A resumed flag is set in onRefresh and cleared in
 * onInactive, and empty hooks cover load, show/hide, song changes, progress, errors and
 * completion, for subclasses to override as needed.
 */
package com.dalvotix.client.play.ui.controls;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalratia.wsing.base.ActivityLogic;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.MyApplication;

import java.util.concurrent.ExecutorService;

public abstract class PlayBaseLogic extends ActivityLogic implements Handler.Callback {
    private ExecutorService executor;
    private Handler handler;
    /**
     * True between onRefresh and onInactive, starting false, so subclasses can skip work while
     * inactive.
     */
    protected boolean resumed;

    public PlayBaseLogic(String TAG, SingBaseCompatActivityWithLogicView activityWithLogicView, View rootView) {
        super(TAG, activityWithLogicView, rootView);
        resumed = false;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Reports every message as handled and does nothing with it; subclasses override to act.
        return true;
    }

    /**
     * Subclasses restore their views' initial state here; the base does nothing.
     */
    protected void resetState() {
    }

    public void onLoad() {

    }

    public void onRelease() {

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        resumed = true;
    }

    public void onShow() {

    }

    public void onHide() {

    }

    @Override
    public void onInactive() {
        super.onInactive();
        resumed = false;
    }

    public void onSongChanged() {

    }

    public void onPlayInfoChanged(SongToggle songToggle) {

    }

    public void onProgress() {

    }

    public void onError() {

    }

    public void onComplete() {

    }

    public void onReset() {

    }

    public void showToast(String text){
        // Uses the application context so the toast does not depend on any activity's lifetime.
        Toast toast = Toast.makeText(MyApplication.getContext(),text,Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }
}
