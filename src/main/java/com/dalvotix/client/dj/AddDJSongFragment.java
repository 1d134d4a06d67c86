/*
 * Shows one list of songs chosen by the "type" argument. Type 0 reads the local collection, type 1
 * reads the player's playlist, and type 3 requests the songs of the given DJSongList from the
 * server. XXListView's load-more path calls onLoadMore. Type 0 fills the list there at once; the
 * other types go to the worker handler, which stages results in pendingSongs. The UI handler then
 * appends those to the displayed list and sets the footer or an error page. Taps are forwarded to
 * the AddDJSongListener host, which owns the selection and calls refreshAdapter to redraw.
 */
package com.dalvotix.client.dj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 添加歌单歌曲Fragment
 */
public class AddDJSongFragment extends SingBaseWorkerFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private SongSelectAdapter adapter;
    private ViewFlipper viewFlipper;//哪一个页面
    XXListView listView;
    /**
     * Rows in display order, handed to the adapter. onItemClick indexes this list by tap position,
     * and the load paths append to it.
     */
    private ArrayList<Song> selectedSongs = new ArrayList<>();// 列表中的歌曲
    /**
     * Staging list written on the worker thread, either directly or by the request call it is
     * passed to. The UI handler appends it to selectedSongs and clears it after the reply message,
     * so each batch is shown once.
     */
    private ArrayList<Song> pendingSongs = new ArrayList<>(); // 待加入列表的歌曲
    /**
     * 0, 1 or 3 from the "type" argument; picks the data source and the branches in both handlers.
     */
    private int listType;
    private DJSongList djSongList;
    private AddDJSongListener listener;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_dj_fragment, null);
        listView = (XXListView) v.findViewById(R.id.lv_add_dj_songlist);
        // Arguments are read here so that listType is set before onActivityCreated builds the
        // adapter with it.
        readArguments2();
        viewFlipper = (ViewFlipper) v.findViewById(R.id.data_error);
        viewFlipper.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideErrorView();
        activity = getActivity();
        saveLastUpdateTime();
        onRefreshReady();
        listView.getXListViewHeader()
                .setHintNormal(getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader()
                .setHintReady(getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader()
                .setHintLoading(getString(R.string.xlistview_header_hint_loading));
        listView.getXListViewFooter()
                .setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter()
                .setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter()
                .setHintReady(getString(R.string.xlistview_footer_hint_ready));
        // Only load-more is enabled; pull-to-refresh stays off, which leaves onRefresh empty.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setFooterAutoLoad(true);
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime("");
        listView.setOnItemClickListener(this);
        // Adapter
        adapter = new SongSelectAdapter(selectedSongs, listType, activity);
        listView.setAdapter(adapter);

        // Starts the first load through the list's load-more path.
        listView.startLoadMore();

    }

    /**
     * Sent by the error-page retry in onClick; makes the UI thread start load-more again.
     */
    private static final int MSG_SONG_SEARCH_INPUTED = 25;
    /**
     * The same code serves as the worker request and as the UI reply; the two handlers tell them
     * apart.
     */
    private static final int MSG_GET_SONG_LIST = 1;
    private final int firstPage = 1;
    /**
     * Advanced only after a type 0 batch that has songs; type 3 sends it with pageSize 20 to the
     * server.
     */
    private int currentPage = firstPage;
    private int pageSize = 20;


    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case 1:
                // The playlist is local, so the reply carries no response object.
                if (listType == 1) {
                    // 跳过状态为 -2 和 -3 的歌曲
                    ArrayList<Song> dataList = PlayerController.getPlaylist();
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            Song song = dataList.get(i);
                            if (!(song.getStatus() == -2 || song.getStatus() == -3)) {
                                pendingSongs.add(song);
                            }
                        }
                    }
                    // 发送消息，转发给 handleUIMessage
                    Message msg1 = mUiHandler.obtainMessage();
                    msg1.what = MSG_GET_SONG_LIST;
                    mUiHandler.sendMessage(msg1);
                }
                if (listType == 0) {
                    try {
                        // The collected time of the last shown song acts as the paging cursor; the
                        // first request, on an empty list, has none.
                        String listTime = selectedSongs.isEmpty() ? "" : selectedSongs.get(selectedSongs.size() - 1).getCollectedTime();
                        JsonResponse response = DJSongListApi.getInstance().requestCollection(listTime, pendingSongs);
                        Message m = mUiHandler.obtainMessage();
                        m.what = MSG_GET_SONG_LIST;
                        m.obj = response;
                        mUiHandler.sendMessage(m);
                    } catch (TaggedException e) {
                        e.printStackTrace();
                        mUiHandler.sendEmptyMessage(AddDJSongActivity1.MSG_SERVICE_ERROR);
                    } catch (AppException e) {
                        mUiHandler.sendEmptyMessage(AddDJSongActivity1.MSG_NET_ERROR);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        mUiHandler.sendEmptyMessage(AddDJSongActivity1.MSG_SERVICE_ERROR);
                        e.printStackTrace();
                    }
                }

                if (listType == 3) {
                    try {
                        // JSONException is reported like a server error.
                        JsonResponse response = DJSongListApi.getInstance().requestSongListSongs(djSongList.getId(), currentPage, pageSize, pendingSongs);
                        // 发送消息，转发给 handleUIMessage
                        Message msg2 = mUiHandler.obtainMessage();
                        msg2.what = MSG_GET_SONG_LIST;
                        msg2.obj = response;
                        mUiHandler.sendMessage(msg2);

                    } catch (TaggedException e) {
                        e.printStackTrace();
                        mUiHandler.sendEmptyMessage(AddDJSongActivity1.MSG_SERVICE_ERROR);
                    } catch (AppException e) {
                        mUiHandler.sendEmptyMessage(AddDJSongActivity1.MSG_NET_ERROR);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        mUiHandler.sendEmptyMessage(AddDJSongActivity1.MSG_SERVICE_ERROR);
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_SONG_SEARCH_INPUTED:
                listView.startLoadMore();
                break;
            case MSG_GET_SONG_LIST:
                hideErrorView();
                // Type 1 delivers the whole playlist in one batch, so load-more is switched off
                // after it.
                if (listType == 1) {
                    if (pendingSongs.size() > 0) {
                        selectedSongs.addAll(pendingSongs);
                        adapter.notifyDataSetChanged();
                    }
                    pendingSongs.clear();
                    updateFooter(true);
                    listView.setPullLoadEnable(false);
                    listView.setPullRefreshEnable(false);
                    if (adapter.getCount() <= 0) {
                        showEmptyView(); // 没有添加歌曲
                    }
                }
                if (listType == 0) {
                    JsonResponse response = (JsonResponse) msg.obj;
                    if (response != null) {
                        if (response.isSuccess()) {
                            // The page counter advances only when songs arrived. An empty batch
                            // ends paging; a non-empty one leaves the footer ready to load again.
                            if (pendingSongs.size() > 0) {
                                selectedSongs.addAll(pendingSongs);
                                adapter.notifyDataSetChanged();
                                currentPage++;
                            }

                            if (pendingSongs.size() == 0) {
                                updateFooter(true);
                                listView.setPullLoadEnable(false);
                                listView.setPullRefreshEnable(false);
                            } else {
                                updateFooter(false);
                            }

                            if (adapter.getCount() <= 0) {
                                showEmptyView(); // 没有添加歌曲
                            }

                            pendingSongs.clear();

                        } else {
                            ToolUtils.showToast(activity, response.getMessage());
                        }
                    }
                }
                if (listType == 3) {
                    JsonResponse response = (JsonResponse) msg.obj;
                    if (response != null) {
                        if (response.isSuccess()) {
                            if (pendingSongs.size() > 0) {
                                selectedSongs.addAll(pendingSongs);
                                adapter.notifyDataSetChanged();
                            }
                            // Type 3 loads one page only: after any success, further loading is
                            // turned off.
                            updateFooter(true);
                            listView.setPullLoadEnable(false);
                            listView.setPullRefreshEnable(false);
                            pendingSongs.clear();
                            if (adapter.getCount() <= 0) {
                                showEmptyView(); // 没有添加歌曲
                            }
                        } else {
                            ToolUtils.showToast(activity, response.getMessage());
                            // With nothing shown, the full error page replaces the list; otherwise
                            // rows stay and the footer reopens for a retry.
                            if (adapter.getCount() <= 0) {
                                showServiceError();
                            } else {
                                updateFooter(false);
                            }
                        }
                    }
                }
                break;
            case AddDJSongActivity1.MSG_NOT_NET:
                // Stops whichever spinner is running; the no-network page appears only when the
                // list is empty.
                if (listView.isPullRefreshing())
                    listView.stopRefreshScroll();
                if (listView.isPullLoading())
                    listView.stopLoadMore();
                if (adapter.getCount() <= 0) {
                    showNoNetwork();// 没有网络
                }
                break;
            case AddDJSongActivity1.MSG_SERVICE_ERROR: // 服务器错误
                // With rows already shown, they stay, the footer reopens and only a toast reports
                // the error.
                if (adapter.getCount() <= 0) {
                    showServiceError();
                } else {
                    updateFooter(false);
                    showToast(R.string.server_err);
                }
                break;
            case AddDJSongActivity1.MSG_NET_ERROR: // 网络状态不可用

                if (adapter.getCount() <= 0) {
                    showNetworkError(); // data_error
                } else {
                    updateFooter(false);
                    showToast(R.string.other_net_err);
                }
                break;
        }
    }

    private void readArguments2() {

        Bundle args = getArguments();
        if (args != null)
            listType = args.getInt("type");
        if (args != null) {
            djSongList = (DJSongList) args.getSerializable("DJSongList");
        }

    }

    /**
     * Stores the tap and view-state callback. The activity sets it before the fragment is
     * attached; without it, taps change nothing.
     */
    public void onPlayerEntity(AddDJSongListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefreshReady() {
        lastUpdateTime = this.getLastUpdateTime();
        listView.setRefreshTime(String.format(
                getString(R.string.xlistview_header_last_time),
                DateUtil.twoDateDistance(mActivity, lastUpdateTime, new Date())));
    }

    @Override
    public void onLoadMore() {
        boolean isNet = NetWorkUtil.isNetworkAvailable(activity);
        // Type 0 reads local data, so it proceeds offline; the other types report MSG_NOT_NET
        // instead.
        if (!isNet && listType != 0) {
            mUiHandler.sendEmptyMessage(AddDJSongActivity1.MSG_NOT_NET);
        } else {
            if (listType == 0) {
                // Loads the whole local collection on the UI thread in one go and then disables
                // further loading.
                ArrayList<Song> songs = SongCollectionManager.getInstance().getLocalSongs(MyApplication.getContext());
                setSongsPlayPage(songs);
                if (songs.size() > 0) {
                    selectedSongs.addAll(songs);
                    adapter.notifyDataSetChanged();
                    currentPage++;
                }

                updateFooter(true);
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
            } else {
                mBackgroundHandler.sendEmptyMessage(MSG_GET_SONG_LIST);
            }
        }

    }

    /**
     * true marks the footer as at the end; false clears that state and re-enables load-more so the
     * user can try again.
     */
    private void updateFooter(boolean hasMore) {
        listView.stopRefreshScroll();
        listView.setRefreshTime(getLastUpdateText());// 刷新最后更新时间
        if (!hasMore) {
            listView.setFooterEmpty(false);
            listView.setPullLoadEnable(true); // 设置可以上拉刷新

        } else {
            listView.setFooterEmpty(true);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The flipper's child index picks the page: this one uses 1, showNetworkError and
     * showEmptyView use 0, and showNoNetwork uses 2.
     */
    public void showServiceError() {
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(1);
        listView.stopRefreshScroll();
        listView.setFooterEmpty(false);
        TextView textView = (TextView) viewFlipper.findViewById(R.id.no_data_tv);
        textView.setText(getString(R.string.service_fail_excetion));
    }

    public void showNetworkError() {
        TextView textView = (TextView) viewFlipper.findViewById(R.id.no_data_tv);
        textView.setText(getString(R.string.http_fail_excetion));
        textView.setEnabled(true);
        listView.stopRefreshScroll();
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(0);
        if (listener != null)
            listener.noData();//显示错误页面
    }

    private void showEmptyView() {
        viewFlipper.setVisibility(View.VISIBLE);
        // Removing the click listener stops the empty page from acting as a retry button; onClick
        // puts it back.
        viewFlipper.setOnClickListener(null);
        viewFlipper.setDisplayedChild(0);
        TextView textView = (TextView) viewFlipper.findViewById(R.id.no_data_tv);
        if (listType == 3) {
            textView.setText("心动不如行动，快点添加喜欢的歌曲吧");
        } else {
            textView.setText("暂无歌曲");
        }
        if (listener != null)
            listener.noData();//显示错误页面
    }

    private void showNoNetwork() {
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(2);
        TextView textView = (TextView) viewFlipper.findViewById(R.id.no_data_tv);
        textView.setText("暂无网络");
        if (listener != null)
            listener.noData();//显示错误页面
    }

    private void hideErrorView() {
        viewFlipper.setVisibility(View.GONE);
        if (listener != null)
            listener.showData();//显示列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry: hides the error page, reopens the footer, restores the listener that
            // showEmptyView may have cleared, and restarts loading through
            // MSG_SONG_SEARCH_INPUTED.
            case R.id.data_error:
                hideErrorView();
                listView.setFooterEmpty(false);
                listView.setPullLoadEnable(true);
                viewFlipper.setOnClickListener(this);
                mUiHandler.sendEmptyMessage(MSG_SONG_SEARCH_INPUTED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listType == 3) {
            ((DeleteDJSongActivity) getActivity()).getSelectSize();
        } else {
            ((AddDJSongActivity1) getActivity()).getSelectSize();
        }

        // Tap positions include the list's header rows. Example: with one header, a tap at
        // position 3 picks row index 2.
        Song mSong = selectedSongs.get(position - listView.getHeaderViewsCount());
        if (mSong != null) {
            if (listener != null)
                listener.addDJsong(listType, mSong);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keys look like "type$id"; parseSongs reads this format back.
     */
    public static String buildSongKey(Song song) {
        return song.getType() + "$" + song.getId();
    }

    /**
     * Splits on commas and keeps only "type$id" tokens with exactly two parts and an integer id.
     * Blank tokens are skipped, and a bad id is caught and dropped. Example: "a$12,b$x" yields one
     * song, type a with id 12.
     */
    public static List<Song> parseSongs(String songsStr) {
        List<Song> songList = new ArrayList<>();

        String[] songStr = songsStr.split(",");

        for (int i = 0; i < songStr.length; i++) {
            String str = songStr[i];
            if (!TextUtils.isEmpty(str)) {
                // "$" is escaped because String.split takes a regular expression.
                String[] targetSong = str.split("\\$");
                if (targetSong != null && targetSong.length == 2) {
                    try {
                        Song song = new Song();
                        song.setType(targetSong[0]);
                        song.setId(Integer.parseInt(targetSong[1]));
                        songList.add(song);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return songList;
    }

    /**
     * 返回列表中的歌曲数
     */
    public int getSongCount() {
        if (adapter != null) {
            return adapter.getCount();
        } else {
            return 0;
        }
    }


    /**
     * Called by the host after every selection change so that both tabs redraw; before
     * onActivityCreated there is no adapter and nothing happens.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public ArrayList<Song> getSongs() {
        return selectedSongs;
    }

    public interface AddDJSongListener {
        void addDJsong(int position, Song song);

        void showData(); //显示列表页面

        void noData(); //显示错误页面
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedSongs.clear();
        selectedSongs = null;
    }
}
