package com.dalvotix.client.uploads.v663;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.framework.upload.provider.LocalMusicInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.v663.adapter.MusicFileAdapter;
import com.dalvotix.client.uploads.v663.logic.LocalFileLogic;
import com.dalvotix.client.uploads.v663.view.SideBar;
import com.dalvotix.client.uploads.v663.view.SortLetterComparator;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 获取本地文件 首字母导航
 */

public class ScanFileFragmentByWord extends SingBaseSupportFragment {

    /**
     * Distinct sort letters in the order they first appear in the sorted list. This is the same
     * order the side bar shows them in.
     */
    private ArrayList<String> sortLetters;
    private SideBar sideBar;
    private PullRefreshLoadRecyclerViewFor5sing recyclerView;
    private View loadingView,noDataView;
    private MusicFileAdapter adapter;
    private String filter;

    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    /**
     * The filter travels under the "filter" key, and getCreateData reads it back with that same
     * key.
     */
    public static ScanFileFragmentByWord newInstance(String filter){
        ScanFileFragmentByWord fragmentByWord = new ScanFileFragmentByWord();
        Bundle bundle = new Bundle();
        bundle.putSerializable("filter",filter);
        fragmentByWord.setArguments(bundle);
        return fragmentByWord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_get_file_by_word, null);
        return view;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected LocalFileLogic createLogic(){
        return new LocalFileLogic(TAG,this);
    }

    private ArrayList<String> sdcardPaths;

    @Override
    protected void getCreateData(Bundle bundle) {
        filter = bundle.getString("filter");
    }

    @Override
    protected void initClass() {
        // The card paths are handed to the logic here, before beginAction calls loadFiles.
        sdcardPaths = SystemUtil.findAllSDcardPaths();
        ((LocalFileLogic) logic).setSdcardPaths(sdcardPaths);
        // The adapter starts with no list. Action 1 of onLogicCallback fills it.
        adapter = new MusicFileAdapter(getActivity(),null);
    }

    @Override
    protected void findViews(View view) {
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.ptr_recycle_parent);
        loadingView = view.findViewById(R.id.loading);
        noDataView = view.findViewById(R.id.noData);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
    }


    public String getSelectedPath(){
        return adapter.getSelectedPath();
    }

    @Override
    protected void initViews() {
        recyclerView.setRefreshView(null);
        recyclerView.setLoadMoreView(null);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void addListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForLetter(s.charAt(0));
                // A result of -1 means no item has that letter, so the list stays where it is.
                if (position != -1){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getRecyclerView().getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    layoutManager.setStackFromEnd(true);
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        showLoading();
        ((LocalFileLogic)logic).loadFiles(filter);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int action) {
        switch (action){
            case 1:
                ArrayList<LocalMusicInfo> musicList = (ArrayList<LocalMusicInfo>) logicResult.getReturnObject();
                // The list is sorted in place before the adapter gets it. Adapter positions and
                // the letter list built below both follow this order.
                Collections.sort(musicList,new SortLetterComparator());
                adapter.setMusicList(musicList);
                adapter.notifyDataSetChanged();
                sortLetters = new ArrayList<>();
                // A linear contains check per item keeps each letter once. An empty result leaves
                // the side bar with no letters.
                for (int i=0;i<musicList.size();i++){
                    if (!sortLetters.contains(musicList.get(i).getSortLetters())){
                        sortLetters.add(musicList.get(i).getSortLetters());
                    }
                }
                sideBar.setIndexText(sortLetters);
                hideLoading();
                break;
            case 2:
                // Only the no-data view is shown here. The list and the side bar keep whatever
                // they held before.
                noDataView.setVisibility(View.VISIBLE);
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
