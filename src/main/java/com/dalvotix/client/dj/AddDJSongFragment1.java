/*
 * Shows a selectable song list whose source depends on the integer "type" argument. Type 1 takes
 * the current player playlist, type 0 takes locally collected songs, and type 3 requests the songs
 * of the DJSongList passed in the arguments. Loading starts through the list's load-more path.
 * onLoadMore either fills songs directly or posts message 1 to the background handler, which
 * gathers results into pendingSongs and posts message 1 to the UI handler. The UI step appends
 * pendingSongs to songs, clears it and sets footer and error states, while the other UI message
 * codes drive error layouts and retries.
 */
package com.dalvotix.client.dj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class AddDJSongFragment1 extends SingBaseWorkerFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private Activity activity;

    private SongSelectAdapter adapter;

    private ViewFlipper dataFlipper;
    XXListView listView;

    /**
     * Backing list shared with the adapter. It is only appended to while the fragment lives, so
     * existing adapter positions stay the same across loads.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Staging list that the background step fills and the UI step drains. It is cleared after each
     * successful merge; otherwise the next load would append the same songs again.
     */
    private ArrayList<Song> pendingSongs = new ArrayList<>();

    /**
     * Source selector read from the arguments, defaulting to 0 when there are none. It picks the
     * branches in loading, message handling, the empty-state text and item clicks.
     */
    private int type;

    private DJSongList djSongList;

    private DataStateListener listener;

    /**
     * page starts at startPage and is sent with the type 3 request. It advances only in the type 0
     * branches, and only when songs were added.
     */
    private final int startPage = 1;
    private int page = startPage;
    private int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_dj_fragment, null);

        listView = (XXListView) v.findViewById(R.id.lv_add_dj_songlist);

        // Arguments are read here, before onActivityCreated builds the adapter with type, so the
        // adapter is created with the right type.
        initArguments();

        dataFlipper = (ViewFlipper) v.findViewById(R.id.data_error);
        // Tapping the flipper is the retry action handled by onClick. showEmptyState removes this
        // listener and onClick sets it again.
        dataFlipper.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hideErrorView uses dataFlipper, which onCreateView has already assigned.
        hideErrorView();
        activity = getActivity();

        saveLastUpdateTime();
        onRefreshReady();

        listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));

        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        listView.setXListViewListener(this);
        // Only bottom load-more is used; pull refresh stays off, matching the empty onRefresh.
        listView.setPullLoadEnable(true);
        listView.setFooterAutoLoad(true);
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime("");

        listView.setOnItemClickListener(this);


        // The adapter holds the songs list itself, so each addAll followed by notifyDataSetChanged
        // shows up without building a new adapter.
        adapter = new SongSelectAdapter(songs, type, activity);
        listView.setAdapter(adapter);

        // Starts the first load through the same load-more path that a retry (message 25) uses.
        listView.manualLoadMore();
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 1) {
            // Type 1 copies into pendingSongs each playlist song whose status is neither -2 nor
            // -3. It makes no request, so its message carries no obj, and the type 1 UI branch
            // never reads one.
            if (type == 1) {
                ArrayList<Song> list = PlayerController.getPlaylist();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Song song = list.get(i);
                        if(song.getStatus() != -2 && song.getStatus() != -3){
                            pendingSongs.add(song);
                        }
                    }
                }
                Message message = mUiHandler.obtainMessage();
                message.what = 1;
                mUiHandler.sendMessage(message);
            }
            if (type == 0) {
                try {
                    // Passes the collected time of the last loaded song as the request's first
                    // argument, together with pendingSongs. The UI step later appends whatever
                    // pendingSongs holds.
                    JsonResponse djSongCollected = DJSongListApi.getInstance()
                            .requestCollection(songs.isEmpty() ? "" : songs.get(songs.size() - 1) .getCollectedTime(), pendingSongs);
                    Message message = mUiHandler.obtainMessage();
                    message.what = 1;
                    message.obj = djSongCollected;
                    mUiHandler.sendMessage(message);
                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(4104);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(4105);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(4104);
                    e.printStackTrace();
                }
            }
            if (type == 3) {
                try {
                    JsonResponse djSongCollected = DJSongListApi.getInstance()
                            .requestSongListSongs(djSongList.getId(), page, pageSize, pendingSongs);
                    Message message = mUiHandler.obtainMessage();
                    message.what = 1;
                    message.obj = djSongCollected;
                    mUiHandler.sendMessage(message);
                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(4104);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(4105);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(4104);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1:
                hideErrorView();
                // Type 1 delivers the whole playlist at once, so after merging, the list is marked
                // as exhausted and further loading is turned off.
                if (type == 1) {

                    if (pendingSongs.size() > 0) {
                        songs.addAll(pendingSongs);
                        adapter.notifyDataSetChanged();
                    }
                    pendingSongs.clear();
                    updateListState(true);
                    listView.setPullLoadEnable(false);
                    listView.setPullRefreshEnable(false);
                    if (adapter.getCount() <= 0) {
                        showEmptyState();
                    }
                }
                if (type == 0) {
                    JsonResponse d = (JsonResponse) msg.obj;
                    // A null response is ignored, and a failed one only shows its message as a
                    // toast.
                    if (d != null) {
                        if (d.isSuccess()) {

                            if (pendingSongs.size() > 0) {
                                songs.addAll(pendingSongs);
                                adapter.notifyDataSetChanged();
                                page++;
                            }
                            //没有数据更新了
                            if (pendingSongs.size() == 0) {
                                // An empty result marks the end of the list, while a non-empty one
                                // keeps load-more enabled through updateListState(false). Example:
                                // a result of 20 songs appends them, moves page from 1 to 2 and
                                // leaves loading on; a later empty result turns loading off.
                                updateListState(true);
                                listView.setPullLoadEnable(false);
                                listView.setPullRefreshEnable(false);
                            }else{
                                updateListState(false);
                            }

                            if (adapter.getCount() <= 0) {
                                showEmptyState();
                            }
                            pendingSongs.clear();

                        } else {
                            ToolUtils.showToast(activity, d.getMessage());
                        }
                    }
                }
                if (type == 3) {
                    JsonResponse d = (JsonResponse) msg.obj;
                    if (d != null) {
                        if (d.isSuccess()) {

                            // Type 3 loads a single page and then turns loading off, even when
                            // that page was full.
                            if (pendingSongs.size() > 0) {
                                songs.addAll(pendingSongs);
                                adapter.notifyDataSetChanged();
                            }
                            updateListState(true);
                            listView.setPullLoadEnable(false);
                            listView.setPullRefreshEnable(false);

                            pendingSongs.clear();
                            if (adapter.getCount() <= 0) {
                                showEmptyState();
                            }

                        } else {
                            // On failure, songs already shown stay visible and load-more is
                            // re-enabled. With no rows, the service error layout covers the list.
                            ToolUtils.showToast(activity, d.getMessage());
                            if (adapter.getCount() > 0) {
                                updateListState(false);
                            } else {
                                showServiceError();
                            }
                        }
                    }
                }
                break;
            // 4105 keeps existing rows and shows a toast, or shows the network error layout when
            // the list is empty.
            case 4105:
                if (adapter.getCount() > 0) {
                    updateListState(false);
                    showToast(R.string.other_net_err);
                } else {
                    showNetworkError();
                }
                break;
            // onLoadMore posts 4103 when there is no network. It stops any running refresh or load
            // animation and only shows the no-network view when the list has no rows.
            case 4103:
                if (listView.isPullRefreshing()) {
                    listView.stopRefreshScroll();
                }
                if (listView.isPullLoading()) {
                    listView.stopLoadMore();
                }
                if (adapter.getCount() <= 0) {
                    showNoNetwork();
                }
                break;
            case 4104:
                if (adapter.getCount() > 0) {
                    updateListState(false);
                    showToast(R.string.server_err);
                } else {
                    showServiceError();
                }
                break;
            // onClick posts 25 as a retry, which runs the load-more path again.
            case 25:
                listView.manualLoadMore();
                break;

        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshReady() {
        // lastUpdateTime is a base-class field. The header shows the distance from it to now,
        // formatted into the last-time string.
        lastUpdateTime = getLastUpdateTime();
        listView.setRefreshTime(String.format(getString(R.string.xlistview_header_last_time), DateUtil.twoDateDistance(mActivity, lastUpdateTime, new Date())));
    }

    @Override
    public void onLoadMore() {
        // 首先检查网络
        if (!NetWorkUtil.isNetworkAvailable(activity) && type != 0) {
            // Type 0 reads local storage, so the network check only blocks the other types, which
            // then report 4103.
            mUiHandler.sendEmptyMessage(4103);
        } else {

            if (type == 0) {
                // Type 0 loads every locally collected song in one pass, directly in this
                // callback, so the list is marked as exhausted right away.
                ArrayList<Song> list = SongCollectionManager.getInstance().getLocalSongs(MyApplication.getContext());
                setSongsPlayPage(list);
                if (list.size() > 0) {
                    songs.addAll(list);
                    adapter.notifyDataSetChanged();
                    page++;
                }
                updateListState(true);
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
            } else {
                // Types 1 and 3 do their work through the background handler.
                mBackgroundHandler.sendEmptyMessage(1);
            }
        }
    }

    private void initArguments() {
        // Without arguments, type stays 0 and djSongList stays null.
        Bundle bundle = getArguments();
        if (bundle != null)
            type = bundle.getInt("type");
        if (bundle != null)
            djSongList = (DJSongList) bundle.getSerializable("DJSongList");

    }

    /**
     * true marks the footer as having nothing more to load. false clears that mark and re-enables
     * load-more; the error branches use false when rows are already shown.
     */
    private void updateListState(boolean empty) {
        listView.stopRefreshScroll();
        listView.setRefreshTime(getLastUpdateText());

        if (empty) {
            listView.setFooterEmpty(true);
        } else {
            listView.setFooterEmpty(false);
            listView.setPullLoadEnable(true);
        }
    }

    //显示错误信息布局
    public void showServiceError() {
        // Flipper child 1 is the service error page, and the footer's empty mark is cleared when
        // it is shown.
        dataFlipper.setVisibility(View.VISIBLE);
        dataFlipper.setDisplayedChild(1);
        listView.stopRefreshScroll();
        listView.setFooterEmpty(false);
        TextView errorTv_server = (TextView) dataFlipper.findViewById(R.id.no_data_tv);
        errorTv_server.setText(getString(R.string.service_fail_excetion));
    }

    public void showNetworkError() {
        // Shares flipper child 0 with the empty state, but uses different text and keeps the retry
        // click listener.
        TextView errorTv = (TextView) dataFlipper.findViewById(R.id.no_data_tv);
        errorTv.setText(getString(R.string.http_fail_excetion));
        errorTv.setEnabled(true);
        listView.stopRefreshScroll();
        dataFlipper.setVisibility(View.VISIBLE);
        dataFlipper.setDisplayedChild(0);
        if (listener != null) {
            listener.onStateShown();
        }
    }

    private void showEmptyState() {
        dataFlipper.setVisibility(View.VISIBLE);
        // Removing the click listener means tapping the empty message does not start a reload.
        dataFlipper.setOnClickListener(null);
        dataFlipper.setDisplayedChild(0);
        TextView noDataTv = (TextView) dataFlipper.findViewById(R.id.no_data_tv);
        if(type == 3){
            noDataTv.setText("心动不如行动，快点添加喜欢的歌曲吧");
        }else{
            noDataTv.setText("暂无歌曲");
        }
        if (listener != null) {
            listener.onStateShown();
        }
    }

    private void showNoNetwork() {
        // Flipper child 2 is the no-network page.
        dataFlipper.setVisibility(View.VISIBLE);
        dataFlipper.setDisplayedChild(2);
        TextView noDataTv = (TextView) dataFlipper.findViewById(R.id.no_data_tv);
        noDataTv.setText("暂无网络");
        if (listener != null) {
            listener.onStateShown();
        }
    }

    private void hideErrorView() {
        dataFlipper.setVisibility(View.GONE);
        if (listener != null) {
            listener.onStateHidden();
        }
    }

    @Override
    public void onClick(View v) {
        // Retry hides the overlay, re-enables load-more, restores the listener and posts 25, so
        // the reload runs through the UI handler.
        if (v.getId() == R.id.data_error) {
            hideErrorView();
            listView.setFooterEmpty(false);
            listView.setPullLoadEnable(true);
            dataFlipper.setOnClickListener(this);
            mUiHandler.sendEmptyMessage(25);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host activity is cast by type: DeleteDJSongActivity for type 3, AddDJSongActivity1
        // otherwise. The cast throws a ClassCastException if the fragment sits in any other
        // activity.
        if(type==3){
            DeleteDJSongActivity deleteDJSongActivity = (DeleteDJSongActivity) getActivity();
            deleteDJSongActivity.getSelectSize();
        }else{
            AddDJSongActivity1 addDJSongActivity1 = (AddDJSongActivity1) getActivity();
            addDJSongActivity1.getSelectSize();
        }
        // position includes the list's header rows, so they are subtracted to index into songs.
        Song song = songs.get(position - listView.getHeaderViewsCount());
        if (song != null) {
            if (listener != null) {
                listener.onSongPicked(type, song);
            }
            // Refreshes all rows after the listener has run.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新列表状态
     */
    public interface DataStateListener {
        /**
         * hideErrorView calls onStateHidden. The network error, empty and no-network views call
         * onStateShown, but the service error view does not. onSongPicked receives type as its tab
         * argument.
         */
        public void onStateHidden();

        public void onStateShown();

        void onSongPicked(int tab, Song song);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list contents when the fragment is destroyed.
        songs.clear();
        songs = null;
    }
}
