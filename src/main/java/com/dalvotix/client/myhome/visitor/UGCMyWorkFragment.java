/*
 * Lists one user's songs, filtered by one of four work types and loaded page by page into a list
 * whose headers hold the type tabs and an empty/error view. A tab click sets workType, resets
 * pageIndex to 1, clears the adapter and calls requestData, which rearms the list footer. The only
 * request to the loader is made in onLoadMore, which sends the current pageIndex, pageSize and
 * workType. Results return through onLogicCallback, which appends pages, advances pageIndex, stops
 * paging on a short page, and shows errors either in the header view or as toasts. Deleting a song
 * goes from the adapter's menu callback through a confirm dialog to the loader, and callbacks 3
 * and 4 close the loading dialog this opened.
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
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.widget.NoHeaderListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dialog.TransparentLoadingDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.loader.UserSongListLoader;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXNoHeaderListView;

import java.util.ArrayList;

import midevik.PullToZoomHelper;

/**
 * 用户作品列表，按原创、翻唱、伴奏、其他分类
 */
public class UGCMyWorkFragment extends SingBaseSupportFragment implements NoHeaderListView.IXListViewListener,NoDataViewUtils.RequestDataCallBack  {
    /**
     * Simple class name, handed to UserSongListLoader in createPresenter as its tag.
     */
    private String tag13 = getClass().getSimpleName();
    private PullToZoomHelper pullToZoomHelper;
    private XXNoHeaderListView listView;
    private int userId;
    private int startIndex = 0;
    private VisitorSongAdapter adapter;
    private ViewFlipper flipper;
    private NoDataViewUtils noDataViewUtils;

    /**
     * 1-based page number sent by onLoadMore. It is reset to 1 on each tab switch and increased
     * only after a successful page (32500), so a failed request asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Page size sent to the loader, and also the last-page threshold: a page with fewer than 20
     * songs turns further loading off.
     */
    private int pageSize = 20;

    /**
     * Type code sent with each page request and used by showErrorState to pick the empty-list
     * label; the code handles yc, fc, bz and qt.
     */
    private String workType = "yc";
    /**
     * Filled by initTypeTabs in the order yc, fc, bz, other; the click listener walks it to
     * restyle every tab.
     */
    private ArrayList<TextView> tabViews;
    private LinearLayout typeLayout;

    /**
     * Created on the first confirmed delete and then reused; callbacks 3 and 4 cancel it.
     */
    private TransparentLoadingDialog deleteDialog;

    /**
     * Message 263 refreshes the adapter's playing-song marker; the no-argument Handler binds to
     * the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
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

    /**
     * Shared by the four type tabs and the header's mylist_all view.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.type_zp_fc:
                    workType = "fc";
                    pageIndex=1;
                    adapter.clearSongs();
                    requestData();
                    break;
                case R.id.type_zp_bz:
                    workType = "bz";
                    pageIndex=1;
                    adapter.clearSongs();
                    requestData();
                    break;
                // mylist_all is forwarded to the adapter and returns before the highlight loop, so
                // the selected tab keeps its style; when the adapter is null, execution falls
                // through into the yc case.
                case R.id.mylist_all:
                    if(adapter!=null){
                        adapter.onClick(v);
                        return;
                    }
                case R.id.type_zp_yc:
                    workType = "yc";
                    pageIndex=1;
                    adapter.clearSongs();
                    requestData();
                    break;
                case R.id.type_other:
                    workType = "qt";
                    pageIndex=1;
                    adapter.clearSongs();
                    requestData();
                    break;
            }
            // Restyles tabs by matching ids: the clicked tab gets the blue stroke and text colour,
            // and every other tab gets gray.
            for(int i=0;i<tabViews.size();i++){
                TextView tv = tabViews.get(i);
                if(tv.getId() == v.getId()){
                    tv.setTextColor(getResources().getColor(R.color.b_color_c8));
                    tv.setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
                }else{
                    tv.setTextColor(getResources().getColor(R.color.gray));
                    tv.setBackgroundResource(R.drawable.type_gray_stroke_bg);
                }
            }
        }
    };
    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    protected UserSongListLoader createPresenter() {
        return new UserSongListLoader(tag13,this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the layout params on the layout's root are not applied.
        return layoutInflater.inflate(R.layout.worksong_visitor_fragment, null);
    }

    @Override
    public void onListViewReady(ListView listView) {
        // The helper starts with zoom disabled; onZoomEnabledChanged can turn it on later.
        pullToZoomHelper=new PullToZoomHelper(listView,false);
        pullToZoomHelper.setZoomEnabled(false);
        pullToZoomHelper.setup();
    }
    @Override
    protected void handleArguments(Bundle bundle) {
        // Requires a User under the "User" key; if it is missing, getSerializable yields null and
        // getId throws.
        User user = (User) bundle.getSerializable("User");
        userId = user.getId();
        // Each new set of arguments starts on the yc tab.
        workType = "yc";
    }

    @Override
    protected void initState2() {
        adapter = new VisitorSongAdapter(getActivity());
        tabViews = new ArrayList<>();
    }

    @Override
    protected void initViews(View view) {
        listView = (XXNoHeaderListView) view.findViewById(R.id.xlv);

        // Two non-selectable headers sit above the songs: first the tab header, then the flipper
        // holding the empty/error views. Both are added before setAdapter, which ListView requires
        // on older Android versions.
        View header = View.inflate(getActivity(),R.layout.ugc_visitor_head,null);
        listView.addHeaderView(header,null,false);
        flipper = (ViewFlipper) View.inflate(getActivity(), R.layout.no_data_view_homepage, null);
        noDataViewUtils = new NoDataViewUtils(flipper, this);
        listView.addHeaderView(flipper,null,false);
        // The empty/error view stays hidden until a callback reports an empty list or an error.
        hideNoDataTips();

        initTypeTabs(header);

        listView.setAdapter(adapter);
    }

    /**
     * Used only when the list is empty; otherwise callers toast instead. The head tips are shown
     * before the switch, so an unlisted code shows them without changing their content.
     */
    private void showErrorState(int errorCode){
        if (flipper == null) {
            return;
        }
        noDataViewUtils.showHeadTips();
        switch (errorCode) {
            case 32501:
                noDataViewUtils.showServerError(null);
                break;
            case 32502:
                noDataViewUtils.showNetError(null);
                break;
            case 32503:
                // The label follows workType; for example, fc puts 翻唱 into the message, and an
                // unrecognised type keeps 原创.
                String title = "原创";
                if(workType.equals("yc")) {
                    title = "原创";
                }else if(workType.equals("fc")){
                    title = "翻唱";
                }else if(workType.equals("bz")){
                    title = "伴奏";
                }else if(workType.equals("qt")){
                    title = "其他";
                }
                noDataViewUtils.showNoData(null, String.format("你还没有%s作品哦",title));
                break;
            case 32504:
                noDataViewUtils.showNetError(null);
                break;
        }

    }

    private void hideNoDataTips() {
        if (flipper == null) {
            return;
        }
        noDataViewUtils.hideHeadTips();
    }

    private void initTypeTabs(View header){
        TextView type_yc = header.findViewById(R.id.type_zp_yc);
        TextView type_fc = header.findViewById(R.id.type_zp_fc);
        TextView type_bz = header.findViewById(R.id.type_zp_bz);
        TextView type_other = header.findViewById(R.id.type_other);

        // Only the tab for the starting workType is highlighted here. isAdded guards getResources,
        // which needs an attached fragment.
        if(workType.equals("yc")){
            if(isAdded()) {
                type_yc.setTextColor(getResources().getColor(R.color.b_color_c8));
            }
            type_yc.setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
        }else if(workType.equals("fc")){
            if(isAdded()) {
                type_fc.setTextColor(getResources().getColor(R.color.b_color_c8));
            }
            type_fc.setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
        }else if(workType.equals("bz")){
            if(isAdded()) {
                type_bz.setTextColor(getResources().getColor(R.color.b_color_c8));
            }
            type_bz.setBackgroundResource(R.drawable.type_zp_blue_stroke_bg);
        }else if(workType.equals("qt")){

        }
        tabViews.add(type_yc);
        tabViews.add(type_fc);
        tabViews.add(type_bz);
        tabViews.add(type_other);
        type_yc.setOnClickListener(tabClickListener);
        type_fc.setOnClickListener(tabClickListener);
        type_bz.setOnClickListener(tabClickListener);
        type_other.setOnClickListener(tabClickListener);
        View all = header.findViewById(R.id.mylist_all);
        all.setOnClickListener(tabClickListener);

        typeLayout = (LinearLayout) header.findViewById(R.id.type_layout);
    }

    @Override
    protected void initListeners() {
        // Creates the pull-to-zoom helper now that the list view has been found.
        onListViewReady(listView);

        if(isAdded()) {
            listView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        }
        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        // Footer auto-load and pull-load start enabled; updateLoadState turns pull-load off when
        // no more pages exist, and requestData turns it back on.
        listView.setFooterAutoLoad(true);
        listView.setPullLoadEnable(true);
    }

    @Override
    protected void initAdapter() {
        listView.setXListViewListener(this);
        // The song action callbacks are empty; only the menu callback below acts.
        adapter.setAdapterListener(new SongListAdapter.OnSongActionListener() {
            @Override
            public void onSongsPlayed(ArrayList<Song> songs) {

            }

            @Override
            public void onSongPlayed(Song song, int positon) {

            }

            @Override
            public void onMoreClicked(ArrayList<Song> songs) {

            }

            @Override
            public void onHeaderPlayed() {

            }
        });
        adapter.setPlayCallback(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(final Song song, int operate) {
                // 1008：删除作品
                if (operate == 1008) {
                    // The delete runs only after confirmation; only the dialog's right-button
                    // handler starts it.
                    LogoutDialog dialog = new LogoutDialog(getActivity());
                    dialog.setTitle(String.format("确定删除%s?",song.getName()));
                    dialog.show();
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // The loading dialog stays up until callback 3 or 4 cancels it.
                            if (deleteDialog == null) {
                                deleteDialog = new TransparentLoadingDialog(getActivity());
                            }
                            deleteDialog.show();
                            ((UserSongListLoader)logic).collectSong(song);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        requestData();
    }


    /**
     * With canLoad false, the footer is marked empty and pull-load is disabled until requestData
     * re-enables it. With true, only the current load-more is ended, so the next page can be
     * fetched.
     */
    public void updateLoadState(boolean canLoad) {
        listView.requestLayout();
        if (!canLoad) {
            listView.setFooterEmpty(canLoad);
            listView.setPullLoadEnable(canLoad);
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int whatCallBack) {
        // Results arriving after the fragment has detached are dropped, because getResources and
        // getActivity need an attached fragment.
        if (!isAdded()) {
            return;
        }
        switch (whatCallBack) {
            case 32502:
                updateLoadState(false);
                // With no network, an empty list shows the net error view and a non-empty list
                // keeps its songs and gets the generic offline toast. With network, the loader's
                // own message is toasted instead.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (adapter.getCount() <= 0) {
                        showErrorState(32502);
                        return;
                    }
                    ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                if (adapter.getCount() <= 0) {
                    showErrorState(32502);
                    return;
                }
                ToolUtils.showToast(getActivity(), result.getMessage());

                break;
            case 32501:
                updateLoadState(false);
                if (adapter.getCount() <= 0) {
                    showErrorState(32501);
                    return;
                }
                ToolUtils.showToast(getActivity(), result.getMessage());

                break;
            case 32504:
                updateLoadState(false);
                if (adapter.getCount() <= 0) {
                    TextUtils.isEmpty(result.getMessage());
                    showErrorState(32504);
                    return;
                }
                ToolUtils.showToast(getActivity(), result.getMessage());

                break;
            // Example: on page 1, a full 20-song page moves pageIndex to 2 and keeps loading
            // enabled, while a 7-song page is appended and ends paging.
            case 32500:

                pageIndex++;
                ArrayList<Song> result_submit_song = (ArrayList<Song>)result.getReturnObject();
                adapter.addSongs(result_submit_song);
                hideNoDataTips();
                if (result_submit_song.size() < pageSize) {
                    updateLoadState(false);
                }else{
                    updateLoadState(true);
                }
                break;

            case 32503:
                updateLoadState(false);
                if (adapter.getCount() <= 0) {
                    showErrorState(32503);
                }
                break;

            // Only toasts and closes the delete dialog; the list is left unchanged.
            case 3:
                ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                deleteDialog.cancel();
                break;

            // Removes the returned song and turns paging off; if the list becomes empty, the
            // no-work view for the current type appears.
            case 4:
                Song res = (Song) result.getReturnObject();
                adapter.removeSong(res);
                adapter.notifyDataSetChanged();

                updateLoadState(false);
                if (adapter.getCount() <= 0) {
                    showErrorState(32503);
                }
                ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                deleteDialog.cancel();
                break;
        }
    }

    /**
     * This and onZoomEnabledChanged ignore calls made before onListViewReady has created the
     * helper.
     */
    public void onZoomHeaderHeightChanged(int height) {
        if(pullToZoomHelper!=null){
            pullToZoomHelper.setHeaderHeight(height);
        }
    }

    public void onZoomEnabledChanged(boolean enabled) {
        if(pullToZoomHelper!=null){
            pullToZoomHelper.setZoomEnabled(enabled);
        }
    }

    @Override
    public void onRefreshReady() {

    }


    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Refreshes the playing-song marker each time the fragment resumes.
            adapter.refreshPlayingSong();
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Every page request goes through here: the current pageIndex, pageSize and workType are
     * passed to the loader.
     */
    @Override
    public void onLoadMore() {
        ((UserSongListLoader)logic).loadData(pageIndex,pageSize, workType);
    }


    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void onPostCreateHook() {

    }


    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        // Removing any pending 263 before sending one keeps at most one refresh queued, so a burst
        // of page refreshes and playback events produces a single adapter refresh.
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    /**
     * Sends no request itself: it hides the empty view, enables pull-load and triggers the
     * footer's manual load-more.
     */
    @Override
    public void requestData() {
        hideNoDataTips();
        listView.showLoadMore();
        listView.setPullLoadEnable(true);
        listView.manualLoadMore();
    }
}
