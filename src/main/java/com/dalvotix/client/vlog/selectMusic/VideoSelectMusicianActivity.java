/*
 * Lets the user pick music for a video: the activity starts with a recommended-song fragment and,
 * on a ValueHolder event with value 0, adds or reshows a search fragment in the same container.
 * Both fragments get the activity's intent extras as their arguments. A DownloadSongSuccess event
 * finishes the activity, and pausing the activity pauses the shared player.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.model.Song;

/*
 *tags:视频拍摄-选配乐
 */
public class VideoSelectMusicianActivity extends SingBaseCompatActivity {
    private RecSongFragment recSongFragment;
    private VideoSearchSongFragment searchSongFragment;
    /**
     * Only written in onNewIntent; the fragments get the extras of the first intent, not this
     * value.
     */
    private Song selectedSong;

    @Override
    protected int createContetntView() {
        return R.layout.activity_video_select_music;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectedSong = (Song) intent.getSerializableExtra("selectSong");
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {
        recSongFragment =new RecSongFragment();
        recSongFragment.setArguments(getIntent().getExtras());
        // Added without a back-stack entry, so Back does not pop the recommended list.
        getSupportFragmentManager().beginTransaction().add(R.id.content,recSongFragment).commit();

    }

    @Override
    protected void addListeners() {

    }

    /**
     * Only value 0 is handled. A search fragment that exists and is added is just shown. Otherwise
     * it is added on the back stack, so Back or its cancel button can pop it. A new fragment gets
     * the intent extras first. One that was popped and so is no longer added is added again as the
     * same instance.
     */
    public void onEventMainThread(ValueHolder entry){
        switch (entry.getValue()){
            case 0:
                if(searchSongFragment !=null){
                    if(searchSongFragment.isAdded()){
                        getSupportFragmentManager().beginTransaction().show(searchSongFragment).commit();
                        break;
                    }
                }else {
                    searchSongFragment =new VideoSearchSongFragment();
                    searchSongFragment.setArguments(getIntent().getExtras());
                }
                getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.content,searchSongFragment).commit();
                break;

        }
    }

    /**
     * Posted by VideoSelectSongAdapter once a song file is ready, so a finished download ends
     * music selection.
     */
    public void onEventMainThread(DownloadSongSuccess entry){
        finish();
    }
    /**
     * Returns the result of loginOneKey, which is null.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int responseCode) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player so a song being previewed stops when the activity leaves the
        // foreground.
        PlayerController.pause();
    }
}
