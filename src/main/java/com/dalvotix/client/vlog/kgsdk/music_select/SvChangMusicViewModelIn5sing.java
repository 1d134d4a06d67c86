/*
 * Feeds the SDK's background-music list from the app's song-list request. loadMusicList asks for
 * songs, and the request reports back through onLogicCallback, which maps the action code to a
 * value posted to getMusicList(). Loaded songs become BackgroundMusicEntity items, an empty result
 * becomes an empty list, and failures become null, so observers can tell empty from failed.
 */
package com.dalvotix.client.vlog.kgsdk.music_select;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.svedit.backgroundmusic.SvChangMusicViewModel;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.vlog.selectMusic.SongListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 配乐ViewModel实现类
 */

public class SvChangMusicViewModelIn5sing extends SvChangMusicViewModel implements BaseLogic.LogicCallback {

    /**
     * This view model is passed as the callback, so the request's results come back to
     * onLogicCallback.
     */
    private SongListRequest songRequest = new SongListRequest("SvChangMusicViewModel", this);

    @Override
    public void loadMusicList() {
        // Asks for page 1 with 20 songs; this class requests no later pages.
        songRequest.loadSongs(1, 20);
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        switch (action) {
            // songs loaded
            case 32500:
                ArrayList<Song> songs = (ArrayList<Song>) result.getReturnObject();
                List<BackgroundMusicEntity> list = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    // Songs are converted in the order received, so the list order matches the
                    // result.
                    list.add(songs.get(i).toComMusicianEntity());
                }
                getMusicList().setValue(list);
                break;
            // empty result
            case 32503:
                ArrayList<BackgroundMusicEntity> listEmpty = new ArrayList<>();
                getMusicList().setValue(listEmpty);
                break;
            // load failed
            case 32501:
            case 32502:
            case 32504:
                getMusicList().setValue(null);
                break;
        }

    }


}
