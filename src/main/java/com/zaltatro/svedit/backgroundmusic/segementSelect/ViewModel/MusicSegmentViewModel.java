/*
 * Loads the lyric file for a background music entity through LyricHelper and publishes the parsed
 * LyricData through a lazily created LiveData. loadLyric3 passes the audio's hash, name and
 * duration. On success the file at the returned path is parsed by LyricManager and set as the new
 * value. When no lyric is found only a log line is written, so observers see no change.
 */
package com.zaltatro.svedit.backgroundmusic.segementSelect.ViewModel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.download.lyric.LyricHelper;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;

public class MusicSegmentViewModel extends ViewModel {
    private MutableLiveData<LyricData> lyricData;

    /**
     * Creates the LiveData on first access, so observers and the success callback below always
     * share one instance.
     */
    public MutableLiveData<LyricData> getLyricData() {
        if (lyricData == null) {
            lyricData = new MutableLiveData<>();
        }
        return lyricData;
    }

    public void loadLyric3(BackgroundMusicEntity backgroundMusicEntity) {
        LyricHelper.getInstance().loadLyric2(SvEnvInnerManager.getInstance().getContext(),backgroundMusicEntity.audio.hash,backgroundMusicEntity.audio.audio_name,backgroundMusicEntity.audio.getDuration(),
                new LyricHelper.LyricCallback() {
                    @Override
                    public void onSuccess(String path, int qulityMode) {
                        KGSvLog.d("MusicSegmentViewModel", "onLyricLoadSuccess: ");
                        final LyricData data = LyricManager.getInstance().loadLyric(path).lyricData;
						// LiveData.setValue must be called on the main thread.
						getLyricData().setValue(data);
                    }

                    @Override
                    public void onNotFound() {
                        KGSvLog.d("MusicSegmentViewModel", "onLyricLoadFail: ");
                    }
                });
    }

}
