/*
 * Plays a fixed live stream full-screen on a surface view. openVideo releases any previous player,
 * builds a new one on streamUrl with the current surface holder, and prepares it asynchronously;
 * exceptions are only printed. The SurfaceHolder callbacks attach and detach the display as the
 * surface appears and goes away. onStop pauses, onResume starts again, and onDestroy releases the
 * player and abandons audio focus.
 */
package com.dalvotix.client.myhome.message;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.live.core.view.PlayerSurfaceView;

public class MyIjkPlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    IjkSingMediaPlayer player;
    PlayerSurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    RelativeLayout rootLayout;

    /**
     * The only stream openVideo ever plays.
     */
    String streamUrl = "rtmp://live.stream.example/live/test_stream";

    private String TAG = MyIjkPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.dalvotix.client.R.layout.activity_my_ijkplayer);

        // Native libraries are loaded before openVideo builds the first player.
        IjkSingMediaPlayer.loadNativeLibraries();

        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);

        surfaceView = (PlayerSurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);


        // Called before surfaceCreated has fired, so the holder's surface may not exist yet;
        // surfaceCreated passes the holder to the player again once it does.
        openVideo();



    }


    public void openVideo() {
        release();
        try {

            player = new IjkSingMediaPlayer();
            player.setDataSource(streamUrl);
            player.setDisplay(surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);

            player.prepareAsync();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field so the lifecycle and surface callbacks skip the player afterwards; audio
     * focus is abandoned only if a player existed.
     */
    public void release(){
        if (player != null) {
            player.release();
            player.reset();
            player = null;
            ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(player != null){
            // With a surface view present the player simply restarts; otherwise a new view
            // replaces the root layout's children, and its surfaceCreated callback reattaches the
            // display.
            if(surfaceView == null) {
                surfaceView = new PlayerSurfaceView(this);
                surfaceHolder = surfaceView.getHolder();
                surfaceHolder.addCallback(this);
                rootLayout.removeAllViews();
                rootLayout.addView(surfaceView);
            }else {
                player.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only pauses; onResume restarts the same player.
        if(player != null)
            player.pause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KGLog.d(TAG,"surfaceCreated "+holder.toString());
        if(player != null)
            player.setDisplay(holder);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KGLog.d(TAG,"surfaceDestroyed "+holder.toString());
        // Detaches the display so the player no longer holds the destroyed surface.
        if(player != null)
            player.setDisplay(null);

    }
}
