/*
 * Holds the recommended-track list and the two volume levels (0–10) for the music panel for as
 * long as the activity's view model lives. loadMusicList fetches one page through RecommendLoader
 * and posts the list on success or null on error; the panel reads these as loaded, empty or
 * failed. Volumes start at -1, meaning unset, and their getters lazily default them to 5.
 * onVolumeChanged writes new levels both here and into SvEditSessionManager.
 */
package com.zaltatro.svedit.backgroundmusic;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicDataEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.net.RecommendLoader;
import com.zaltatro.svedit.backgroundmusic.net.callback.MusicCallback;

import java.util.List;

public class SvChangMusicViewModel extends ViewModel{
    protected MutableLiveData<List<BackgroundMusicEntity>> musicList;
    protected RecommendLoader loader;
    protected int videoVolume;
    protected int backgroundVolume;

    public SvChangMusicViewModel() {
        backgroundVolume=-1;
        videoVolume=-1;
    }

    /**
     * Created lazily, so observers attached before any load still receive the same instance.
     */
    public MutableLiveData<List<BackgroundMusicEntity>> getMusicList() {
        if(musicList==null){
            musicList=new MutableLiveData<>();
        }
        return musicList;
    }

    /**
     * setValue must run on the main thread, so these callbacks are expected to arrive there. A
     * success whose payload is not a BackgroundMusicDataEntity posts nothing, which leaves the
     * panel on its loading text.
     */
    public void loadMusicList() {
        loader=new RecommendLoader(1);
        loader.loadRecommend(0, 20, 1, new MusicCallback() {
            @Override
            public void onSuccess(Object object) {
                if(object instanceof BackgroundMusicDataEntity){
                    List<BackgroundMusicEntity> list= ((BackgroundMusicDataEntity)object).list;
                    getMusicList().setValue(list);
                }
            }

            @Override
            public void onError(String message) {
                KGSvLog.e("SvChangMusicViewModel","onFail: msg="+message);
                getMusicList().setValue(null);
            }
        });
    }

    public int getBackgroundVolume() {
        if(backgroundVolume==-1){
            backgroundVolume=5;
        }
        return backgroundVolume;
    }

    /**
     * While the session disables video volume this returns 0 and overwrites the stored level, so
     * after re-enabling it still yields 0 until the slider changes; only an unset -1 becomes 5.
     */
    public int getVideoVolume() {
        if(!SvEditSessionManager.getInstance().getVideoVolumeEnable()){
            videoVolume=0;
        }
        if(videoVolume==-1){
            videoVolume=5;
        }
        return videoVolume;
    }


    //mode=0为视频，mode=1为背景音乐
    public void onVolumeChanged(int mode,int progress,boolean fromUser){
        switch (mode){
            case 0:
                videoVolume=toVolumeLevel(progress);
                SvEditSessionManager.getInstance().setVideoVolume(videoVolume);
                break;
            case 1:
                backgroundVolume=toVolumeLevel(progress);
                SvEditSessionManager.getInstance().setBackgroundAudioVolume(backgroundVolume);
                break;
        }
    }

    /**
     * Leaves 0–10 unchanged; 11 would wrap to 0.
     */
    public int toVolumeLevel(int progress) {
        return progress%11;
    }

}
