/*
 * Lists the music files found by scanning the directory passed in as "filter", sorted with
 * LetterComparator, with a SideBar of index letters that jumps the list to a section. initState2
 * hands the device storage paths to the loader, and loadData then shows the loading view and
 * starts the scan. The result arrives in onLogicCallback, where task 1 carries the file list and
 * task 2 shows the no-data view. The adapter is created in initState2, so initState2 must run
 * before initListeners, the side bar listener or getSelectedPath use it.
 */
package com.dalvotix.client.uploads.v663;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.framework.upload.provider.LocalMusicInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.ui.view.LetterComparator;
import com.dalvotix.client.uploads.ui.view.SideBar;
import com.dalvotix.client.uploads.v663.adapter.MusicFileAdapter;
import com.dalvotix.client.uploads.v663.scan.LocalMusicLoader;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.Collections;

public class ScanFileFragmentByWord extends SingBaseSupportFragment {

    private MusicFileAdapter adapter;
    private PullRefreshLoadRecyclerViewFor5sing recyclerPanel;
    private View loadingView;
    private String filter;
    private View noDataView;
    private ArrayList<String> filterResults;
    private SideBar sideBar;
    private ArrayList<String> sortLetters;

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    public static ScanFileFragmentByWord newInstance(String content) {
        ScanFileFragmentByWord fragment = new ScanFileFragmentByWord();
        Bundle args = new Bundle();
        // The value is stored with putSerializable but read back with getString in
        // handleArguments, which works because the stored value is a String.
        args.putSerializable("filter", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_file_by_word, null);
    }

    protected LocalMusicLoader createPresenter() {
        return new LocalMusicLoader(tag, this);
    }

    @Override
    protected void handleArguments(Bundle argument) {
        filter = argument.getString("filter");
    }

    @Override
    protected void initState2() {
        // The storage paths are given to the loader before any scan, so loadData relies on
        // initState2 having run first.
        filterResults = DeviceUtils.getStoragePaths();
        ((LocalMusicLoader) logic).setPathList(filterResults);
        // The adapter starts with a null list, and onLogicCallback fills it when the scan returns.
        adapter = new MusicFileAdapter(getActivity(), null);
    }

    @Override
    protected void initViews(View convertView) {
        recyclerPanel = (PullRefreshLoadRecyclerViewFor5sing) convertView.findViewById(R.id.ptr_recycle_parent);
        loadingView = convertView.findViewById(R.id.loading);
        noDataView = convertView.findViewById(R.id.noData);
        sideBar = (SideBar) convertView.findViewById(R.id.sidrbar);
    }

    public String getSelectedPath() {
        return adapter.getSelectedPath();
    }

    @Override
    protected void initListeners() {
        recyclerPanel.setRefreshView(null);
        recyclerPanel.setLoadMoreView(null);
        recyclerPanel.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerPanel.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void initAdapter() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String key) {
                // Only the first character of the touched key is used; getSectionPosition returns
                // -1 when no row has it, and then nothing scrolls.
                char positionChar = key.charAt(0);
                int position = adapter.getSectionPosition(positionChar);
                if (position != -1) {
                    LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerPanel.getRecyclerView().getLayoutManager();
                    // An offset of 0 puts the section's first row at the top of the list.
                    linearLayoutManager.scrollToPositionWithOffset(position,0);
                    linearLayoutManager.setStackFromEnd(true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        ((LocalMusicLoader) logic).scanDirectory(filter);
    }

    @Override
    public void onLogicCallback(LogicResult result, int taskid) {
        switch (taskid) {
            case 1:
                ArrayList<LocalMusicInfo> data = (ArrayList<LocalMusicInfo>) result.getReturnObject();
                // The list is sorted in place before it reaches the adapter, so the rows and the
                // letter index built below follow the same order.
                Collections.sort(data, new LetterComparator());
                adapter.setMusicList(data);
                adapter.notifyDataSetChanged();
                sortLetters = new ArrayList<>();
                // Each sort letter is collected once, in order of first appearance: rows with
                // letters A, A, B, C, C give the index [A, B, C]. contains is a linear search, so
                // this loop costs rows times distinct letters.
                for (int i = 0; i < data.size(); i++) {
                    if (!sortLetters.contains(data.get(i).getSortLetters())) {
                        sortLetters.add(data.get(i).getSortLetters());
                    }
                }
                sideBar.setIndexText(sortLetters);
                hideLoading();
                break;
            case 2:
                // Task 2 is the empty outcome, so the list is left as it was and only the no-data
                // view is shown.
                noDataView.setVisibility(View.VISIBLE);
                hideLoading();
                break;
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
