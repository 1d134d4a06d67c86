/*
 * Exposes lyric loading for the cut-music screen as LiveData that holds the path of a found lyric
 * file.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.download.lyric.LyricHelper;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;

public class CutMusicViewModel extends ViewModel {

    private MutableLiveData<String> lyric;

    public MutableLiveData<String> getLyric() {
        // The LiveData is created lazily on the first call, and every later call returns that same
        // instance.
        if (lyric == null) {
            lyric = new MutableLiveData<>();
        }
        return lyric;
    }
    public void loadLyric4(BackgroundMusicEntity backgroundMusicEntity) {
        LyricHelper.getInstance().loadLyric2(SvEnvInnerManager.getInstance().getContext(), backgroundMusicEntity.audio.hash, backgroundMusicEntity.audio.audio_name, backgroundMusicEntity.audio.getDuration(),
                new LyricHelper.LyricCallback() {
                    @Override
                    public void onSuccess(String path, int type) {
                        // setValue must run on the main thread; observers receive the path, and
                        // the type argument is ignored.
                        getLyric().setValue(path);
                    }

                    @Override
                    public void onNotFound() {
                        // A not-found result only logs, so the LiveData keeps its previous value
                        // and observers get no update.
                        KGSvLog.d("CutMusicViewModel", "onLyricLoadFail: ");
                    }
                });

    }

}
