/*
 * Loads recommended background music one page at a time and publishes each page through a LiveData
 * list that observers watch. Every loadPage call starts a new RecommendLoader and records it as
 * the latest, so a reply to an older request is dropped. Callers can use hasNext and currentPage
 * to decide which page to ask for next.
 */
package com.zaltatro.svedit.backgroundmusic.musicselect.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.net.RecommendLoader;
import com.zaltatro.svedit.backgroundmusic.net.callback.MusicCallback;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicDataEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;

import java.util.List;

/**
 * viewmodel
 */
public class MusicSelectViewModel extends ViewModel {
    private boolean hasNext;
    private int currentPage;
    private MutableLiveData<List<BackgroundMusicEntity>> musicList;

    /**
     * Created lazily on first access, so observers and the success callback share one instance.
     */
    public MutableLiveData<List<BackgroundMusicEntity>> getMusicList() {
        if (musicList == null) {
            musicList = new MutableLiveData<>();
        }
        return musicList;
    }

    private RecommendLoader musicLoader;

    /**
     * 加载
     */
    public void loadPage(final int page) {
        // A fresh loader for each call; the callback compares its captured loader with
        // musicLoader, so only the most recent request can update state.
        final RecommendLoader loader = new RecommendLoader(1);
        musicLoader = loader;
        loader.loadRecommend(page, 20, 0, new MusicCallback() {
            @Override public void onSuccess(Object entity) {
                if (loader == musicLoader && entity instanceof BackgroundMusicDataEntity) {
                    BackgroundMusicDataEntity data = (BackgroundMusicDataEntity) entity;
                    List<BackgroundMusicEntity> list = data.list;
                    // hasNext and currentPage change only on a successful
                    // BackgroundMusicDataEntity reply to the latest request. Each such success
                    // replaces the whole list with that page's items.
                    hasNext = data.hasNext;
                    currentPage = page;
                    getMusicList().setValue(list);
                }
            }

            // Failures are only logged: the list, hasNext and currentPage keep their previous
            // values.
            @Override public void onError(String msg) {
                KGSvLog.e("MusicSelectViewModel", "onFail: msg=" + msg);
            }
        });
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
