/*
 * Shows the current user's finished downloads as a list, newest first, fed by a content-provider
 * cursor through DownloadListAdapter. It shows rows whose state is 12 and whose ext4 is the user
 * id or -1. Row and header taps go to playDownloadedSong, which either opens a menu for one song
 * or builds a play queue and hands it to the playback service. Slow work, such as loading the
 * multi-select list and deleting songs, goes to the worker handler. handleWorkerMessage then posts
 * a reply with the same message id to the UI handler, and handleUiMessage finishes it there. A
 * DataSetObserver on the adapter switches between the empty view and the header controls whenever
 * the data changes.
 */
package com.dalvotix.client.myhome.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.player.NetPlayControler;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.playstate.PlayStateManager;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dialog.LoadingDialog2;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.DownloadListAdapter;
import com.dalvotix.client.myhome.visitor.PropsTracker;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

// 搜索我的界面的下载过的歌曲
public class SearchTargetSongFromIsDownActivity extends SingBaseWorkerFragmentActivity implements OnClickListener, OnItemClickListener,
        PlayStateManager.PlayStateListener, MultiSelectSongListDialog.MultiSelectListener, XListView.IXListViewListener {

    private RelativeLayout searchFriendLayout;
    /**
     * Inflated in initHeadView; its direct children are hidden or shown together by
     * setChildrenVisibility, so the header row itself stays in the list.
     */
    private ViewGroup headerView;
    private ImageView selectImage;
    private ImageView playAllImage;
    private TextView playAllText;
    private TextView clearTextView;
    private TextView emptyView;
    private ConfirmDialog confirmDialog;//删除弹出的框
    private LoadingDialog loadingDialog;
    /**
     * Used only by the play-all header buttons, and shown and dismissed around one synchronous
     * call.
     */
    private LoadingDialog2 playAllDialog;
    /**
     * Shared by row clicks and the multi-select loader; playDownloadedSong dismisses it at its
     * end, and the messageShowSongList reply dismisses it too.
     */
    private LoadingDialog2 progressDialog;
    private SongMenuDialog songMenuDialog;
    private TextView backView;
    private ConfirmDialog deleteDialog;
    /**
     * Created on the first messageShowSongList reply and reused afterwards.
     */
    public MultiSelectSongListDialog songListDialog;
    private String logTag = "DownloadFragment";

    private DownloadListAdapter downloadAdapter;
    private LoadingDialog defaultLoadingDialog;
    private XXListView songListView;
    /**
     * Queried once in loadData, handed to the adapter and managed by the activity, then closed in
     * onDestroy.
     */
    private Cursor downloadCursor;

    /**
     * Each id is used both as the request to the worker handler and as the reply the worker sends
     * back to the UI handler.
     */
    private final int messageDeleteDone = 11;
    private final int messageShowSongList = 13;
    private final int messageDeleteSongs = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before loadData builds the list, and setListeners needs clearTextView
        // and searchFriendLayout found by initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_songs);
        initViews();
        loadData();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        OnPlayStateInit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception here is swallowed so teardown goes on. One case is downloadAdapter being
        // null because the query returned null and initAdapter skipped it.
        try {
            if (downloadCursor != null && !downloadCursor.isClosed()) {
                downloadCursor.close();
            }
            downloadAdapter.unregisterDataSetObserver(dataObserver);
            stopManagingCursor(downloadCursor);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Loading the full downloaded list runs on the worker; the progress dialog stays up
            // until the messageShowSongList reply reaches the UI handler.
            case R.id.play_select:
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog2(this);
                }
                progressDialog.show();
                workerHandler.sendEmptyMessage(messageShowSongList);
                break;
            case R.id.tv_clear_text:
                finish();
                break;
            // Only re-checks whether the list is empty; no new query is run.
            case R.id.bt_dailog_ok:
                refreshContent();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnPlayStatePrepared() {
        // Dropping any pending 263 before sending another folds a burst of play-state callbacks
        // into one adapter refresh.
        if (handler != null) {
            handler.removeMessages(263);
            sendEmptyUiMessage(263);
        }
    }

    @Override
    public void OnPlayStateStart() {
        if (handler != null) {
            handler.removeMessages(263);
            sendEmptyUiMessage(263);
        }
    }

    @Override
    public void onPlayStateStop() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void multiSelectNextPlaylistBack(ArrayList<Song> songs) {

    }

    @Override
    public void multiSelectAddDJSonglistBack(ArrayList<Song> songs) {
    }

    @Override
    public void multiSelectDownloadBack(ArrayList<Song> songs) {
    }

    /**
     * Works in two modes. With isAllPlay false it looks up the single row for key and opens the
     * song menu. With true it loads every finished row, newest first, and starts playback at the
     * song whose key matches. Either way the progress dialog is dismissed at the end.
     */
    public void playDownloadedSong(String key, boolean isAllPlay) {
        if (!isAllPlay) {
            // Matches the row by key and limits it to the current user id or ext4 equal to -1.
            String selection = "key = ? and (ext4 = ? or ext4 = ? )";
            String[] selectionArgs = {String.valueOf(key), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
            Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null, selection, selectionArgs, null);
            // Only the first matching row is used; with no match no menu appears, but the cursor
            // is still closed and the dialog dismissed.
            if (cursor != null && cursor.moveToNext()) {
                Song _song;
                try {
                    _song = SongParser.parseSongJson(cursor.getString(cursor
                            .getColumnIndexOrThrow("details")));
                    if (_song != null) {
                        // The path comes from the row's filePath column. The worker's delete step
                        // later reads song.getFilePath() to remove the file.
                        _song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                    }

                    // One menu dialog is built and reused; setSong swaps in the song on each call.
                    if (songMenuDialog == null) {
                        songMenuDialog = new SongMenuDialog(this, _song);
                    }
                    songMenuDialog.setSong(_song);
                    songMenuDialog.show();
                    // Delete from the menu goes through multiSelectDeleteBack as a one-element
                    // list, so it gets the same confirmation and worker flow as multi-select
                    // delete.
                    songMenuDialog.setCallback(new SongMenuDialog2.Callback() {
                        @Override
                        public void onCallBack(Song song, int type) {
                            if (type == 1008) {// 删除按钮
                                ArrayList<Song> songs = new ArrayList<Song>();
                                songs.add(song);
                                multiSelectDeleteBack(songs);
                            }
                        }
                    });
                    songMenuDialog.addDeleteItem();
                } catch (Exception e) {

                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } else if (isAllPlay) {
            // Same filter and order as loadData, so queue positions line up with the list on
            // screen.
            String selection = "state = ? and (ext4 = ? or ext4 = ? )";
            String[] selectionArgs = {String.valueOf(12), String.valueOf(UserApi.getUserId()),
                    String.valueOf(-1)};
            String orderBy = "add_date desc";
            Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null, selection, selectionArgs, orderBy);

            if (cursor != null) {
                ArrayList<Song> songs = new ArrayList<Song>(cursor.getCount());
                // Stays 0 when key is null or no row matches, so playback starts from the newest
                // song.
                int index = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song _song;
                    try {
                        _song = SongParser.parseSongJson(cursor.getString(cursor
                                .getColumnIndexOrThrow("details")));
                        // songs.size() is read before the add, so it equals this song's queue
                        // position. With keys c, b, a and key b, index becomes 1. Rows whose
                        // details fail to parse are skipped, so index counts only parsed songs.
                        if (key != null && _song.getKey().equals(key))
                            index = songs.size();
                        songs.add(_song);
                    } catch (Exception ex) {
                        // Do nothing...
                    }
                    cursor.moveToNext();
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                downloadAdapter.enableAnimation();
                NetPlayControler.saveLog("播放已下载歌曲："+songs.get(index).getName());
                // The queue and start index go to the playback service, then the player screen is
                // opened.
                PlaybackServiceUtil.playAllMusic(songs, index, isAllPlay);
                PropsTracker.track(this);
                ToolUtils.toPlayActivity(this);
            }
        }
        // Sits outside both branches, so the dialog is dismissed whichever mode ran.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void multiSelectDeleteBack(final ArrayList<Song> songs) {
        // An empty list does nothing, with no dialog shown.
        int songCount = songs.size();
        if (songCount > 0) {
            if (deleteDialog == null) {
                deleteDialog = new ConfirmDialog(this);
                confirmDialog.setRightText("确定");
                confirmDialog.setLeftText("取消");
                confirmDialog.setCheckBoxVisible(true);
            }
            // The count is put into the message; for 3 songs the text asks to delete 3 songs.
            confirmDialog.setMessage(String.format("确定删除%s首歌曲？", songCount));
            // The listener is replaced on every call so it captures this call's songs list rather
            // than an earlier one.
            confirmDialog.setRightClickListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(SearchTargetSongFromIsDownActivity.this);
                    }
                    loadingDialog.show("正在删除,请稍候...");

                    // The list goes in obj and the checkbox choice in arg1. The loading dialog is
                    // dismissed when the messageDeleteSongs reply comes back.
                    Message msg = workerHandler.obtainMessage();
                    msg.what = messageDeleteSongs;
                    msg.obj = songs;
                    // 10: 同时删除文件, 20: 只删除记录
                    msg.arg1 = confirmDialog.isChecked() ? 10 : 20;
                    workerHandler.sendMessage(msg);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Needs headerView, which initHeadView inflates during initListView.
     */
    private void setChildrenVisibility(int visibility){
        for (int i = 0; i < headerView.getChildCount(); i++) {
            headerView.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * progressDialog is created here up front, so the null checks before showing it elsewhere only
     * act as fallbacks.
     */
    protected void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_download_no_data);
        defaultLoadingDialog = new LoadingDialog(this);
        progressDialog = new LoadingDialog2(this);
        clearTextView = (TextView) findViewById(R.id.tv_clear_text);
        backView = (TextView) findViewById(R.id.tv_back);
        searchFriendLayout = (RelativeLayout) findViewById(R.id.ll_search_friend_all);
    }

    /**
     * Queries finished downloads, builds the adapter and list, then sets the empty state. If
     * getContentResolver returns null, it posts itself again after 500 ms.
     */
    private void loadData() {
        FileUtil.MakeDown();
        // Created here before any delete flow can run; multiSelectDeleteBack calls methods on
        // confirmDialog directly.
        loadingDialog = new LoadingDialog(this);
        confirmDialog = new ConfirmDialog(this);

        String selection = "state = ? and (ext4 = ? or ext4 = ? )";
        String[] selectionArgs = {String.valueOf(12), String.valueOf(UserApi.getUserId()),
                String.valueOf(-1)};
        String orderBy = "add_date desc";

        downloadCursor = getContentResolver().query(Downloads.CONTENT_URI, null, selection, selectionArgs, orderBy);
        initAdapter();
        initListView();
        updateEmptyState();

        // 内容提供者不可用时稍后重试
        if (handler != null && getContentResolver() == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 500L);
        }

    }

    private void setListeners() {
        clearTextView.setOnClickListener(this);
        // A tap anywhere on this layout closes the screen.
        searchFriendLayout.setOnClickListener(new OnClickListener() {
            // 回退到上一层的页面
            @Override
            public void onClick(View v) {
                Logger.info("info", "点击到了");
                finish();
            }
        });
    }

    /**
     * The adapter is only built for a non-null cursor. startManagingCursor ties the cursor to the
     * activity lifecycle, and the observer makes every data change call updateEmptyState.
     */
    private void initAdapter() {
        if (downloadCursor != null) {
            startManagingCursor(downloadCursor);
            // itemActionListener lets the adapter's row sub-views dispatch clicks back to this
            // activity.
            downloadAdapter = new DownloadListAdapter(this, downloadCursor, itemActionListener, 0);
            downloadAdapter.registerDataSetObserver(dataObserver);
        }
    }

    private void initHeadView() {
        // Inflated with no parent so it can be added as a list header; the choose_type_rb control
        // is hidden.
        headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.all_play_head, null);
        headerView.findViewById(R.id.choose_type_rb).setVisibility(View.GONE);
        selectImage = (ImageView) headerView.findViewById(R.id.play_select);
        selectImage.setOnClickListener(this);
        selectImage.setVisibility(View.VISIBLE);
        playAllImage = (ImageView) headerView.findViewById(R.id.all_play);
        playAllText = (TextView) headerView.findViewById(R.id.all_play_text);
        // The play icon and its label share one listener, so both start play-all.
        playAllImage.setOnClickListener(playAllClickListener);
        playAllText.setOnClickListener(playAllClickListener);
    }

    /**
     * Pull-to-refresh and load-more are both turned off, so the list shows exactly the rows of the
     * single cursor from loadData.
     */
    private void initListView() {
        songListView = (XXListView) findViewById(R.id.xls_search_songs);
        songListView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        songListView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        songListView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
        songListView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        songListView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        songListView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        songListView.setXListViewListener(this);
        songListView.setPullRefreshEnable(false);
        songListView.setFooterAutoLoad(false);
        songListView.setFooterEmpty(true);
        songListView.setPullLoadEnable(false);
        songListView.setRefreshTime("");

        initHeadView();
        // Added before setAdapter and passed false so the header cannot be selected as a list
        // item.
        songListView.addHeaderView(headerView, null, false);
        songListView.setAdapter(downloadAdapter);
        // Shows how long ago the last visit was, measured to now and formatted into the header's
        // last-time string.
        Date lastRefreshTime = getLastVisitDate();
        songListView.setRefreshTime(String.format(getString(R.string.xlistview_header_last_time),
                DateUtil.twoDateDistance(this, lastRefreshTime, new Date())));
    }

    private void refreshContent() {
        updateEmptyState();
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        songListView.setPullLoadEnable(false);
        songListView.setPullRefreshEnable(false);
        setChildrenVisibility(View.GONE);

    }
    private void hideEmptyState() {
        emptyView.setVisibility(View.GONE);
        setChildrenVisibility(View.VISIBLE);
    }

    /**
     * getCount counts adapter rows only, not the header. Zero rows shows the empty view and hides
     * the header controls; any rows reverse that.
     */
    private void updateEmptyState() {
        if (downloadAdapter.getCount() <= 0) {
            showEmptyState();
            Logger.debug("infox", "setAll()");
        } else {
            hideEmptyState();
        }
    }

    private View.OnClickListener playAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored on an empty list. playDownloadedSong runs synchronously on the UI
            // thread, so the dialog is dismissed right after it returns.
            if (downloadAdapter.getCount() > 0) {// 列表不为空
                if (playAllDialog == null) {
                    playAllDialog = new LoadingDialog2(SearchTargetSongFromIsDownActivity.this);
                }
                playAllDialog.show();
                playDownloadedSong(null, true);
                playAllDialog.dismiss();
            }
        }
    };

    private View.OnClickListener itemActionListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores data in view tags. The avatar carries the song's details JSON in
            // its default tag, the row carries the key under R.id.state, and other views carry the
            // key in their default tag.
            switch (v.getId()) {
                case R.id.iv_download_head:
                    // 点击了其中的头像，需要进入其他人的歌曲主页面
                    String details = (String) v.getTag();
                    if (details != null) {
                        // The parsed song supplies the user id and user object passed to the
                        // visitor screen as extras.
                        Song _song = SongParser.parseSongJson(details);
                        if (_song != null) {
                            Intent intent = new Intent();
                            intent.setClass(SearchTargetSongFromIsDownActivity.this, VisitorActivity.class);
                            intent.putExtra("com.dalvotix.client.userId", _song.getUserId());
                            Bundle args = new Bundle();
                            args.putSerializable("com.dalvotix.client.userInfo", _song.getUser());
                            intent.putExtras(args);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.rl_download:
                    // A row tap plays the whole list, starting at this song's position.
                    String key = (String) v.getTag(R.id.state);
                    if (key == null) {
                        ToolUtils.showToast(SearchTargetSongFromIsDownActivity.this, "key is null");
                    } else {
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog2(SearchTargetSongFromIsDownActivity.this);
                        }
                        progressDialog.show();
                        playDownloadedSong(key, true);
                    }
                    break;
                default:
                    // Any other tagged view opens the single-song menu instead of playing.
                    String key_more = (String) v.getTag();
                    if (key_more != null) {
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog2(SearchTargetSongFromIsDownActivity.this);
                        }
                        progressDialog.show();
                        playDownloadedSong(key_more, false);
                    }
                    break;
            }
        }
    };

    private DataSetObserver dataObserver = new DataSetObserver() {
        // Runs on every adapter change, so deletes that refresh the cursor switch to the empty
        // view when the last row goes.
        public void onChanged() {
            updateEmptyState();
        }

        public void onInvalidated() {
        }
    };

    @Override
    protected void handleUiMessage(Message msg) {
        // Handles replies that the worker posts back, plus the 263 refresh sent by the play-state
        // callbacks.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 263: // 更新列表
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
                break;

            // Arrives only as the worker's relay of a messageDeleteDone request.
            case messageDeleteDone:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                DownloadServiceUtils.showNotification();
                showToast(R.string.delete_succeed_text);
                updateEmptyState();
                break;
            case messageShowSongList:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The list loaded by the worker; a null list leaves the dialog closed.
                ArrayList<Song> avaliableSongs = (ArrayList<Song>) msg.obj;
                if (avaliableSongs != null) {
                    if (songListDialog == null) {
                        // Configured once when first built; later replies only call setSongs and
                        // show.
                        songListDialog = new MultiSelectSongListDialog(this);
                        songListDialog.setDeleteLayoutVisibility(0);
                        songListDialog.setHideMode(0);
                        songListDialog.setDownloadLayoutVisibility(View.GONE);
                        songListDialog.setMultiSelectListener(this);
                    }
                    songListDialog.setSongs(avaliableSongs);
                    songListDialog.show();
                }
                break;
            case messageDeleteSongs:
                // Reply after the worker has stopped downloads, removed files and deleted records.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                DownloadServiceUtils.showNotification();
                ToolUtils.showToast(SearchTargetSongFromIsDownActivity.this, "删除成功");
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        // Runs off the UI thread; each case answers by sending a message with the same id to the
        // UI handler.
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case messageDeleteDone:
                Message message = handler.obtainMessage();
                message.what = messageDeleteDone;
                handler.sendMessage(message);
                break;
            case messageShowSongList:
                ArrayList<Song> actualSongs = new ArrayList<Song>();
                // Uses the same filter and order as the list, so the dialog shows the same songs
                // in the same order.
                ArrayList<Song> songs = KGDBDownloadOperation.queryDownloadFileList(this, "add_date desc",
                        "state = ? and (ext4 = ? or ext4 = ? )",
                        new String[]{String.valueOf(12),
                                String.valueOf(UserApi.getUserId()), String.valueOf(-1)});
                message = handler.obtainMessage();
                message.what = messageShowSongList;
                message.obj = songs;
                handler.sendMessage(message);
                break;
            case messageDeleteSongs:
                ArrayList<Song> needDeletedSongs = (ArrayList<Song>) msg.obj;
                if (needDeletedSongs != null) {
                    // One slot more than there are songs. Earlier slots each hold one key and the
                    // last is an empty ContentValues; for 2 songs, slots 0 and 1 hold keys and
                    // slot 2 is empty.
                    ContentValues[] values = new ContentValues[needDeletedSongs.size() + 1];
                    values[needDeletedSongs.size()] = new ContentValues();
                    for (int i = 0; i < needDeletedSongs.size(); i++) {
                        Song song = needDeletedSongs.get(i);
                        String key = song.getKey();
                        // The download is stopped before its file is deleted. The file is removed
                        // only when arg1 is 10 and the song has a non-empty path; otherwise only
                        // the record goes.
                        DownloadServiceUtils.stopDownload(key);
                        // 删除文件
                        if (msg.arg1 == 10 && !TextUtils.isEmpty(song.getFilePath())) {
                            Logger.debug(logTag, "删除文件" + song.getFilePath());
                            FileUtil.deleteFile(song.getFilePath());
                        } else {
                            Logger.debug(logTag, "不删除文件" + song.getFilePath());
                        }
                        ContentValues value = new ContentValues();
                        value.put("key", key);
                        values[i] = value;
                    }
                    KGDBDownloadOperation.deleteBulkInsert(this, values);
                }
                // Sent even when obj was null, so the UI loading dialog is always dismissed.
                handler.sendEmptyMessage(messageDeleteSongs);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击下载的歌
        int index = position - songListView.getHeaderViewsCount();
        // position counts header rows, so they are subtracted; with one header, position 1 becomes
        // adapter item 0.
        Cursor cursor = (Cursor) downloadAdapter.getItem(index);
        Song _song = SongParser.parseSongJson(cursor.getString(cursor
                .getColumnIndexOrThrow("details")));
        // A song whose details fail to parse shows a toast and opens nothing.
        if (_song == null) {
            ToolUtils.showToast(SearchTargetSongFromIsDownActivity.this, "song is null");
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(0x00020000);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Song", _song);
        intent.putExtras(bundle);
        intent.setClass(this, PlayerActivity.class);
        // Opens the player screen; playback state comes from the playback service, not from this
        // screen.
        ToolUtils.toPlayActivity(this);
    }
}
