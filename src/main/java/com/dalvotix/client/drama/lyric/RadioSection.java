/*
 * Fills the radio drama panel of the play page: when a drama song is set, a RadioDramaRequest
 * fetches its info, supporting users and recommended dramas, and each result code arriving in
 * onLogicCallback is written into the single RadioInfoAdapter. Non-drama songs trigger no
 * requests. A later result with code 16 reloads only the supporting users for the current drama
 * song.
 */
package com.dalvotix.client.drama.lyric;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.drama.adapter.RadioInfoAdapter;
import com.dalvotix.client.drama.entity.RadioInfo;
import com.dalvotix.client.drama.request.RadioDramaRequest;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * 播放页广播剧信息板块。
 * <p>
 * 内部管理 {@link RadioInfoAdapter}，
 * 展示广播信息、支持用户、推荐广播三块内容。
 */
public class RadioSection extends SongPlaybackDelegate {

    private RecyclerView recycler;
    private RadioInfoAdapter adapter;
    private RadioInfo radioInfo;

    @Override
    protected BaseLogic createModel() {
        return newPresenter();
    }

    public RadioSection(SingBaseDelegateActivity activity) {
        super(activity);
    }

    @Override
    public void onSongChanged(Song song) {
    }

    @Override
    protected void initEvent() {

    }

    protected RadioDramaRequest newPresenter() {
        return new RadioDramaRequest(tag, this);
    }


    @Override
    protected void initView(View rootView) {
        recycler = rootView.findViewById(R.id.homeRecyclerView);
    }

    @Override
    protected void initData() {
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RadioInfoAdapter(activity);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onLogicCallback(LogicResult lr, int reqCode) {
        switch (reqCode) {
            // Code 1 replaces the radio info and redraws all rows; codes 3 and 5 hand over lists
            // only when non-null, while code 4 clears the supporting users explicitly.
            case 1:
                radioInfo = (RadioInfo) lr.getReturnObject();
                adapter.setRadioInfo(radioInfo);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                ArrayList users = (ArrayList) lr.getReturnObject();
                if (users != null) {
                    adapter.setSupportUsers(users);
                }
                break;
            case 4:
                if (adapter != null)
                    adapter.setSupportUsers(null);
                break;
            case 5:
                ArrayList recommendDramas = (ArrayList) lr.getReturnObject();
                if (recommendDramas != null) {
                    adapter.setRecRadios(recommendDramas);
                }
                break;
        }
    }

    @Override
    public void onSongSet(Song song) {
        // Returns early while no request object exists, before the song is examined.
        if (model == null)
            return;
        if (song.isDrama()) {
            adapter.setSong(song);
            ((RadioDramaRequest) model).requestRadioInfo(song.getId(), song.getType());
            ((RadioDramaRequest) model).requestRadioUsers(song.getId(), song.getType());
            // Recommended dramas are requested with the song's user id, so they are fetched only
            // when the song carries a user.
            if (song.getUser() != null) {
                ((RadioDramaRequest) model).requestRecommendDramas(song.getUser().getId(),song.getId(),song.getType());
            }
        }
    }

    @Override
    public void onResult(LogicResult lr, int reqCode) {
        // The superclass handles the result first; code 16 then refreshes the supporting users,
        // skipped for a missing or intercepted song and for non-drama songs.
        super.onResult(lr,reqCode);
        switch (reqCode) {
            case 16:
                if (song == null || song.intercept())
                    return;
                if (song.isDrama()) {
                    ((RadioDramaRequest) model).requestRadioUsers(song.getId(),song.getType());
                }
                break;
        }
    }
}
