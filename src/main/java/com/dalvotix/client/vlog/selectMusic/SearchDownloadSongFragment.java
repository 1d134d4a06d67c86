/*
 * Lists songs already downloaded to the device and filters them locally by keyword, reading from
 * the Downloads content provider rather than the network. loadData marks the fragment started,
 * then either shows all matching downloads, newest add_date first, or runs the stored keyword.
 * search builds a LIKE filter over the file name, user name and keyPingYing columns. Both paths
 * end in populateSongs, which turns each row's "details" JSON into a Song, binds the whole result
 * at once and closes paging.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ringtone.SongDownloadHelper;
import com.dalvotix.client.search.BaseSearchUserFragment;
import com.dalvotix.client.search.task.SearchSongMemberTask;

import java.util.ArrayList;

public class SearchDownloadSongFragment extends BaseSearchUserFragment {
    private String currentKeyword;
    /**
     * False until loadData runs; before that, search only records the keyword so loadData can
     * apply it later.
     */
    public boolean started=false;

    @Override
    protected ListLogic createPresenter() {
        return createSearchTask();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSearchTask();
    }

    protected SearchSongMemberTask createSearchTask() {
        return new SearchSongMemberTask(tag,this);
    }

    @Override
    protected int layoutId() {
        return R.layout.vlog_search_data_list;
    }

    @Override
    public String getSearchType() {
        return "";
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initState2() {
        super.initState2();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Without a keyword there is nothing to fetch; with one, the local query is repeated.
     */
    @Override
    protected void requestData() {
        if (TextUtils.isEmpty(currentKeyword))
            return;
        search(currentKeyword);
    }

    protected VideoSelectSongAdapter createSongAdapter() {
        return new VideoSelectSongAdapter(this, dataList);
    }

    @Override
    protected void loadData() {
        started=true;
        // A fresh list replaces the one the adapter was built with, which is why populateSongs
        // hands it to the adapter again through setData.
        dataList=new ArrayList();
        if (getActivity()!=null&&TextUtils.isEmpty(currentKeyword)) {
            // A row is kept when its state matches and its ext4 equals either the current user id
            // or -1.
            String[] para = {String.valueOf(12), String.valueOf(UserApi.getUserId()),String.valueOf(-1)};
            Cursor c = getActivity().getContentResolver().query(Downloads.CONTENT_URI,
                    null, "state = ? and (ext4 = ? or ext4 = ? )", para, "add_date desc");
            populateSongs(c);
        }else{
            search(currentKeyword);
        }
    }

    /**
     * Replaces dataList with every row of the cursor. The query has no paging, so the footer goes
     * straight to NO_MORE when anything was found. The cursor is closed here, so callers must not
     * reuse it.
     */
    private void populateSongs(Cursor cursor) {
        dataList.clear();
        if (cursor!=null&&cursor.getCount()>0)
        while (cursor.moveToNext()) {
            // Song data comes from the JSON in the details column and the local path from
            // filePath; getColumnIndexOrThrow throws if either column is absent.
            Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
            song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
            dataList.add(song);
        }
        if (cursor!=null)
            cursor.close();
        if (dataList.size()>0) {
            ((VideoSelectSongAdapter) adapter).setData(dataList);
            ((VideoSelectSongAdapter) adapter).notifyDataSetChanged();
            if (recyclerLayout.getLoadMoreView() != null)
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            hideFrontLayout();
        }else{
            showEmptyView();
        }
    }

    /**
     * After the base class handles the list, the presenter is asked to fetch the users for the
     * same songs.
     */
    @Override
    protected void markPlayPage(ArrayList dataList) {
        super.markPlayPage(dataList);
        ((SearchSongMemberTask) presenter).fetchUsers(dataList);
    }

    /**
     * The base class's keyword picks the message: empty means there are no downloads at all,
     * otherwise the search found nothing.
     */
    @Override
    protected String getEmptyText() {
        return TextUtils.isEmpty(keyword)?"还没有下载过歌曲哦~":"没有搜索到相关歌曲哦~";
    }

    @Override
    protected void loadMore() {
        super.loadMore();
    }

    /**
     * Before loadData the keyword is only stored. After that, repeating the current keyword while
     * results are on screen does nothing; otherwise the query runs again.
     */
    @Override
    public void search(String k) {
        super.search(k);
        if(!started) {
            currentKeyword = k;
            return;
        }
        if (k.equals(currentKeyword)&&dataList.size()>0)
            return;
        currentKeyword = k;
        // the keyword is passed as selection arguments, not spliced into the SQL
        String likeArg = "%" + k + "%";
        // The last three arguments fill the three LIKE placeholders: keyword "ab" becomes "%ab%"
        // for file name, user name and keyPingYing alike, so a row matches when any of them
        // contains "ab".
        String[] para = {String.valueOf(12), String.valueOf(UserApi.getUserId()),String.valueOf(-1), likeArg, likeArg, likeArg};
        k.length();
        Cursor c = getActivity().getContentResolver().query(Downloads.CONTENT_URI,
                null, "state = ? and (ext4 = ? or ext4 = ? ) and (fileName like ? or "
                + "userName like ? or "
                + "keyPingYing like ?)", para, "add_date desc");
        populateSongs(c);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

}
