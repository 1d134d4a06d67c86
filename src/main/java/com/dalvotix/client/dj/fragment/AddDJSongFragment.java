/*
 * Lists songs from one of three sources, picked by the type argument (1 downloaded songs, 2
 * recently played, 3 my collection), so they can be added to the DJ song list passed in the
 * arguments. newInstance packs the type, the song list and a song array into a Bundle, and
 * handleArguments reads them back under the same keys. Type 3 is loaded through the
 * SongCollectionLoader presenter. Types 1 and 2 are built on a background thread and delivered on
 * the UI thread through onLogicCallback. The adapter receives both the loaded dataList and the
 * passed songs, and loadData wires its play and add clicks to statistics reports labelled by
 * source.
 */
package com.dalvotix.client.dj.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DJStatistics;
import com.dalvotix.client.dj.adapter.AddDJSongAdapter;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.loader.SongCollectionLoader;
import com.dalvotix.client.ringtone.SongDownloadHelper;

import java.util.ArrayList;
import java.util.List;

/*
*我的收藏、历史收藏、下载歌曲添加到歌单界面
* */
public class AddDJSongFragment extends TDataListFragment {
    /**
     * Song list the picked songs are meant for; while it is null, the listener set in loadData
     * reports nothing.
     */
    private DJSongList djSongList;
    /**
     * Source selector read from "key_type"; getOtherName, requestData and the listener all switch
     * on it, and any value other than 1 to 3 leaves the list empty and takes the failure path in
     * requestData.
     */
    private int type;
    /**
     * Songs passed under "Songs", handed to the adapter alongside the loaded dataList rather than
     * shown as the data itself.
     */
    private ArrayList<Song> songs ;

    /**
     * This hook and createLogic both call resetRefreshState, so each one builds its own new
     * SongCollectionLoader instead of sharing one.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    //  判断加载我的收藏/历史纪录/...
    @Override
    public String getOtherName() {
        // These labels match the source labels sent with the statistics reports in loadData;
        // unknown types fall back to the base name.
        switch (type){
            case 2:
                return "最近播放";
            case 3:
                return "我的收藏";
            case 1:
                return "下载歌曲";
        }
        return super.getOtherName();
    }

    /**
     * The keys written here must match the ones handleArguments reads; all three values travel as
     * Serializable.
     */
    static public AddDJSongFragment newInstance(int type, ArrayList<Song> songs, DJSongList djSongList){
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", type);
        bundle.putSerializable("djsonglist_bundle_data", djSongList);
        bundle.putSerializable("Songs", songs);

        AddDJSongFragment addDJSongFragment = new AddDJSongFragment();
        addDJSongFragment.setArguments(bundle);
        return addDJSongFragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.type = arguments.getInt("key_type");
        // Unchecked casts; a missing key gives null here rather than an exception.
        this.songs= (ArrayList<Song>) arguments.getSerializable("Songs");
        this.djSongList= (DJSongList) arguments.getSerializable("djsonglist_bundle_data");

    }

    protected com.dalvotix.client.myhome.loader.SongCollectionLoader resetRefreshState() {
        // The loader gets the fragment's tag and the fragment itself.
        return new com.dalvotix.client.myhome.loader.SongCollectionLoader(tag, this);
    }


    @Override
    protected void initState2() {
        super.initState2();//初始化一些状态
        // Set after the base initialisation, so 2000 replaces whatever page size the base set.
        setPageSize(2000);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
    }

    @Override
    protected void requestData() {
        // Type 3 only asks the loader to refresh; its result comes back through the presenter, not
        // through the thread below.
        if (type==3){
            ((SongCollectionLoader) this.presenter).refresh();
        }else {

            // The database query and the playlist read run off the UI thread; the result is copied
            // into a final list so the UI-thread Runnable can capture it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Song>tmpList = null;

                    switch (type){
                        case 1:
                            tmpList = loadLocalSongs();
                            break;
                        case 2:
                            tmpList = PlaylistDao.getDefaultSongs(MyApplication.getContext());
                            // Local and UGC songs are dropped from recently played, e.g. 5 songs
                            // with 2 local ones leave 3. They are gathered first and removed
                            // afterwards, because removing inside the for-each loop would throw
                            // ConcurrentModificationException.
                            if (tmpList!=null&&tmpList.size()>0){
                                List<Song>delSongs = new ArrayList<>();
                                attachPlayPage(tmpList);
                                for (Song s:tmpList){
                                    if (s.isLocal()||s.isUGC()){
                                        delSongs.add(s);
                                    }
                                }
                                if (delSongs.size()>0){
                                    tmpList.removeAll(delSongs);
                                }
                            }
                            break;
                        // Never reached for type 3, which is handled by the loader above; tmpList
                        // stays null here.
                        case 3:
                            break;
                    }
                    markPlayPage(tmpList);
                    final  ArrayList<Song>songs = new ArrayList<>();
                    if (tmpList!=null) songs.addAll(tmpList);
                    // If the fragment has been detached by the time the work finishes, getActivity
                    // returns null and the result is dropped.
                    final android.app.Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogicResult lr = new LogicResult();
                            // A non-empty list is reported as success with code 32500; an empty or
                            // null result is reported as failure with code 32503.
                            if (songs.size()>0){
                                lr.setSuccess(true);
                                lr.setReturnObject(songs);
                                onLogicCallback(lr, 32500);
                            }else {
                                lr.setSuccess(false);
                                onLogicCallback(lr, 32503);
                            }
                        }
                    });
                }
            }).start();

        }


    }

    /**
     * Reads downloaded rows whose state is 12 and whose ext4 is either the current user id or -1,
     * newest add_date first. It parses each row's "details" JSON into a Song and attaches its
     * "filePath". Rows that fail to parse are skipped, so the result can be shorter than the
     * cursor.
     */
    private ArrayList<Song> loadLocalSongs(){
        ArrayList<Song> mDatas = new ArrayList<>();
        ContentResolver cr = MyApplication.getContext().getContentResolver();
        String sortOrder = "add_date desc";
        String mWhereClause = "state = ? and (ext4 = ? or ext4 = ? )";
        String[] mWhereArgs = {String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
        // A null projection returns every column; getColumnIndexOrThrow throws
        // IllegalArgumentException if "details" or "filePath" is absent.
        Cursor c = cr.query(Downloads.CONTENT_URI, null, mWhereClause, mWhereArgs, sortOrder);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Song song = SongDownloadHelper.songFromJson(c.getString(c.getColumnIndexOrThrow("details")));
                if (song != null) {
                    String filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                    song.setFilePath(filePath);
                    mDatas.add(song);
                }
              c.moveToNext();
            }
            c.close();
        }
        return mDatas;
    }

    protected AddDJSongAdapter createAdapter31() {
        // The adapter is given both the shared dataList and the passed songs.
        return new AddDJSongAdapter(getActivity(), this, dataList, songs);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter31();
    }

    //刷新adapter
    public void refreshAdapter(){
        // Guards calls made before the adapter has been created.
        if (adapter != null) {
            ((AddDJSongAdapter)adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void loadData() {
        // The adapter is cast to AddDJSongAdapter here, so createAdapter must keep returning that
        // type.
        super.loadData();
        ((AddDJSongAdapter)adapter).setListener(new AddDJSongAdapter.SongActionListener() {
            @Override
            public void onSongPlay(Song song) {
                // Both handlers report the song id as a string, its type string and the same
                // source label that getOtherName returns for the current type.
                if (djSongList==null) return;
                switch (type){
                    case 2:
                        DJStatistics.reportClick20060(djSongList.getId(), String.valueOf(song.getId()), song.getStrType(), "最近播放");
                        break;
                    case 3:
                        DJStatistics.reportClick20060(djSongList.getId(), String.valueOf(song.getId()), song.getStrType(), "我的收藏");
                        break;
                    case 1:
                        DJStatistics.reportClick20060(djSongList.getId(), String.valueOf(song.getId()), song.getStrType(), "下载歌曲");
                        break;
                }
            }

            @Override
            public void onSongAdd(Song song) {
                // Uses the same shape as onSongPlay, but sends the add report instead of the play
                // report.
                if (djSongList==null) return;
                switch (type){
                    case 2:
                        DJStatistics.reportClick20061(djSongList.getId(), String.valueOf(song.getId()), song.getStrType(), "最近播放");
                        break;
                    case 3:
                        DJStatistics.reportClick20061(djSongList.getId(), String.valueOf(song.getId()), song.getStrType(), "我的收藏");
                        break;
                    case 1:
                        DJStatistics.reportClick20061(djSongList.getId(), String.valueOf(song.getId()), song.getStrType(), "下载歌曲");
                        break;
                }
            }
        });
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        // No login is demanded here, though loadLocalSongs still filters rows by
        // UserApi.getUserId().
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

}
