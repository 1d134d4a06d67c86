/*
 * Shows one user's songs of a single kind (yc, fc or bz) as a paged list, with kind tabs and an
 * error or empty-state header above it. handleArguments picks the starting kind from the user's
 * counts, and initState2 creates the adapter and tab list that initViews then wires into the list.
 * requestData re-arms the list footer, and onLoadMore asks the presenter for the current page and
 * kind. Replies arrive in onLogicCallback, which appends songs and advances the page or shows an
 * error. Switching tabs resets the page and the adapter, and the pendingLoads/staleLoads counters
 * let replies for the old kind be dropped.
 */
package com.dalvotix.client.myhome.visitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseSongAdapter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXNoHeaderListView;

import java.util.ArrayList;

public class WorkSongVisitorFragment extends SingBaseSupportFragment
        implements com.zaltatro.framework.component.widget.NoHeaderListView.IXListViewListener, NoDataViewUtils.RequestDataCallBack {
    /**
     * Set to the simple class name in the constructor and passed to the presenter.
     */
    private String tag;
    private int userId;
    private ViewFlipper noDataFlipper;
    private NoDataViewUtils noDataView;
    private int refreshFlag = 0;
    /**
     * One-based page to request next; it advances only after a successful page and is reset to 1
     * on a kind switch.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Number of getUserSongs calls still waiting for a reply; raised in onLoadMore and lowered for
     * each song-list reply code.
     */
    private int pendingLoads = 0;
    /**
     * How many of the next song-list replies to drop; a kind switch sets it to pendingLoads.
     * Replies are counted rather than matched, so the first N replies after a switch are the ones
     * dropped: two loads pending at a switch gives 2, the new load makes pendingLoads 3, and only
     * the third reply is shown.
     */
    private int staleLoads = 0;
    private XXNoHeaderListView listView;
    private SongAdapter adapter;
    /**
     * Kind sent with every request, chosen in handleArguments and changed by the tabs.
     */
    private String songType = "yc";
    private midevik.PullToZoomHelper pullToZoomHelper;

    public WorkSongVisitorFragment() {
        tag = getClass().getSimpleName();
    }

    /**
     * Uses the looper of the thread that builds the fragment; message 263 redraws the adapter's
     * playing-song marker.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 263:
                    adapter.refreshPlayingSong();
                    break;
            }
        }
    };

    @Override
    public void updateSongOnPlaybackInit() {
        super.updateSongOnPlaybackInit();
        // Removing any queued 263 before sending collapses repeated playback events into a single
        // refresh.
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(this);
        adapter.setSongActionListener(new BaseSongAdapter.SongActionListener() {
            @Override
            public void onPlaySong(Song song, int index) {

            }

            @Override
            public void onAddSongs(ArrayList<Song> list) {

            }

            @Override
            public void onPlayAll(ArrayList<Song> list) {
                PropsTracker.trackPlayAll(getActivity());
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void loadData() {
        requestData();
    }

    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    protected VisitorDokiPresenter createPresenter() {
        return new VisitorDokiPresenter(tag, this);
    }

    @Override
    public void requestData() {
        // Clears the error header and re-enables the footer; the fetch itself is made in
        // onLoadMore with the current page and kind.
        hideHeadTips();
        listView.resetFooter();
        listView.setPullLoadEnable(true);
        listView.startLoadMore();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Counted before the call, so onLogicCallback can tell how many replies are still due.
        pendingLoads++;
        ((VisitorDokiPresenter) logic).getUserSongs(userId, songType, page, pageSize);
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // Only these codes count as song-list replies. The counters are updated before the isAdded
        // check, so they stay correct even while the fragment is detached.
        if (requestCode == 10026 || (requestCode >= 10028 && requestCode <= 10031) || requestCode == 10051) {
            if (pendingLoads > 0) pendingLoads--;
            // Pages requested for the type shown before the last switch are dropped.
            if (staleLoads > 0) {
                staleLoads--;
                return;
            }
        }
        if (isAdded()) {
            switch (requestCode) {
                case 10026:
                    if (refreshFlag == 0) {

                    }
                    // The page advances only on success, so a failed page is requested again with
                    // the same number on the next load.
                    page++;
                    ArrayList<Song> songs = (ArrayList<Song>) result.getReturnObject();
                    adapter.addSongs(songs);
                    hideHeadTips();
                    // A short page ends paging. With pageSize 20, a reply of 12 songs calls
                    // setHasMore(false), while exactly 20 songs keeps the footer loading.
                    if (songs.size() < pageSize) {
                        setHasMore(false);
                    } else {
                        setHasMore(true);
                    }
                    break;
                case 10028:
                    setHasMore(false);
                    // If no songs are listed, the error view replaces them. Otherwise only a toast
                    // appears, worded for a missing network or taken from the reply message.
                    if (!ToolUtils.checkNetwork(getActivity())) {
                        if (adapter.getCount() <= 0) {
                            showErrorView(requestCode);
                        } else {
                            ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
                        }
                    } else {
                        if (adapter.getCount() <= 0) {
                            showErrorView(requestCode);
                        } else {
                            ToolUtils.showToast(getActivity(), result.getMessage());
                        }
                    }
                    break;
                case 10029:
                    setHasMore(false);
                    if (adapter.getCount() <= 0) {
                        if (!TextUtils.isEmpty(result.getMessage())) {

                        }
                        showErrorView(requestCode);
                    } else {
                        ToolUtils.showToast(getActivity(), result.getMessage());
                    }
                    break;
                case 10030:
                    setHasMore(false);
                    // An empty reply shows the no-works view only when nothing is listed;
                    // otherwise only the footer is closed.
                    if (adapter.getCount() <= 0) {
                        showErrorView(requestCode);
                    }
                    break;
                case 10031:
                    setHasMore(false);
                    if (adapter.getCount() <= 0) {
                        showErrorView(requestCode);
                    } else {
                        ToolUtils.showToast(getActivity(), result.getMessage());
                    }
                    break;
            }
        }
    }


    @Override
    protected void initState2() {
        // initViews attaches this adapter and fills typeTextViews, so both must exist before it
        // runs.
        adapter = new SongAdapter(getActivity());
        typeTextViews = new ArrayList<>();
    }

    private void showErrorView(int requestCode) {
        // noDataFlipper and noDataView are set together in initViews, so checking one guards both.
        if (noDataFlipper != null) {
            noDataView.showHeadTips();
            switch (requestCode) {
                case 10028:
                    noDataView.showNetError(null);
                    break;
                case 10029:
                    noDataView.showNetError(null);
                    break;
                case 10030:
                    // Third-person wording is used unless the viewer is logged in as the shown
                    // user; an unknown kind is labelled as yc.
                    if ((!MyApplication.getInstance().isLogin) || UserApi.getUserId() != userId) {
                        noDataView.showNoData(null, String.format("TA还没有%s作品哦", songType.equals("yc") ? "原创" : (songType.equals("fc") ? "翻唱" : (songType.equals("bz") ? "伴奏" : "原创"))));
                    } else {
                        noDataView.showNoData(null, String.format("你还没有%s作品哦", songType.equals("yc") ? "原创" : (songType.equals("fc") ? "翻唱" : (songType.equals("bz") ? "伴奏" : "原创"))));
                    }
                    break;
                case 10031:
                    noDataView.showServerError(null);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with no parent means the root's XML layout params are not applied.
        View view = inflater.inflate(R.layout.worksong_visitor_fragment, null);
        return view;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // The arguments must hold a Serializable User under the key User.
        User user = (User) bundle.getSerializable("User");
        this.userId = user.getId();
        //根据作品类型，机械赋权
        if (user.getTYC() <= 0 && user.getTFC() <= 0 && user.getTBZ() <= 0) {
            songType = "yc";
        } else if (user.getTYC() > 0 || (user.getTYC() > user.getTFC() && user.getTYC() > user.getTBZ())) {
            songType = "yc";
        } else if (user.getTFC() > 0 || (user.getTFC() > user.getTBZ() && user.getTFC() > user.getTYC())) {
            songType = "fc";
        } else if (user.getTBZ() > 0 || (user.getTBZ() > user.getTFC() && user.getTBZ() > user.getTYC())) {
            songType = "bz";
        }
    }

    @Override
    protected void initViews(View view) {
        listView = (XXNoHeaderListView) view.findViewById(R.id.xlv);
        View head = View.inflate(getActivity(), R.layout.worksong_visitor_head, null);
        // The tab header is added before the error flipper, so error and empty views appear under
        // the tabs and above the songs.
        listView.addHeaderView(head, null, false);
        noDataFlipper = (ViewFlipper) View.inflate(getActivity(), R.layout.no_data_view_homepage, null);
        noDataView = new NoDataViewUtils(noDataFlipper, this);
        listView.addHeaderView(noDataFlipper, null, false);
        hideHeadTips();
        //分类点击事件
        initTypeViews(head);
        listView.setAdapter(adapter);
        initWidgets();
    }

    /**
     * 获取带Header的作品数据后，隐藏 加载中的headTips
     */
    private void hideHeadTips() {
        if (noDataFlipper != null) {
            noDataView.hideHeadTips();
        }
    }

    private ArrayList<TextView> typeTextViews;
    private LinearLayout typeLayout;
    /**
     * 创建原创、翻唱、伴奏的type
     */
    private void initTypeViews(View view) {
        TextView typeYc = (TextView) view.findViewById(R.id.type_zp_yc);
        TextView typeFc = (TextView) view.findViewById(R.id.type_zp_fc);
        TextView typeBz = (TextView) view.findViewById(R.id.type_zp_bz);
        // Only the starting kind is highlighted here; the isAdded checks guard the calls to
        // getResources.
        if (songType.equals("yc")) {
            if (isAdded()) typeYc.setTextColor(getResources().getColor(R.color.green3));
            typeYc.setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
        } else if (songType.equals("fc")) {
            if (isAdded()) typeFc.setTextColor(getResources().getColor(R.color.green3));
            typeFc.setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
        } else if (songType.equals("bz")) {
            if (isAdded()) typeBz.setTextColor(getResources().getColor(R.color.green3));
            typeBz.setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
        }
        typeTextViews.add(typeYc);
        typeTextViews.add(typeFc);
        typeTextViews.add(typeBz);
        typeYc.setOnClickListener(typeClickListener);
        typeFc.setOnClickListener(typeClickListener);
        typeBz.setOnClickListener(typeClickListener);
        // The all button shares typeClickListener, which hands it on to the adapter.
        view.findViewById(R.id.mylist_all).setOnClickListener(typeClickListener);
        typeLayout = (LinearLayout) view.findViewById(R.id.type_layout);
    }

    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // With an adapter, the click goes to the adapter and the tab highlight is left as
                // it is; without one, it falls through to the yc case.
                case R.id.mylist_all:
                    if (adapter != null) {
                        adapter.onClick(v);
                        return;
                    }
                    // 无适配器时继续按原创处理
                case R.id.type_zp_yc:
                    songType = "yc";
                    // Marks every load already in flight as stale before requestData starts one
                    // for the new kind.
                    staleLoads = pendingLoads;
                    page = 1;
                    adapter.clearSongs();
                    requestData();
                    PropsTracker.trackTypeSwitch(getActivity(), songType);
                    break;
                case R.id.type_zp_fc:
                    songType = "fc";
                    staleLoads = pendingLoads;
                    page = 1;
                    adapter.clearSongs();
                    requestData();
                    PropsTracker.trackTypeSwitch(getActivity(), songType);
                    break;
                case R.id.type_zp_bz:
                    songType = "bz";
                    staleLoads = pendingLoads;
                    page = 1;
                    adapter.clearSongs();
                    requestData();
                    PropsTracker.trackTypeSwitch(getActivity(), songType);
                    break;
            }
            // Highlights the tab whose id matches the clicked view and greys the others.
            for (int i = 0; i < typeTextViews.size(); i++) {
                if (typeTextViews.get(i).getId() == v.getId()) {
                    typeTextViews.get(i).setTextColor(getResources().getColor(R.color.green3));
                    typeTextViews.get(i).setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
                } else {
                    typeTextViews.get(i).setTextColor(getResources().getColor(R.color.gray));
                    typeTextViews.get(i).setBackgroundResource(R.drawable.type_gray_stroke_bg);
                }
            }
        }
    };

    /**
     * Called from initViews after the adapter is attached; it sets up the zoom helper and the
     * footer hints.
     */
    protected void initWidgets() {
        onListViewReady(listView);
        if (isAdded()) listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        listView.setFooterAutoLoad(true);
        listView.setPullLoadEnable(true);
    }

    public void setHasMore(boolean hasMore) {
        // false shows the empty footer hint and stops further loading until requestData re-enables
        // it. true only ends the current load, so the footer can load again.
        listView.requestLayout();
        if (!hasMore) {
            listView.setFooterEmpty(hasMore);
            listView.setPullLoadEnable(hasMore);
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the playing-song marker up to date when the fragment returns to the foreground.
        if (adapter != null) {
            adapter.refreshPlayingSong();
        }
    }

    @Override
    public void onListViewReady(ListView view) {
        // The helper starts with zoom off, and setPullToZoomEnabled and setPullToZoomHeight do
        // nothing until this has run.
        this.pullToZoomHelper = new midevik.PullToZoomHelper(view, false);
        pullToZoomHelper.setZoomEnabled(false);
        pullToZoomHelper.setup();
    }

    public void setPullToZoomEnabled(boolean isAble) {
        if (this.pullToZoomHelper != null) {
            this.pullToZoomHelper.setZoomEnabled(isAble);
        }
    }

    public void setPullToZoomHeight(int index) {
        if (this.pullToZoomHelper != null) {
            this.pullToZoomHelper.setHeaderHeight(index);
        }
    }
}
