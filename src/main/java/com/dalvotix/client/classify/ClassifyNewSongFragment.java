/*
 * Shows the newest songs of one classify category as a list with a play-all control. The Type
 * comes from the "classify" argument, and requestData asks the NewSongList presenter for page
 * pageNo + 1 of that style. Play all records a statistic, opens the music detail or player screen
 * and plays the loaded list from its first song. Playback callbacks, resuming and becoming visible
 * each redraw the rows.
 */
package com.dalvotix.client.classify;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.common.player.PlayerController;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.adapter.SongAdapter;
import com.dalvotix.client.classify.logic.NewSongList;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassifyNewSongFragment extends TDataListFragment {
    private ImageView playIcon;
    private TextView playName;
    private TipsDialog helpDialog;
    private JavaObjectFileUtil<ArrayList<String>> classifyRuleStore;
    private Type type;

    @Override
    protected void handleArguments(Bundle arguments) {
        Serializable classifyType = arguments.getSerializable("classify");
        // A missing type only toasts; requestData then returns without loading anything.
        if (classifyType == null) {
            showToast("找不到分类");
        } else {
            type = (Type) classifyType;
        }
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Opens the same "classify_rule" store used by the other classify pages.
        classifyRuleStore = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
    }

    @Override
    protected void initViews(View containerView) {
        super.initViews(containerView);
        playIcon = containerView.findViewById(R.id.play_icon);
        playName = containerView.findViewById(R.id.play_name);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Passing null drops the pull-to-refresh view from this list.
        recyclerLayout.setRefreshView(null);
        helpDialog = new TipsDialog(getActivity());
        helpDialog.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(Gravity.LEFT);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        playName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });
    }

    private void playAll() {
        // With an empty list, nothing is recorded, opened or played.
        if (dataList != null && !dataList.isEmpty()) {
            ClassifyStatistics.newMusicPlay(type.getStyle());
            // The detail or player screen is opened with a null argument before playback starts.
            ToolUtils.toMusicDetailOrPlayer(getActivity(), null);
            // Plays the whole loaded list, starting at index 0.
            PlayerController.playSongList(dataList, 0, true);
        }
    }

    @Override
    protected void requestData() {
        // No request is made until type is set.
        if (type == null) {
            return;
        }
        ((NewSongList) presenter).load(type.getStyle(), pageNo + 1);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_classify_new_song;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    protected NewSongList resetRefreshState() {
        // Builds a new NewSongList bound to tag and this fragment, so createPresenter and
        // createLogic each get a separate instance.
        return new NewSongList(tag, this);
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    protected SongAdapter buildAdapter() {
        // The adapter receives the dataList reference and the category type.
        return new SongAdapter(getActivity(), dataList, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // Every load marks the footer NO_MORE whatever the list holds.
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
    }

    @Override
    public void onPlaybackError() {
        // Each playback callback redraws every row so they can reflect the new playback state.
        super.onPlaybackError();
        ((SongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        ((SongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        ((SongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        ((SongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        ((SongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached or before the adapter exists; the
        // rows are redrawn only when both are ready and the page is visible.
        if (!isAdded()) {
            return;
        }
        if (isVisibleToUser && adapter != null) {
            ((SongAdapter) adapter).notifyDataSetChanged();
        }
    }
}
