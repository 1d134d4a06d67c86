/*
 * Holds the current song and its playback progress for a player-screen delegate. setSong stores
 * the song and then calls the subclass hook onSongSet, and onResult takes progress from logic
 * results of type 5 before handing every result to the parent class.
 */
package com.dalvotix.client.drama.lyric;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.ModelDelegate;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.ui.PlayerActivity;

public abstract class SongPlaybackDelegate<L extends BaseLogic> extends ModelDelegate<L> {

    public float progress = 0f;
    public Song song;
    
    protected int mode = 0;

    public SongPlaybackDelegate(SingBaseDelegateActivity context) {
        super(context);
    }
    /**
     * 设置歌曲
     */
    public void setSong(Song song) {
        this.song = song;
        // The field is assigned before the hook, so onSongSet can already read this.song.
        onSongSet(song);
    }

    
    public abstract void onSongSet(Song song);

    public abstract void onSongChanged(Song song);

    /**
     * 更新解锁状态
     */
    public void updateUnlock(SongToggle event) {
        //同一首歌曲！
        if (song != null && song.getKey().equals(event.songId)) {
            // Unlock events for other songs, or with no song set, are ignored.
            song.unlock = event.enabled;
        }
    }

    public void onEvent(LogicResult event) {
    }
    
    //类型 5 的结果携带播放进度
    @Override
    public void onResult(LogicResult result, int logicType) {
        switch (logicType) {
        case 5:
            // Arg1 is stored as the float progress.
            progress = result.getArg1();
            break;
        default:
            break;
        }
        super.onResult(result, logicType);
    }
    
    public LyricViewManager getLyricManager2(){
    	if (activity instanceof PlayerActivity) {
    		return ((PlayerActivity)activity).getLyricManager();
		}
    	// Outside PlayerActivity, each call returns a new, uncached manager.
    	return new LyricViewManager();
    }


}
