/*
 * Shows the songs of one category, passed in as a serialized Type, in a vertical list with pages
 * of ten, and lets the user play them all from the first song. The fragment builds a
 * RankedSongList for its logic and another for its presenter. requestData asks the presenter for
 * the category's style and the next page number. updateLoadMoreState keeps load-more enabled until
 * a page comes back empty. The play icon and label both send the loaded list to PlayerController,
 * and each resume, refresh, visibility and playback callback rebinds every ClassifySiftSongAdapter
 * row.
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
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.player.PlayerController;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.logic.RankedSongList;
import com.dalvotix.client.classify.adapter.ClassifySiftSongAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassifySifySongFragment extends TDataListFragmentLazyLoading {
    private ImageView playIcon;
    private TextView playName;

    private TipsDialog tipDialog;
    private Type classifyType;
    private JavaObjectFileUtil<ArrayList<String>> ruleFile;

    /**
     * Stores the type under the "classify" key, which handleArguments reads back; a fragment built
     * without this factory has no type and loads nothing.
     */
    public static ClassifySifySongFragment newInstance(Type type) {
        ClassifySifySongFragment fragment = new ClassifySifySongFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("classify", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseLogic createLogic() {
        return createSongLogic();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        Serializable typeSerializable = bundle.getSerializable("classify");
        // A missing type only shows a toast, so classifyType stays null and requestData later
        // returns without loading.
        if (null == typeSerializable) {
            showToast("找不到分类");
            return;
        }
        classifyType = (Type) typeSerializable;
    }

    /**
     * Each call builds a new RankedSongList, so createLogic and createPresenter receive separate
     * instances, and requestData drives the presenter one.
     */
    protected RankedSongList createSongLogic() {
        return new RankedSongList(tag, this);
    }

    @Override
    protected ListLogic createPresenter() {
        return createSongLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongAdapter();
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
    protected void initState2() {
        super.initState2();
        setPageSize(10);
        ruleFile = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        playIcon = (ImageView) rootView.findViewById(R.id.play_icon);
        playName = (TextView) rootView.findViewById(R.id.play_name);
        // The sort label and help icon are hidden with INVISIBLE rather than GONE, so they still
        // take up their space in the layout.
        rootView.findViewById(R.id.tv_sort).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.iv_help).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
        tipDialog = new TipsDialog(getActivity());
        tipDialog.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(Gravity.LEFT);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The label and the icon share the same action, so both start the same play-all.
        playName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAllSongs();
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAllSongs();
            }
        });
    }


    private void playAllSongs() {
        // Nothing is counted or played until at least one page has loaded.
        if (null == dataList || dataList.isEmpty()) {
            return;
        }
        // The statistics call and the navigation come before playback starts, and the list is then
        // played from index 0, the first loaded song.
        ClassifyStatistics.newMusicPlay(classifyType.getStyle());
        ToolUtils.toMusicDetailOrPlayer(getActivity(), null);
        PlayerController.playSongList(dataList, 0, true);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void requestData() {
        // Without a category nothing is requested; otherwise the presenter gets the style and
        // pageNo + 1, so pageNo 0 asks for page 1 and pageNo 2 asks for page 3.
        if (null == classifyType) {
            return;
        }
        ((RankedSongList) presenter).load(classifyType.getStyle(), pageNo + 1);
    }

    protected ClassifySiftSongAdapter createSongAdapter() {
        return new ClassifySiftSongAdapter(getActivity(), dataList, classifyType, this);
    }

    @Override
    public void onResume() {
        // Every row is rebound on resume and after each playback event below, because playback can
        // change while the list is not drawn.
        super.onResume();
        ((ClassifySiftSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    protected void updateLoadMoreState(ArrayList dataList) {
        // Only an empty page ends paging. A short page, say 4 of 10 songs, still leaves load-more
        // in NORMAL, so one more request is made before NO_MORE is shown.
        if (dataList.size() == 0) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        } else {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        ((ClassifySiftSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        ((ClassifySiftSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        ((ClassifySiftSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        ((ClassifySiftSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        ((ClassifySiftSongAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, and then nothing is rebound; the
        // adapter may also still be null, which the next check guards.
        if (!isAdded()) {
            return;
        }

        if (isVisibleToUser && null != adapter) {
            ((ClassifySiftSongAdapter) adapter).notifyDataSetChanged();
        }
    }

}
