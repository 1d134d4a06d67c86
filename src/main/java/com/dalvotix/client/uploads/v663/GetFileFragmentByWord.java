/*
 * Lists local music files sorted by letter, with a side index bar that jumps to the first entry
 * for a letter. loadData shows the loading view and asks the LocalMusicLoader logic for the list.
 * onLogicCallback with request code 1 sorts the list with LetterComparator, hands it to
 * MusicFileAdapter, builds the side bar letters and reports the count to GetFileActivity; code 2
 * only hides the loading view. GetFileActivity reads the chosen file through getSelectedPath.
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
import com.zaltatro.framework.upload.provider.LocalMusicInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.v663.adapter.MusicFileAdapter;
import com.dalvotix.client.uploads.v663.scan.LocalMusicLoader;
import com.dalvotix.client.uploads.ui.view.LetterComparator;
import com.dalvotix.client.uploads.ui.view.SideBar;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.Collections;

public class GetFileFragmentByWord extends SingBaseSupportFragment {
    private PullRefreshLoadRecyclerViewFor5sing recyclerContainer;
    private MusicFileAdapter wordAdapter;
    private SideBar sideBar;
    private View loadingView;
    /**
     * Distinct sort letters, in the order they first appear in the sorted list.
     */
    private ArrayList<String> sortLetters;

    @Override
    protected BaseLogic createLogic() {
        // Builds a new LocalMusicLoader bound to this fragment; loadData casts logic back to this
        // type.
        return onDrawn();
    }

    public static GetFileFragmentByWord newInstance() {
        GetFileFragmentByWord fragment = new GetFileFragmentByWord();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_file_by_word, null);
        return view;
    }

    protected LocalMusicLoader onDrawn() {
        return new LocalMusicLoader(tag, this);
    }

    @Override
    protected void initState2() {
        // Created with a null list before the views exist, so initListeners can attach it and
        // results can fill it later.
        wordAdapter = new MusicFileAdapter(getActivity(), null);
    }

    @Override
    protected void initViews(View view) {
        recyclerContainer = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.ptr_recycle_parent);
        loadingView = view.findViewById(R.id.loading);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
    }

    /**
     * Returns null while the adapter has not been created yet.
     */
    public String getSelectedPath() {
        if (wordAdapter != null) {
            return wordAdapter.getSelectedPath();
        }
        return null;
    }

    @Override
    protected void initListeners() {
        // Passing null for both views leaves the list without refresh or load-more views.
        recyclerContainer.setRefreshView(null);
        recyclerContainer.setLoadMoreView(null);
        recyclerContainer.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerContainer.getRecyclerView().setAdapter(wordAdapter);
    }

    @Override
    protected void initAdapter() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                //该字母首次出现的位置
                int position = wordAdapter.getSectionPosition(s.charAt(0));
                // -1 means no entry starts with that letter, so the list is not scrolled.
                if (position != -1) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerContainer.getRecyclerView().getLayoutManager();
                    manager.scrollToPositionWithOffset(position, 0);
                    manager.setStackFromEnd(true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The loading view stays visible until onLogicCallback hides it for request code 1 or 2.
        showLoading();
        ((LocalMusicLoader) logic).loadLocalMusic();
    }

    @Override
    protected void handleArguments(Bundle arguments) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int requestCode) {
        switch (requestCode) {
            case 1:
                ArrayList<LocalMusicInfo> musicList = (ArrayList<LocalMusicInfo>) logicResult.getReturnObject();
                // Sorting first makes sortLetters follow list order. For example, sorted letters
                // A, A, B, D yield [A, B, D].
                Collections.sort(musicList, new LetterComparator());
                wordAdapter.setMusicList(musicList);
                wordAdapter.notifyDataSetChanged();
                sortLetters = new ArrayList<>();
                for (int i = 0; i < musicList.size(); i++) {
                    if (!sortLetters.contains(musicList.get(i).getSortLetters())) {
                        sortLetters.add(musicList.get(i).getSortLetters());
                    }
                }
                sideBar.setIndexText(sortLetters);
                // The count is reported only when the host is GetFileActivity.
                if (getActivity() != null && getActivity() instanceof GetFileActivity) {
                    ((GetFileActivity) getActivity()).setFileNum(wordAdapter.getItemCount());
                }
                hideLoading();
                break;
            case 2:
                // A failed load only hides the loading view and leaves the adapter's current list
                // unchanged.
                hideLoading();
                break;
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
