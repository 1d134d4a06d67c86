/*
 * Shared base for the player page's logic views. It passes the name, activity and root view to
 * ActivityLogic and gives empty defaults for every playback-state callback and for
 * Handler.Callback, so subclasses override only the events they need. An executor and a handler
 * can be injected through setters, but this class only stores them. onStart and onStop flip the
 * protected started flag for subclasses to check, and showToast shows a short toast.
 */
package com.dalvotix.client.play.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalratia.wsing.base.ActivityLogic;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.android.player.OnPlayStateListener;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.MyApplication;

import java.util.concurrent.ExecutorService;

/**
 * 播放页逻辑view
 */
public abstract class BasePlayerLogicView extends ActivityLogic implements OnPlayStateListener, Handler.Callback {
    /**
     * True between onStart and onStop. Only those two methods change it here.
     */
    protected boolean started = false;

    public BasePlayerLogicView(String name, SingBaseCompatActivityWithLogicView activity, View layoutView) {
        super(name, activity, layoutView);
    }


    private ExecutorService executorService;

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Hook with no default work and no caller in this class. Subclasses call it themselves, as
     * BlurLogicView does from its constructor.
     */
    protected void onInitView() {

    }

    private Handler handler;
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }



    @Override
    public boolean handleMessage(Message msg) {
        // Returns true, so every message counts as handled even though this default does nothing
        // with it.
        return true;
    }

    @Override
    public void OnPlayStateInit() {

    }

    @Override
    public void OnPlayStatePrepared() {

    }

    @Override
    public void OnPlayStateStart() {

    }

    @Override
    public void OnPlayStateStoped() {

    }

    @Override
    public void OnPlayStatePaused() {

    }

    @Override
    public void OnPlayStateError() {

    }

    @Override
    public void OnPlayStateOnBuff() {

    }

    @Override
    public void OnPlayStateEnd() {

    }

    @Override
    public void OnPlayOnResume() {

    }

    @Override
    public void OnPlayQueueNotify() {

    }

    @Override
    public void OnUnlockSong(SongToggle song) {

    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void showToast(String msg){
        // Built on the application context, so the toast needs no reference to the hosting
        // activity.
        Toast toast = Toast.makeText(MyApplication.getContext(),msg,
                Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }
}
