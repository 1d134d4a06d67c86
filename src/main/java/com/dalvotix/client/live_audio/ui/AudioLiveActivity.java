package com.dalvotix.client.live_audio.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.kk.sleep.liveplayer.ILivePlaybackService;
import com.kk.sleep.liveplayer.InternalPlaybackService;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;

/**
 * The audio live room as a listener enters it from the transfer screen: it shows the room's name
 * and plays the room's stream through the live audio service while it is open.
 * Extras: "live_roomInfo" (RoomInfoEntity), "room_id" (long), "is_liver" (false for a listener).
 */
public class AudioLiveActivity extends SingBaseWorkerFragmentActivity {
    private RoomInfoEntity roomInfo;
    private boolean isLiver;
    private ILivePlaybackService playbackService;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = ILivePlaybackService.Stub.asInterface(service);
            startListening();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomInfo = (RoomInfoEntity) getIntent().getSerializableExtra("live_roomInfo");
        isLiver = getIntent().getBooleanExtra("is_liver", false);

        TextView nameView = new TextView(this);
        nameView.setGravity(Gravity.CENTER);
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.getNickName())) {
            nameView.setText(String.format("%s的直播间", roomInfo.getNickName()));
        }
        setContentView(nameView);

        bound = bindService(new Intent(this, InternalPlaybackService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Hands the room's stream addresses to the service ("a##b": the second is the retry) and plays. */
    private void startListening() {
        if (playbackService == null || roomInfo == null || roomInfo.getRtmp_url() == null
                || roomInfo.getRtmp_url().isEmpty()) {
            return;
        }
        playbackService.setLiveMode(false);
        playbackService.setAudioLiveInfo(TextUtils.join("##", roomInfo.getRtmp_url()), isLiver);
        playbackService.startPlay();
    }

    @Override
    protected void onDestroy() {
        if (playbackService != null) {
            playbackService.stopPlay();
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }
}
