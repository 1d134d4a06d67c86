/*
 * Shows the user's collected DJ song lists in a pull-to-refresh list that loads 20 items per page,
 * and lets the user open or uncollect an entry. Each page request runs on the background handler,
 * and its result comes back to the UI handler. The request fills the shared newSongs buffer, the
 * UI side merges that buffer into songs and then empties it, so only one page should be in flight
 * at a time. Loading starts when onActivityCreated posts message 25, which triggers the list's
 * load-more callback for page 1. A long press removes an entry on a worker thread, and a result
 * from the detail screen replaces the edited entry in place.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class DJCollectionlistFragment extends SingBaseWorkerFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,XListView.IXListViewListener{

    private XXListView listView;
    private ViewFlipper flipper;
    private DJSongListAdapter adapter;
    private LogoutDialog menuDialog;  //菜单
    private MessageLoadingDialog loadingDialog2;

    /**
     * Page number that a refresh restarts from; the refresh request itself always asks for page 1
     * through arg1.
     */
    private final int firstPage=1;
    /**
     * Backing list shared with the adapter, so every change here must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private ArrayList<DJSongList> songs=new ArrayList<DJSongList>();
    /**
     * Buffer for one page. The background request writes into it and the UI handler reads it,
     * merges it and clears it.
     */
    private ArrayList<DJSongList> newSongs=new ArrayList<DJSongList>();

    /**
     * Next page to ask for. It moves forward only when a page comes back full.
     */
    private int currentPage=1;
    private int pageSize=20;


    /**
     * Used both to start the detail screen and to match its result in onActivityResult.
     */
    public static int requestCode = 88;

    public DJCollectionlistFragment(){
        // Required empty public constructor
    }


    /**
     * Inflates without a parent, so the root's layout params come from the fragment container
     * rather than the XML root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dj_collection, null);

        listView = (XXListView) v.findViewById(R.id.xlv);

        flipper = (ViewFlipper) v.findViewById(R.id.data_error);
        // A tap on the error panel retries the load; see onClick.
        flipper.setOnClickListener(this);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // 设置listview中下拉刷新状态栏的文字
        listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        listView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);  //设置加载更多
        listView.setFooterAutoLoad(true);
        listView.setPullRefreshEnable(true);  //设置刷新
        listView.setRefreshTime("");


        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Refreshes the inherited last-update time before the header text is built from it.
        getLastUpdateTime();
        showListView();
        // Fills the header's "last updated" text right away, so it shows before the first pull.
        onRefreshReady();
        adapter = new DJSongListAdapter(mActivity,songs);
        listView.setAdapter(adapter);

        // Starts the first load through the footer. The list then calls onLoadMore with
        // currentPage still 1.
        mUiHandler.sendEmptyMessage(25);

        menuDialog = new LogoutDialog(mActivity);
        loadingDialog2 = new MessageLoadingDialog(mActivity);
    }

    /**
     * Runs on the worker thread, so network work happens here and results are posted back to
     * mUiHandler.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what){
            case 1:  //加载收藏列表
                try {
                    // arg1 is the page number. newSongs is handed to the request, and the UI case
                    // reads it after this message, so whatever the request leaves in it becomes
                    // the page's items.
                    JsonResponse jsonResponse=DJSongListApi.getInstance().requestCollectionList(msg.arg1,pageSize,newSongs);
                    Message msg2=mUiHandler.obtainMessage();
                    msg2.what=1;
                    msg2.obj=jsonResponse;
                    // The page number travels back so the UI side can tell a page-1 reload apart
                    // from a later page.
                    msg2.arg1=msg.arg1;
                    mUiHandler.sendMessage(msg2);
                    System.out.println("");
                } catch (TaggedException e) {
                    e.printStackTrace();
                    // A TaggedException and a JSONException are both reported as a server error
                    // (4104); an AppException is reported as a network error (4105).
                    mUiHandler.sendEmptyMessage(4104);
                    System.out.println("");
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(4105);
                    System.out.println("AppException");
                    e.printStackTrace();
                } catch (JSONException e) {
                    System.out.println("JSONException");
                    mUiHandler.sendEmptyMessage(4104);
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what){
            case 1:  //列表数据返回
                JsonResponse jsonResponse=(JsonResponse) msg.obj;
                // A null response skips the error toast but still runs the merge below, which then
                // adds nothing.
                if(jsonResponse!=null){
                    if(!jsonResponse.isSuccess())showToast(jsonResponse.getMessage());
                }
                // Page 1 is treated as a reload whether it came from a pull-refresh or from the
                // first load-more, so the old items are dropped before the new ones are added.
                if(msg.arg1==1){  //刷新
                    currentPage=firstPage;
                    songs.clear();
                }
                if(newSongs.size()>0){
                    songs.addAll(newSongs);
                    adapter.notifyDataSetChanged();
                }

                // A full page means more may exist. For example, 20 items returned moves
                // currentPage from 1 to 2 and keeps load-more on, while 13 items ends paging.
                if(newSongs.size()>=pageSize ){
                    currentPage++;
                    finishLoading(true);
                }else{
                    finishLoading(false);
                }
                // Must be emptied here, or the next page would append these items a second time.
                newSongs.clear();

                // A finished load with nothing to show switches to the empty hint; this also
                // covers a failed response on a reload.
                if(adapter.getCount()<=0){
                    showEmptyHint();
                }

                break;
            // Sent when no network is found before a request. It only stops the spinners, and it
            // replaces the list with the no-data state only when nothing is loaded yet.
            case 4103:  //没连网
                if (listView.isPullRefreshing()) {
                    listView.stopRefreshScroll();
                }
                if(listView.isPullLoading()){
                    listView.stopLoadMore();
                }
                if (adapter.getCount() <= 0) {
                    showNoDataState();
                }
                break;
            case 4104:  //服务器异常
                // The full-screen error is shown only when the list is empty. Otherwise the loaded
                // items stay, load-more stays available for a retry, and a toast reports the
                // failure.
                if (adapter.getCount() <= 0) {
                    showServiceError();
                } else {
                    finishLoading(true);
                    showToast(R.string.server_err);
                }
                break;
            case 4105:  //网络异常
                if (adapter.getCount() <= 0) {
                    showNetError();
                } else {
                    finishLoading(true);
                    showToast(R.string.other_net_err);
                }
                break;
            case 25:  //开始加载
                listView.startLoadMore();
                break;
            // Result of RemoveSongTask. arg1 is the list index, already corrected for header views
            // when the task was created.
            case 65552:  //取消收藏返回
                JsonResponse jsonResponse2 = (JsonResponse) msg.obj;
                if (loadingDialog2.isShowing()) {
                    loadingDialog2.dismiss();
                }
                if (jsonResponse2.isSuccess()) {
                    ToolUtils.showToast(mActivity, "");
                    // Removes by the index captured at long-press time.
                    songs.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                } else {
                    ToolUtils.showToast(mActivity, jsonResponse2.getMessage());
                }
                if (adapter.getCount() <= 0) {
                    showEmptyHint();
                }
                break;
            case 65553:  //取消收藏失败
                if (loadingDialog2.isShowing()) {
                    loadingDialog2.dismiss();
                }
                showToast(R.string.other_net_err);
                break;
        }
    }

    /**
     * Shows flipper child 1 with the server-failure text and hides the list; 0 passed to
     * setVisibility is View.VISIBLE.
     */
    public void showServiceError() {
        flipper.setVisibility(0);
        flipper.setDisplayedChild(1);
        listView.stopRefreshScroll();
        listView.setFooterEmpty(false);
        TextView no_data_tv = ((TextView) flipper.findViewById(R.id.no_data_tv));
        no_data_tv.setText(getString(R.string.service_fail_excetion));
        listView.setVisibility(View.GONE);
    }

    /**
     * Uses flipper child 0, the same child as the empty hint, and re-enables the text view.
     */
    public void showNetError() {
        TextView no_data_tv = ((TextView) flipper.findViewById(R.id.no_data_tv));
        no_data_tv.setText(getString(R.string.http_fail_excetion));
        no_data_tv.setEnabled(true);
        listView.stopRefreshScroll();
        flipper.setVisibility(0);
        flipper.setDisplayedChild(0);
        listView.setVisibility(View.GONE);
    }

    /**
     * 空列表提示
     */
    private void showEmptyHint() {
        flipper.setVisibility(0);
        // Drops the tap-to-retry listener, so an empty result is not treated as an error to retry.
        flipper.setOnClickListener(null);
        flipper.setDisplayedChild(0);
        TextView noDataTv = ((TextView) flipper.findViewById(R.id.no_data_tv));
        noDataTv.setText("心动不如行动，快点添加喜欢的歌单吧");
        listView.setVisibility(View.GONE);
    }

    /**
     * Uses flipper child 2 for the no-network state and clears the shared message text.
     */
    private void showNoDataState() {
        flipper.setVisibility(0);
        flipper.setDisplayedChild(2);
        TextView no_data_tv = ((TextView) flipper.findViewById(R.id.no_data_tv));
        no_data_tv.setText("");
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        flipper.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends either kind of load. It stops the header spinner and turns refresh back on, since
     * onLoadMore turned it off.
     */
    private void finishLoading(boolean hasMore) {
        listView.stopRefreshScroll();
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime(getLastUpdateText());
        listView.requestLayout();  //重新更新视图
        // When no more pages exist, an empty list marks the footer as empty; otherwise load-more
        // is switched off so the footer stops triggering.
        if (!hasMore) { //没有更多的了
            if (songs.isEmpty()) {
                listView.getXListViewFooter().setEmpty(true);
            } else {
                listView.setPullLoadEnable(hasMore);
            }
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.data_error:
                // Without a network the retry panel stays up and only a toast is shown.
                if (!ToolUtils.checkNetwork(getActivity())) { // 没有网络
                    ToolUtils.showToast(getActivity(),
                            getResources().getString(R.string.http_net_unavailable));

                    return;
                }
                showListView();
                listView.setFooterEmpty(false);
                listView.setPullLoadEnable(true); // 设置上拉加载
                // Puts back the retry listener that showEmptyHint may have removed.
                flipper.setOnClickListener(this);

                // Retries through the same path as the first load.
                mUiHandler.sendEmptyMessage(25);

                break;
        }
    }


    @Override
    public void onRefresh() { //下拉刷新
        // A refresh always asks for page 1 with arg1 set to 1. The page counter is reset only when
        // the reply arrives.
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            Message message = mBackgroundHandler.obtainMessage();
            message.what = 1;
            message.arg1 = 1;
            mBackgroundHandler.sendMessage(message);
        } else {
            showToast(R.string.http_net_unavailable);
            mUiHandler.sendEmptyMessage(4103);
        }
    }

    @Override
    public void onRefreshReady() {
        // lastUpdateTime is inherited. The header shows the time between it and now, formatted by
        // DateUtil.twoDateDistance.
        lastUpdateTime = getLastUpdateTime();
        listView.setRefreshTime(String.format(
                getString(R.string.xlistview_header_last_time), DateUtil
                        .twoDateDistance(mActivity, lastUpdateTime, new Date())));
    }

    @Override
    public void onLoadMore() { //加载更多
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            // Turned back on by finishLoading once the page arrives.
            listView.setPullRefreshEnable(false);  //加载的时候不能刷新
            Message message = mBackgroundHandler.obtainMessage();
            message.what = 1;
            // On the first load this is 1, so the reply takes the reload branch in
            // handleUiMessage.
            message.arg1 = currentPage;
            mBackgroundHandler.sendMessage(message);
        } else {
            mUiHandler.sendEmptyMessage(4103);
        }
    }


    /**
     * 歌曲列表点击
     * @param position : headerview bug
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position includes the list's header views, so the header count is subtracted to get the
        // index in the adapter's data.
        Intent intent = new Intent(mActivity, DjListDetailActivity2.class);
        DJSongList songList = adapter.getSongLists().get(position-listView.getHeaderViewsCount());
        Bundle bundle = new Bundle();
        bundle.putSerializable("djsonglist_bundle_data", songList);
        intent.putExtras(bundle);
        intent.putExtra("fromWhere", this.getClass().getName());
        // The index is sent along so the detail screen can return it with the edited list.
        intent.putExtra("index",position-listView.getHeaderViewsCount());
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK.
        if(requestCode == DJCollectionlistFragment.requestCode && resultCode == -1 && data != null){
            DJSongList songList = (DJSongList) data.getSerializableExtra("DJSongList");
            int songIndex = data.getIntExtra("index", -1);
            // The bounds check ignores an index that no longer fits the list, for example after a
            // removal while the detail screen was open.
            if(songList != null && songIndex >= 0 && songIndex <songs.size()){
                songs.set(songIndex, songList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 移除
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        menuDialog.setTitle("");
        menuDialog.setExitText("");
        menuDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                loadingDialog2.showMessage("正在取消,请稍候...");
                // The index is computed when the user confirms. It is used both to pick the entry
                // now and to remove it later from the UI handler.
                new Thread(new RemoveSongTask(songs.get(position-listView.getHeaderViewsCount()),position-listView.getHeaderViewsCount())).start();
            }
        });
        menuDialog.show();
        return false;
    }

    /**
     * Sends the uncollect request on its own thread and reports back with message 65552 and the
     * index, or 65553 on any failure.
     */
    private class RemoveSongTask implements Runnable{
        int position;
        private DJSongList song;

        public RemoveSongTask(DJSongList song,int postion) {
            this.song = song;
            this.position = postion;
        }

        @Override
        public void run() {
            try {
                DJSongListApi api = DJSongListApi.getInstance();
                String id = song.getId();
                new UserApi();
                // The delete call is made with the entry's id and the current login sign from
                // UserApi.
                JsonResponse jsonResponse = api.requestDeleteCollection(id, UserApi.getLoginSign(mActivity));
                Message msg = mUiHandler.obtainMessage();
                msg.obj = jsonResponse;
                msg.arg1 = position;
                msg.what = 65552;
                mUiHandler.sendMessage(msg);
            } catch (TaggedException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(65553);
            } catch (AppException e) {
                mUiHandler.sendEmptyMessage(65553);
                e.printStackTrace();
            }
        }
    }
}
