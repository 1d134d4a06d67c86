/*
 * Shows a bottom sheet of actions for one song: download, play next and delete. The constructor
 * stores the song and the activity and builds a DownloadHelper for that song. onCreate lays out
 * the sheet and wires the three rows to onClick, which acts only while both song and activity are
 * set. Download checks login first and may show a login prompt instead. Delete is handed to the
 * callback set through setMoreCallback. After a handled tap the sheet cancels itself, except when
 * the login prompt was shown.
 */
package com.dalvotix.client.myhome.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ringtone.DownloadHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 作品列表
 * 更多对话框
 */
public class SongMoreDialog extends Dialog implements View.OnClickListener {
    private Song song;
    private LinearLayout nextPlayLayout, downloadLayout, deleteLayout;
    private SongMenuDialog2.Callback moreCallback;

    private Activity activity;
    private DownloadHelper downloadHelper;
    private LogoutDialog loginDialog;

    public SongMoreDialog(Activity context, Song song) {
        super(context, R.style.dialog_play_feature);
        this.song = song;
        this.activity = context;
        downloadHelper = new DownloadHelper(activity, song);
    }

    /**
     * Returns at once when LoginPanel.requireLogin(activity) returns true. Otherwise it shows a
     * two-button prompt that is built on first use and reused after. The confirm button opens
     * LoginActivity and then closes the prompt; the cancel button only closes it.
     */
    private void showLoginPrompt(){
        if(LoginPanel.requireLogin(activity)){
            return;
        }
        if(loginDialog==null){
            loginDialog = new LogoutDialog(activity).setCancelText("取消").setExitText("登录").setTitle("该操作要登录才能使用哦!").
                    setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    loginDialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    loginDialog.cancel();
                }
            });
        }
        loginDialog.show();
    }

    public void setMoreCallback(SongMenuDialog2.Callback moreCallback) {
        this.moreCallback = moreCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ugc_song_more);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        // -2 is WRAP_CONTENT, so the sheet is as tall as its rows, while its width is set to
        // ToolUtils.getWidth of the context.
        lp.height = -2;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SongMoreDialog.this.dismiss();
            }
        });

        findViewById(R.id.layout);

        deleteLayout = (LinearLayout) findViewById(R.id.more_delete_layout);
        downloadLayout = (LinearLayout) findViewById(R.id.more_download_layout);
        nextPlayLayout = (LinearLayout) findViewById(R.id.nextplay_layout);

        deleteLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        nextPlayLayout.setOnClickListener(this);

        // With no song, the rows keep their click listeners but their labels are greyed to
        // #BFBFBF, and onClick ignores taps. Each row is expected to hold a TextView as its second
        // child for the cast below.
        if (song == null) {

            ArrayList<LinearLayout> viewList = new ArrayList<LinearLayout>();
            viewList.add(downloadLayout);
            viewList.add(deleteLayout);
            viewList.add(nextPlayLayout);


            for (int i = 0; i < viewList.size(); i++) {
                LinearLayout childView = viewList.get(i);
                ImageView imageView = (ImageView) childView.getChildAt(0);
                TextView textView = (TextView) childView.getChildAt(1);
                textView.setTextColor(Color.parseColor("#BFBFBF"));
            }

        }
        // setSong ignores null, so when song is null this call leaves the field unchanged.
        setSong(song);
    }

    /**
     * A null argument is ignored, so the current song is never cleared through this method.
     * downloadHelper is not updated here; onClick hands it the current song before each download.
     */
    public void setSong(Song song) {
        if(song!=null) {
            this.song = song;
        }
    }

    @Override
    public void onClick(View v) {
        // With no song or no activity, the tap does nothing and the sheet stays open.
        if (song != null && activity != null) {
            switch (v.getId()) {
                case R.id.more_download_layout:// 下载
                    // Returning here skips the cancel() below, so the sheet stays open behind the
                    // login prompt.
                    if(!MyApplication.getInstance().isLogin){
                        showLoginPrompt();
                        return;
                    }
                    // Gives the helper the current song before each download, because setSong may
                    // have replaced the song after construction.
                    if(downloadHelper==null) {
                        downloadHelper = new DownloadHelper(activity, song);
                    }else {
                        downloadHelper.setSong(song);
                    }
                    downloadHelper.startDownload();
                    break;
                case R.id.nextplay_layout: // 下一首播放
                    UmengEventReporter.reportNextPlay(activity.getClass().getSimpleName());
                    PlayerController.playSong(song);
                    break;
                case R.id.more_delete_layout:// 删除
                    if(moreCallback!=null){
                        // The callback receives the song with code 1008. With no callback set,
                        // delete only closes the sheet.
                        moreCallback.onCallBack(song,1008);
                    }

                    break;

                default:
                    break;
            }
            // Reached after every handled row and after unknown ids alike, so the sheet closes
            // once the action has started.
            cancel();
        }
    }
}
