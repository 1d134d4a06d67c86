/*
 * Hosts the app's song picker for the SDK edit screen, which starts it with request 50001.
 * initViews adds SelectSongFragment, passing along the activity's extras. A ValueHolder event with
 * value 0 shows the search fragment. A DownloadSongSuccess event returns the downloaded song under
 * "selectSong" with RESULT_OK and closes the picker, and KG5singSvEditActivity reads that result.
 * Playback pauses whenever the activity pauses.
 */
package com.dalvotix.client.vlog.kgsdk.music_select;

import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.vlog.selectMusic.DownloadSongSuccess;
import com.dalvotix.client.vlog.selectMusic.SelectSongFragment;
import com.dalvotix.client.vlog.selectMusic.ValueHolder;
import com.dalvotix.client.vlog.selectMusic.VideoSearchSongFragment;

import java.io.Serializable;

public class VideoSelectMusicianActivityFromSDK extends SingBaseCompatActivity {

    private SelectSongFragment selectSongFragment;
    private VideoSearchSongFragment videoSearchSongFragment;
    private Song selectedSong;

    @Override
    protected BaseLogic creatLogic() {
        // loginOneKey returns null, so no logic object is created for this screen.
        return loginOneKey();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }


    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectedSong = (Song) intent.getSerializableExtra("selectSong");
    }

    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_video_select_music;
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected void initViews() {
        selectSongFragment = new SelectSongFragment();
        // The fragment receives the same extras the picker was launched with.
        selectSongFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.content, selectSongFragment).commit();
    }

    @Override
    protected void beginAction() {
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
    }

    public void onEventMainThread(ValueHolder valueHolder) {
        if (valueHolder.getValue() == 0) {
            // The search fragment is created once and reused. If it is already added it is only
            // shown; otherwise it is added with a back-stack entry, so Back removes it again.
            if (videoSearchSongFragment != null) {
                if (videoSearchSongFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().show(videoSearchSongFragment).commit();
                    return;
                }
            } else {
                videoSearchSongFragment = new VideoSearchSongFragment();
                videoSearchSongFragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.content, videoSearchSongFragment).commit();
        }
    }


    public void onEventMainThread(DownloadSongSuccess s) {
        Intent intent = new Intent();
        // The song is cast to Serializable for the intent extra, and "selectSong" is the key the
        // edit activity reads.
        intent.putExtra("selectSong", (Serializable) s.getSong());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the shared player stops any song preview when the picker leaves the foreground.
        PlayerController.pause();
    }

}
