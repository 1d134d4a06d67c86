/*
 * Shows one category of song search results as a paged, pull-to-refresh list. The category comes
 * from the "SearchSongFragment_Type" argument. search stores the keyword and posts message 65537
 * to the background handler. That handler asks SearchResultParser for page pageIndex+1 and sends
 * the raw page (131073) and then the detail-loaded page (131074) to the UI handler, each tagged
 * with the keyword so that late replies for an older keyword are dropped. Failures come back as
 * 196609, 196610 or 131075 and switch the front layout to an error view, and tapping that view
 * retries. Playback callbacks collapse into a single 263 message that redraws the playing song,
 * and adapter callbacks feed SearchUmengReport counters.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.farm.recommend.SongDetailLoader;
import com.dalvotix.client.find.release.adapter.SongListAdapter2;
import com.dalvotix.client.find.release.event.SongItem;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.exception.MessageException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.search.BaseSearchFragment;
import com.dalvotix.client.search.SearchFragment;
import com.dalvotix.client.search.request.SearchResultParser;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONException;

@Deprecated
public class SearchChooseSongFragment extends BaseSearchFragment {
    private RelativeLayout frontLayout;
    private XXListView listView;
    private ViewFlipper errorFlipper;
    private TextView noDataText, netErrorText, netErrorText2;
    private RelativeLayout noWifiLayout;
    private SongListAdapter2 adapter;
    /**
     * songs is the list the adapter shows. allSongs gathers detail-loaded songs across pages, and
     * its content replaces songs each time a 131074 reply arrives.
     */
    private ArrayList<Song> songs,allSongs=new ArrayList<Song>();

    private int pageSize = 20;
    /**
     * Number of pages already applied. The request asks for page pageIndex+1, so a fresh search
     * asks for page 1. It only advances after a non-empty 131073 reply is shown, so a failed
     * request leaves it unchanged.
     */
    private int pageIndex = 0;
    private int songType;//1=原创，2=翻唱，3=伴奏
    /** Set once the list, adapter and listeners exist; until then a keyword waits. */
    public boolean enabled;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type argument reads as -1 and fails at once, so this fragment must be created
        // with setArguments carrying a type, as SearchSongFragmentFromNet.createArgs does.
        songType=getArguments().getInt("SearchSongFragment_Type",-1);
        if (songType==-1){
            throw new IllegalStateException("必须传入一个歌曲类型");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_search_song,null,false);
        bindViews8(view);
        return view;
    }

    private void bindViews8(View view) {
        listView=(XXListView) view.findViewById(R.id.xxlv_search_song);
        frontLayout=(RelativeLayout)view.findViewById(R.id.rl_find_front);
        noDataText=(TextView)view.findViewById(R.id.no_data_tv);
        errorFlipper=(ViewFlipper)view.findViewById(R.id.data_error);
        netErrorText=(TextView)view.findViewById(R.id.net_error_tv);
        netErrorText2=(TextView)view.findViewById(R.id.net_error_tv2);
        noWifiLayout=(RelativeLayout)view.findViewById(R.id.no_wifi);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initListView must create the adapter before setAdapterListeners attaches listeners to
        // it. enabled is raised last so that search never touches a list, adapter or listener that
        // does not exist yet.
        initListView();
        setListeners();
        setAdapterListeners();
        enabled=true;
    }

    private void setListeners() {
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefreshReady() {
            }

            @Override
            public void onRefresh() {
                // Refresh restarts from the first page. With no keyword yet, the event is handled
                // by SearchSongFragmentFromNet.onEventMainThread, which runs search again with the
                // keyword it stored.
                showLoading();
                pageIndex = 0;
                if (TextUtils.isEmpty(keyword)) {
                    EventBus.getDefault().post(new SearchSongFragmentFromNet.SearchRefreshEvent());
                } else {
                    // No message object is needed, because the background handler reads the
                    // keyword field itself.
                    mBackgroundHandler.sendEmptyMessage(65537);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps pageIndex, so the request fetches the next page. pageIndex moves
                // only once that page's reply is applied.
                showLoading();
                if (TextUtils.isEmpty(keyword)) {
                    EventBus.getDefault().post(new SearchSongFragmentFromNet.SearchRefreshEvent());
                } else {
                    mBackgroundHandler.sendEmptyMessage(65537);
                }
            }
        });
        netErrorText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                } else {
                    // Disabled so that repeated taps start no extra requests. The next error view
                    // shown enables it again.
                    netErrorText.setEnabled(false);
                    showLoading();
                    if (TextUtils.isEmpty(keyword)) {
                        EventBus.getDefault().post(new SearchSongFragmentFromNet.SearchRefreshEvent());
                    } else {
                        mBackgroundHandler.sendEmptyMessage(65537);
                    }
                }
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                } else {
                    noWifiLayout.setEnabled(false);
                    showLoading();
                    if (TextUtils.isEmpty(keyword)) {
                        EventBus.getDefault().post(new SearchSongFragmentFromNet.SearchRefreshEvent());
                    } else {
                        mBackgroundHandler.sendEmptyMessage(65537);
                    }
                }
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                } else {
                    noDataText.setEnabled(false);
                    showLoading();
                    if (TextUtils.isEmpty(keyword)) {
                        EventBus.getDefault().post(new SearchSongFragmentFromNet.SearchRefreshEvent());
                    } else {
                        mBackgroundHandler.sendEmptyMessage(65537);
                    }
                }
            }
        });
    }

    /**
     * 初始化ListView相关
     *
     */
    private void initListView() {
        // Sets the header and footer hint texts and turns on both pull-to-refresh and automatic
        // footer loading.
        listView.getXListViewHeader().setHintNormal(
                getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader().setHintReady(
                getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader().setHintLoading(
                getString(R.string.xlistview_header_hint_loading));


        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        listView.setFooterAutoLoad(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        songs=new ArrayList<Song>();
        // Passes a tag to the adapter: type 1 gives "search_yc", type 2 gives "search_fc", and any
        // other type gives "search_bz".
        adapter=new SongListAdapter2(getActivity(),songs,songType==1?"search_yc":songType==2?"search_fc":"search_bz",mUiHandler);
        listView.setAdapter(adapter);
    }

    @Override
    public void search(String keyword) {
        // Null when a tab is selected before the first search.
        if (keyword == null) return;
        if (enabled){
            // A keyword made only of spaces gets a toast and sends no request.
            if (TextUtils.isEmpty(keyword.trim())) {
                showToast("搜索关键字不能为空哦");
            } else {
                // The same keyword reloads only when the list is empty, for example after a failed
                // first page. Switching back to a tab with the same keyword therefore keeps its
                // results and scroll.
                if (!keyword.equals(this.keyword)||songs.size()<=0) {
                    // The page restarts for a new keyword or for the first keyword ever set. When
                    // a failed search is repeated with the same keyword, pageIndex already holds
                    // the page that failed.
                    if (TextUtils.isEmpty(this.keyword)||!keyword.equals(this.keyword)) {
                        pageIndex = 0;
                    }
                    // Cleared before the request so that results for the previous keyword never
                    // show while the new ones load.
                    songs.clear();
                    adapter.notifyDataSetChanged();
                    showLoading();
                    this.keyword=keyword;
                    Message msg=mBackgroundHandler.obtainMessage();
                    msg.what=65537;
                    msg.obj=this.keyword;
                    mBackgroundHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Hides any error view, turns paging back on through resetFooter, and shows the footer's
     * loading state.
     */
    private void showLoading() {
        frontLayout.setVisibility(View.GONE);
        resetFooter();
        listView.startLoadMore();
    }

    /**
     * Flipper child 1 holds the net error text. The second line is shown here and hidden by
     * showNetError.
     */
    private void showServerError() {
        frontLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText2.setVisibility(View.VISIBLE);
        netErrorText.setText(getResources().getString(
                R.string.server_err));
        netErrorText.setEnabled(true);
        errorFlipper.setDisplayedChild(1);
    }

    private void showNetError(String err) {
        frontLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText.setText(err);
        netErrorText.setEnabled(true);
        netErrorText2.setVisibility(View.INVISIBLE);
        errorFlipper.setDisplayedChild(1);
    }

    /**
     * Flipper child 2 is noWifiLayout. Enabling it lets a tap retry the request.
     */
    private void showNoWifi() {
        frontLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        errorFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    /**
     * Uses the same text view as showNoResult, but leaves it tappable so that a tap retries.
     */
    private void showNoNet() {
        frontLayout.setVisibility(View.VISIBLE);
        noDataText.setText("网络堵车了\n点击屏幕再试试");
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(true);
        errorFlipper.setDisplayedChild(0);
    }

    /**
     * The tap is disabled here, so tapping an empty result does not repeat the same search.
     */
    private void showNoResult() {
        frontLayout.setVisibility(View.VISIBLE);
        noDataText.setText("木有你要的搜索结果哦~~\u0e04(T\u3145T)");
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(false);
        errorFlipper.setDisplayedChild(0);
    }

    private void hideEmptyView() {
        frontLayout.setVisibility(View.GONE);
    }
    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 65537:
                try {
                    // The keyword is read once, so that both replies carry the keyword this
                    // request actually used. If a new search starts meanwhile, handleUiMessage
                    // drops them by comparing keywords.
                    String key = keyword;
                    ArrayList<Song> result = (ArrayList<Song>) SearchResultParser.getInstance().search(key,0,
                            pageIndex+1, songType,
                            pageSize, 0);
                    // The raw page is sent first so the list fills before detail loading finishes.
                    Message dataMsg=mUiHandler.obtainMessage();
                    dataMsg.what=131073;
                    dataMsg.obj=result;
                    dataMsg.getData().putString("keyword", key);
                    mUiHandler.sendMessage(dataMsg);
                    // An empty page sends no 131074, so allSongs keeps what it had.
                    if (result.size()!=0) {
                        // If loading details fails, the error is printed, and the raw entries
                        // are passed on as 131074 instead.
                        ArrayList<Song> detailed;
                        try {
                            detailed = SongDetailLoader.getInstance().loadSongs(result, MyApplication.getContext(),false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            detailed = result;
                        }
                        Message msg1=mUiHandler.obtainMessage(131074, detailed);
                        msg1.getData().putString("keyword", key);
                        mUiHandler.sendMessage(msg1);
                    }
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(196610);
                    e.printStackTrace();
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(196609);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(196610);
                    e.printStackTrace();
                } catch (MessageException e) {
                    Message errMsg=mUiHandler.obtainMessage();
                    errMsg.what=131075;
                    errMsg.obj=e.getMessage();
                    mUiHandler.sendMessage(errMsg);
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        Object obj = msg.obj;
        switch (msg.what) {
            case 131073:
                // Replies tagged with a keyword other than the current one are ignored, so they
                // never mix into the list.
                if (!TextUtils.equals(keyword, msg.getData().getString("keyword"))) break;
                hideEmptyView();
                if (obj != null && obj instanceof ArrayList<?>) {
                    ArrayList<Song> temp = (ArrayList<Song>) obj;
                    // A first page replaces both lists, and later pages append to them.
                    if (pageIndex == 0) {
                        songs.clear();
                        allSongs.clear();
                    }
                    songs.addAll(temp);
                    // Only an empty first page reaches this branch, because later pages append to
                    // a list that already holds songs.
                    if (songs.size() < 1) {
                        showNoResult();
                        setFooterState(false);
                        return;
                    }
                    KGLog.d("SearchSongFragment","songs:"+songs.size());
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                    // With pageSize 20, a full page of 20 keeps paging on. A page of 7 means there
                    // is nothing more, so pull-to-load is turned off.
                    if (temp.size() < pageSize) {
                        setFooterState(false);
                    } else {
                        setFooterState(true);
                    }
                } else {
                    // A reply without a list is treated as a server error.
                    mUiHandler.sendEmptyMessage(196610);
                }
                break;
            case 131074:
                if (!TextUtils.equals(keyword, msg.getData().getString("keyword"))) break;
                if (obj != null && obj instanceof ArrayList<?>) {
                    ArrayList<Song> temp = (ArrayList<Song>) obj;
                    // Detail-loaded songs accumulate in allSongs and then replace the raw entries
                    // in songs. On page 2, songs first holds 20 detailed and 20 raw songs, and
                    // then 40 detailed songs after this step.
                    allSongs.addAll(temp);
                    songs.clear();
                    songs.addAll(allSongs);
                    adapter.setKeyword(keyword);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 196610:
                listView.stopLoadMore();
                listView.stopRefresh();
                // When results are already shown, a toast reports the error and the list stays
                // visible instead of being covered by the error view.
                if (songs.size() > 0) { // 如果已经有了
                    showToast(R.string.server_err);
                    return;
                }
                showServerError();
                break;
            case 131075:
                listView.stopLoadMore();
                listView.stopRefresh();
                showNetError((String) msg.obj);
                break;
            case 196609:
                listView.stopLoadMore();
                listView.stopRefresh();
                // Network failure: with results, only a toast. With none, the view depends on
                // ToolUtils.checkNetwork: no connection shows noWifiLayout, otherwise the
                // retryable noDataText view.
                if (songs.size() > 0) { // 如果已经有了
                    showToast(R.string.other_net_err);
                } else {
                    listView.stopLoadMore();
                    if (!ToolUtils.checkNetwork(getActivity())) {
                        showNoWifi();
                    } else {
                        showNoNet();
                    }
                }
                break;
            case 263:
                // 播放器状态发生改变后做的ui操作
                if (adapter != null) {
                    // Redraws rows so that the row for the current player state is marked.
                    adapter.refreshPlayingSong();
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }
    /**
     * Ends the refresh and updates the shown refresh time. Passing false turns off automatic and
     * pull loading so no further pages are requested. Passing true only ends the load-more state
     * and leaves paging on.
     */
    public void setFooterState(boolean isLoadAll) {
        KGLog.e("infox", "setListViewFootEmpty");
        listView.stopRefreshScroll();
        listView.stopRefresh();
        saveLastUpdateTime();
        getLastUpdateTime();
        listView.setRefreshTime(getLastUpdateText());
        listView.requestLayout();
        if (!isLoadAll) {
            // 加载完成，没有更多的
            listView.setFooterAutoLoad(false);
            listView.setFooterEmpty(false);
            listView.setPullLoadEnable(false);
        } else {
            listView.stopLoadMore();
        }
    }
    /**
     * Undoes the false case of setFooterState; showLoading calls it before every request.
     */
    private void resetFooter() {
        listView.setFooterAutoLoad(true);
        listView.setFooterEmpty(false);
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onPlaybackPrepared() {
        // Removing a pending 263 first collapses several playback changes that arrive close
        // together into one redraw.
        mUiHandler.removeMessages(263);
        sendEmptyUiMessage(263);
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        mUiHandler.removeMessages(263);
        sendEmptyUiMessage(263);
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
        mUiHandler.removeMessages(263);
        sendEmptyUiMessage(263);
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        mUiHandler.removeMessages(263);
        sendEmptyUiMessage(263);
    }
    //播放与菜单操作的统计
    private void setAdapterListeners() {
        // Each play counts once for its category and once in the overall play counter. A type
        // other than "yc" or "fc" counts as the third category.
        adapter.setOperateListener(new SongListAdapter.OnSongActionListener() {
            @Override
            public void onSongPlayed(Song song, int position) {
                if(song.getType().equals("yc")){
                    SearchUmengReport.onOriginalPlayClick(getActivity());//原创
                }else if(song.getType().equals("fc")){
                    KGLog.d("shijian","搜索-翻唱-播放按钮的点击次数");
                    SearchUmengReport.onCoverPlayClick(getActivity());//翻唱
                }else{
                    SearchUmengReport.onCompanyPlayClick(getActivity());//伴奏
                }
                //所有的
                SearchUmengReport.onPlayClick(getActivity());
            }



            @Override
            public void onSongsPlayed(ArrayList<Song> song2) {
            }

            @Override
            public void onMoreClicked(ArrayList<Song> songs) {
            }

            @Override
            public void onHeaderPlayed() {
                SearchUmengReport.onReserved1(getActivity());
            }
        });

        adapter.setMenuActionListener(new SongMenuDialog2.Callback() {

            @Override
            public void onCallBack(Song song, int action) {
                // Actions 1001 and 1005 report the same counter, 1006 reports another, and any
                // other action reports nothing.
                if (action == 1001) {
                    SearchUmengReport.onReserved2(getActivity());
                } else if (action == 1005) {
                    SearchUmengReport.onReserved2(getActivity());

                } else if (action == 1006) {
                    SearchUmengReport.onReserved3(getActivity());
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the playing song on resume so the rows match the player state reached while the
        // fragment was hidden.
        if (mUiHandler != null) {
            mUiHandler.removeMessages(263);
            sendEmptyUiMessage(263);
        }
    }

    //eventBus
    public void onEventMainThread(SongItem event){

    }

    @Override
    public void onVisible() {
        // SearchSongFragmentFromNet calls this when this tab's page is selected, so the
        // switched-to list shows the current player state.
        super.onVisible();
        mUiHandler.removeMessages(263);
        sendEmptyUiMessage(263);
    }
}
