/*
 * Shows the user's download records from the Downloads content provider as one of two lists,
 * chosen by the "type" argument. Type 0 holds rows whose state is 12, newest first, and adds a
 * search box. Type 1 holds every other state in _id order. Both lists keep only rows whose ext4 is
 * the current user id or -1. A cursor-backed DownloadListAdapter feeds an XXListView whose header
 * row offers play-all, start-all or pause-all and multi-select. A DataSetObserver keeps the empty
 * view and header label in step with the adapter. Slow work runs on mBackgroundHandler and hands
 * results to mUiHandler under the same message id.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dialog.TransparentLoadingDialog;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.event.ValueEvent;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.ringtone.SongDownloadHelper;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * Extends the worker fragment so that background and UI handlers are both available. It also acts
 * as the list listener, click handler and multi-select dialog callback.
 */
public class DownloadFragment extends SingBaseWorkerFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener, MultiSelectSongListDialog.MultiSelectListener {


    private String logTag = "DownloadFragment";

    private DownloadListAdapter mAdapter;
    private TransparentLoadingDialog mLoadingDialog;
    private TransparentLoadingDialog mPauseAllDialog;
    private LogoutDialog mDeleteDialog;
    /**
     * This cursor is owned here. A search replaces it and closes the old one, and onDestroy closes
     * the last one.
     */
    private Cursor mCursor;

    //下载搜索
    private EditText mSearchEdit;
    private ImageView mClearButton;
    private TextView mNoDataView;

    //全部播放 / 全部开始头部
    private ViewGroup mHeaderView;
    private XXListView mListView;
    private ImageView mSelectIcon;
    private ImageView mPlayIcon;
    private TextView mPlayNameView;

    //多选歌单
    public MultiSelectSongListDialog mMultiSelectDialog;
    /**
     * Created once in playDownload and reused; only the song and callbacks change on each use.
     */
    private SongMenuDialog mSongMenuDialog;
    private boolean mIsVisibleToUser;

    //删除
    private MessageLoadingDialog mDeleteProgressDialog;
    private LogoutDialog mConfirmDialog;

    /**
     * Each id is used in both directions. For example, mMsgQueryList runs the query on the
     * background handler, and the resulting list comes back to the UI handler under that same id.
     * The ids must therefore stay distinct from each other and from 263.
     */
    private final int mMsgDeleteFinished = 11;
    private final int mMsgRefresh = 12;
    private final int mMsgQueryList = 13;
    private final int mMsgDelete = 14;
    private final int mMsgSearch = 15;


    /** 已下载 0，正在下载 1 */
    private int mType = 0;

    /**
     * Returns a label chosen by mType; any value other than 0 or 1 falls back to the base class
     * name.
     */
    @Override
    public String getOtherName() {
        switch (mType) {
            case 0:
                return "已下载";
            case 1:
                return "正在下载";
            default:
                return super.getOtherName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstatnceState) {
        // The arguments bundle must be set before the view is created. A missing "type" key reads
        // as 0, which gives the downloaded list.
        Bundle args = getArguments();
        mType = args.getInt("type");
        readArguments();
        View view = inflater.inflate(R.layout.fragment_download, null);

        // Only type 0 gets the search bar, and initListView looks up mSearchEdit only for type 0.
        // getSearchText therefore needs a type-0 fragment.
        if (mType == 0) {
            view.findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.searchLayout).setVisibility(View.GONE);
        }

        mNoDataView = (TextView) view.findViewById(R.id.tv_download_no_data);

        loadingDialog = new MessageLoadingDialog(getActivity());
        mLoadingDialog = new TransparentLoadingDialog(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileUtil.MakeDown();
        mDeleteProgressDialog = new MessageLoadingDialog(getActivity());
        mConfirmDialog = new LogoutDialog(getActivity());

        // The first cursor load is deferred by 500 ms. loadCursor needs getView(), because
        // initListView returns early when the view is null.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCursor();
            }
        }, 500L);
    }


    /**
     * Type 0 selects state = 12 ordered by add_date descending. Type 1 selects state != 12 ordered
     * by _id ascending. Both bind the current user id and -1 as the two allowed ext4 values. If
     * there is no activity, mCursor is left unchanged.
     */
    private void loadCursor() {
        if (mType == 0) {
            String where = "state = ? and (ext4 = ? or ext4 = ? )";
            String[] arr = {String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
            if (getActivity() != null)
                mCursor = getActivity().getContentResolver().query(Downloads.CONTENT_URI,
                        null, where, arr, "add_date desc");
        } else {
            String where = "state != ? and (ext4 = ? or ext4 = ? )";
            String[] arr = {String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
            if (getActivity() != null)
                mCursor = getActivity().getContentResolver().query(Downloads.CONTENT_URI,
                        null, where, arr, "_id ASC");
        }
        // bindAdapter must run before initListView, because setAdapter and the header title both
        // read mAdapter. If the query returned null, mAdapter stays null, and updateEmptyState
        // then takes the hideEmptyView branch.
        bindAdapter();

        initListView(getView());
        updateEmptyState();

        // Schedules another full load 500 ms later while the activity exists but its content
        // resolver is null.
        if (mUiHandler != null && getActivity() != null && getActivity().getContentResolver() == null){
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCursor();
                }
            }, 500L);
        }

    }

    /**
     * startManagingCursor ties the cursor to the activity lifecycle. Registering mDataObserver
     * makes every adapter data change refresh the empty view and the header label.
     */
    private void bindAdapter() {
        if (mCursor != null) {
            // Skipped when the query gave no cursor, so every later use of mAdapter can see null.
            getActivity().startManagingCursor(mCursor);
            mAdapter = new DownloadListAdapter(getActivity(), mCursor, mItemClickListener, mType);
            mAdapter.setCallback(this);
            mAdapter.registerDataSetObserver(mDataObserver);
        }
    }


    /**
     * Inflated again on each initListView call. The select icon goes to onClick, which opens
     * multi-select. The icon and the name go to mHeaderClickListener.
     */
    @SuppressLint("InflateParams")
    private void initHeaderView() {
        mHeaderView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.all_play_head, null);

        // Converts a 10 dp top margin to pixels for the current screen density.
        StatusBarHelper.setMargins(mHeaderView, 0, ToolUtils.dip2px(getActivity(),10.0F),0,0);
        mSelectIcon = (ImageView) mHeaderView.findViewById(R.id.play_select);
        mSelectIcon.setOnClickListener(this);

        mPlayIcon = (ImageView) mHeaderView.findViewById(R.id.play_icon);
        mPlayNameView = (TextView) mHeaderView.findViewById(R.id.play_name);
        mPlayIcon.setOnClickListener(mHeaderClickListener);
        mPlayNameView.setOnClickListener(mHeaderClickListener);

        if (mType == 0) {
            if (mAdapter != null) {
                mPlayNameView.setText(BaseComSongAdapter.buildPlayAllTitle(mAdapter.getCount()));
            }
        }
    }

    /**
     * Pull-to-refresh and load-more are both disabled, which is why onRefresh, onRefreshReady and
     * onLoadMore are empty.
     */
    private void initListView(View view) {
        if (view == null) {
            return;
        }
        mListView = (XXListView) view.findViewById(R.id.list_download);
        mListView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        mListView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        mListView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
        mListView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        mListView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        mListView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(false);
        mListView.setFooterAutoLoad(false);
        mListView.setFooterEmpty(true);
        mListView.setPullLoadEnable(false);
        mListView.setRefreshTime("");
        initHeaderView();
        // The header is added as non-selectable and before setAdapter, which older Android
        // ListView versions require. Every adapter position is therefore shifted by the header
        // count.
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.setAdapter(mAdapter);

        // 设置上一次的刷新时间
        lastUpdateTime = getLastUpdateTime();
        mListView.setRefreshTime(String.format(getString(R.string.xlistview_header_last_time), DateUtil.twoDateDistance(getActivity(), lastUpdateTime, new Date())));


        if (mType == 0) {
            mSearchEdit = (EditText) view.findViewById(R.id.searchEdit);
            mClearButton = (ImageView) view.findViewById(R.id.iv_clear_et);
            // Returning true for the search key only consumes it. The query itself is driven by
            // the text watcher below.
            mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                    return arg1 == EditorInfo.IME_ACTION_SEARCH;
                }

            });

            mSearchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button appears only while the box holds at least one character.
                    if (s.length() <= 0) {
                        mClearButton.setVisibility(View.GONE);
                    } else {
                        mClearButton.setVisibility(View.VISIBLE);
                    }
                    // Debounces the search. Typing "abc" quickly cancels the first two pending
                    // messages, so only one query runs, 200 ms after the last keystroke.
                    mUiHandler.removeMessages(mMsgSearch);
                    mUiHandler.sendEmptyMessageDelayed(mMsgSearch, 200L);
                }
            });

            mClearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting empty text fires afterTextChanged, which hides this button and
                    // schedules a search with an empty key.
                    mSearchEdit.setText("");
                }
            });
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Cancels the refresh posted by onPause, so a pause and resume within 500 ms cause no
        // refresh.
        mUiHandler.removeMessages(mMsgRefresh);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any earlier pending refresh is removed first, so at most one is queued.
        mUiHandler.removeMessages(mMsgRefresh);
        mUiHandler.sendEmptyMessageDelayed(mMsgRefresh, 500L);
    }

    // UI操作
    @Override
    public void onClick(View v) {
        // play_select shows the loading dialog and asks the background handler for the song list.
        // The mMsgQueryList UI case later dismisses the dialog and opens multi-select.
        // bt_dailog_ok only re-checks the empty state.
        switch (v.getId()) {
            case R.id.play_select:{
                if (mLoadingDialog == null) {
                    mLoadingDialog = new TransparentLoadingDialog(getActivity());
                }
                mLoadingDialog.show();
                mBackgroundHandler.sendEmptyMessage(mMsgQueryList);
                break;
            }
            case R.id.bt_dailog_ok:
                onConfirmClick();
                break;
			default:
				break;
        }
    }
    /**
     * For type 0, this plays the whole current list from the first song: the key is null, so
     * playDownload keeps position 0. For type 1, it picks pause-all or start-all by matching the
     * header label text exactly. updatePlayAllButton dismisses mPauseAllDialog on the next data
     * change.
     */
    private View.OnClickListener mHeaderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mType == 0) {
                // Returning before any dialog is shown means an empty list never leaves a loading
                // dialog open.
                if (mAdapter.getCount() <= 0) {
                    return;
                }

                if (mLoadingDialog == null) {
                    mLoadingDialog = new TransparentLoadingDialog(getActivity());
                }
                mLoadingDialog.show();
                playDownload(null, true, true);
            } else {
                if (mAdapter.getCount() <= 0) {
                    return;
                }
                if (mPauseAllDialog == null) {
                    mPauseAllDialog = new TransparentLoadingDialog(getActivity());
                }
                mPauseAllDialog.show();
                // If the label matches neither string, the dialog is shown but no service call is
                // made.
                if (mPlayNameView.getText().toString().equals("全部暂停")) {
                    DownloadServiceUtils.pauseDownloadAll();
                } else if (mPlayNameView.getText().toString().equals("全部开始")) {
                    DownloadServiceUtils.startDownloadAll();
                }
            }
        }

    };

    /**
     * 对话框确定按钮的响应。
     */
    private void onConfirmClick() {
        updateEmptyState();
    }

    /**
     * Hides each header child rather than removing the header, so getHeaderViewsCount and the
     * position offset in onItemClick stay constant.
     */
    private void setHeaderVisibility(int visibility) {
        if (mHeaderView != null && mHeaderView.getChildCount() > 0) {
            for (int i = 0; i < mHeaderView.getChildCount(); i++) {
                mHeaderView.getChildAt(i).setVisibility(visibility);
            }
        }

        // For type 1, each visibility change resets the label to start-all with the download icon.
        // updatePlayAllButton corrects it on the next adapter change.
        if (mType != 0) {
            if (mPlayIcon != null && mPlayNameView != null) {
                mPlayIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.operation_icon_download));
                mPlayNameView.setText("全部开始");
            }
        }
    }

    private void showEmptyView() {
        mNoDataView.setVisibility(View.VISIBLE);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        setHeaderVisibility(View.GONE);
    }

    private void hideEmptyView() {
        mNoDataView.setVisibility(View.GONE);
        setHeaderVisibility(View.VISIBLE);
    }


    /**
     * A null adapter counts as non-empty and shows the header. An adapter with 0 rows shows the
     * no-data text and hides the header children.
     */
    private void updateEmptyState() {
        if (mAdapter != null && mAdapter.getCount() <= 0) {
            showEmptyView();
            KGLog.e("infox", "setAll()");
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With one header, a tap on the first song row arrives as position 1 and becomes adapter
        // position 0.
        position -= mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        // The details column holds the song as JSON. Type 1 ignores the parsed song and passes the
        // tapped view to the adapter.
        String songJson = cursor.getString(cursor.getColumnIndexOrThrow("details"));
        Song song = SongDownloadHelper.songFromJson(songJson);
        // For type 0, the player screen is opened without queuing this song. Only playDownload
        // builds a play list.
        if (mType == 1) {
            mAdapter.onClick(view);
        } else {
            if (song == null) {
                ToolUtils.showToast(getActivity(), "song is null");
                return;
            }
            ToolUtils.toPlayActivity(getActivity());
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case mMsgDeleteFinished:
                Message uiMsg = mUiHandler.obtainMessage();
                uiMsg.what = mMsgDeleteFinished;
                mUiHandler.sendMessage(uiMsg);
                break;
            case mMsgQueryList:
                // Type 0 narrows the list to rows whose fileName or userName contains the search
                // text. An empty text gives '%%', which matches any non-null value. Type 1 ignores
                // the search box.
                ArrayList<Song> list = new ArrayList<Song>();
                if (mType == 0) {
                    String searchKey = ToolUtils.sqliteEscape(getSearchText());
                    // The search key is concatenated into the SQL text rather than bound as an
                    // argument, so it passes through sqliteEscape first.
                    String where = "state = ? and (ext4 = ? or ext4 = ? )  and (fileName like '%" + searchKey + "%' or userName like '%" + searchKey + "%')";
                    String[] arr = {String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
                    list = KGDBDownloadOperation.queryDownloadFileList(getActivity(), "add_date desc", where, arr);
                } else {
                    String where2 = "state != ? and (ext4 = ? or ext4 = ? )";
                    String[] arr = {String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
                    list = KGDBDownloadOperation.queryDownloadFileList(getActivity(), "_id ASC", where2, arr);
                }
                Message msg2 = mUiHandler.obtainMessage();
                msg2.what = mMsgQueryList;
                msg2.obj = list;
                mUiHandler.sendMessage(msg2);
                break;
            case mMsgDelete:
                // arg1 comes from the confirm dialog's checkbox. Each song's download is stopped
                // before its row is removed, and its local file is deleted only for 10 with a
                // non-empty path.
                ArrayList<Song> lists = (ArrayList<Song>) msg.obj;
                if (lists != null) {
                    // The array has one extra empty ContentValues at the end. For 3 songs, cv has
                    // length 4, and cv[3] stays empty while cv[0..2] carry the keys.
                    ContentValues[] cv = new ContentValues[lists.size() + 1];
                    cv[lists.size()] = new ContentValues();
                    // The key is the only column written into each delete entry.
                    for (int i = 0; i < lists.size(); i++) {
                        Song song = lists.get(i);
                        String key = song.getKey();
                        //当前正在下载，则停止下载
                        DownloadServiceUtils.stopDownload(key);
                        //是否删除本地文件（10 表示删除）
                        if (msg.arg1 == 10 && !TextUtils.isEmpty(song.getFilePath())) {
                            KGLog.e(logTag, "删除文件"+song.getFilePath());
                            FileUtil.deleteFile(song.getFilePath());
                        } else {
                            KGLog.e(logTag, "不删除文件"+song.getFilePath());
                        }
                        ContentValues values = new ContentValues();
                        values.put("key", key);
                        cv[i] = values;
                    }
                    //从数据库中删除相关数据
                    KGDBDownloadOperation.deleteBulkInsert(getActivity(), cv);
                }
                // A single song is reported with its own id, type and source; any other count goes
                // through the batch report.
                if (lists.size() == 1) {
                    UmsReporter.getInstance().reportEventFlagCountB(getActivity(), String.valueOf(lists.get(0).getId()), lists.get(0).getType(), false, lists.get(0).getSource());
                } else {
                    UmsReporter.getInstance().reportSongsB(getActivity(), lists, false);
                }
                // Returns to the UI thread to close the progress dialog and confirm the delete.
                mUiHandler.sendEmptyMessage(mMsgDelete);
                break;
        }

    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            // Closes the progress dialog only if it is open, then shows the notification and toast
            // and re-checks the empty state.
            case mMsgDeleteFinished:
                if (mDeleteProgressDialog.isShowing()) {
                    mDeleteProgressDialog.dismiss();
                }
                DownloadServiceUtils.showNotification();
                showToast(R.string.delete_succeed_text);
                updateEmptyState();
                break;
            // Redraws rows in place without a query. onChanged in mDataObserver still fires.
            case 263:
                // 播放状态变化，刷新列表
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case mMsgQueryList:
                // The loading dialog opened by play_select is closed even when the list is null,
                // so the screen is never left blocked.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ArrayList<Song> list = (ArrayList<Song>) msg.obj;
                if (list != null) {
                    if (mMultiSelectDialog == null) {
                        mMultiSelectDialog = new MultiSelectSongListDialog(getActivity());
                        // 0 is View.VISIBLE's value, so the delete action shows while the download
                        // action is hidden. The configuration runs once, when the dialog is first
                        // created.
                        mMultiSelectDialog.setDeleteLayoutVisibility(0);
                        mMultiSelectDialog.setHideMode(0);
                        mMultiSelectDialog.setDownloadLayoutVisibility(View.GONE);
                        mMultiSelectDialog.setMultiSelectListener(this);
                    }
                    // The songs are replaced on every open, so the dialog always reflects the
                    // latest query.
                    mMultiSelectDialog.setSongs(list);
                    mMultiSelectDialog.show();
                }
                break;


            case mMsgDelete:
                if (mDeleteProgressDialog != null && mDeleteProgressDialog.isShowing()) {
                    mDeleteProgressDialog.dismiss();
                }
                DownloadServiceUtils.showNotification();
                ToolUtils.showToast(getActivity(), "删除成功");
                break;
            // The visible list also matches keyPingYing, in addition to fileName and userName.
            case mMsgSearch:
                // setKeyword receives the raw text, and only the SQL fragment uses the escaped
                // form.
                String key = ToolUtils.sqliteEscape(getSearchText());
                mAdapter.setKeyword(getSearchText());
                String where = "state = ? and (ext4 = ? or ext4 = ? ) and (fileName like '%" + key + "%' or userName like '%" + key + "%' or keyPingYing like '%" + key + "%')";

                String sortOrder;
                if (getSearchText().length() > 0) {
                    sortOrder = "add_date desc";
                } else {
                    sortOrder = "add_date desc";
                }
                String[] arr = {String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
                // This query runs on the UI thread. A null result keeps the current cursor and
                // list unchanged.
                Cursor tmpCursor = getActivity().getContentResolver().query(Downloads.CONTENT_URI, null, where, arr, sortOrder);
                if (tmpCursor != null) {
                    // The new cursor is handed to the adapter before the old one is unmanaged and
                    // closed. The adapter therefore never reads a closed cursor, and the same
                    // cursor is never closed twice.
                    Cursor oldCursor = mCursor;
                    mCursor = tmpCursor;
                    mAdapter.swapCursor(tmpCursor);
                    if (oldCursor != null && oldCursor != tmpCursor) {
                        getActivity().stopManagingCursor(oldCursor);
                        oldCursor.close();
                    }
                }
                break;
        }
    }

    /**
     * 获取搜索框中输入的内容
     */
    public String getSearchText() {
        // Trimmed, so "  ab " searches for "ab", and text made only of spaces counts as empty.
        return mSearchEdit.getText().toString().trim();
    }


    /**
     * 播放状态变化时刷新列表
     */
    @Override
    public void onPlaybackPrepared() {
        // Removing a pending 263 before posting coalesces bursts of playback events into one list
        // redraw.
        if (mUiHandler != null) {
            mUiHandler.removeMessages(263);
            sendEmptyUiMessage(263);
        }
    }

    /**
     * 当前歌曲变化时刷新列表
     */
    @Override
    public void updateCurrentSong() {
        // Shares the 263 refresh with onPlaybackPrepared, so both events collapse into the same
        // pending message.
        if (mUiHandler != null) {
            mUiHandler.removeMessages(263);
            sendEmptyUiMessage(263);
        }
    }

    /**
     * Only records the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
    }


    /**
     * Reuses the current-song refresh to redraw the list after the base load.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        updateCurrentSong();
    }

    /**
     * Any exception is swallowed. If no cursor was ever bound, mAdapter is null, and the cleanup
     * silently stops at unregisterDataSetObserver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            mAdapter.unregisterDataSetObserver(mDataObserver);
            getActivity().stopManagingCursor(mCursor);
        } catch (Exception e) {

        }
    }

    /**
     * Left empty; the multi-select dialog is configured with its download layout hidden.
     */
    @Override
    public void multiSelectDownloadBack(ArrayList<Song> delDown) {

    }

    /**
     * Applies to type 1 only. The label and icon follow whether the database reports download
     * tasks. Dismissing mPauseAllDialog here is what closes the dialog opened by a start-all or
     * pause-all tap.
     */
    private void updatePlayAllButton() {
        if (mType == 0) {
            return;
        }
        // Runs a database check on the calling thread each time the adapter changes.
        boolean allStart = KGDBDownloadOperation.isDownloadTasks(getActivity());
        if (allStart) {
            mPlayNameView.setText("全部暂停");
            this.mPlayIcon.setImageResource(R.drawable.operation_icon_pause);
        } else {
            mPlayNameView.setText("全部开始");
            this.mPlayIcon.setImageResource(R.drawable.operation_icon_download);
        }

        if (mPauseAllDialog != null && mPauseAllDialog.isShowing()) {
            mPauseAllDialog.dismiss();
        }
    }

    /**
     * Has two modes. When xuanjiNum is false, one row is looked up by key, and either the ringtone
     * flow (is_song false) or the song menu opens. When xuanjiNum is true, every type-0 row
     * matching the search is queued, and playback starts at the song whose key matches, or at the
     * first song when there is no match or the key is null.
     */
    public void playDownload(String key, boolean xuanjiNum, boolean is_song) {
        // Stays 0 unless the list mode finds the key. A key on the third queued song gives 2.
        int position = 0;
        if (!xuanjiNum) {
            String where = "key = ? and (ext4 = ? or ext4 = ? )";
            String[] arr = {String.valueOf(key), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
            Cursor tmpCursor = getActivity().getContentResolver().query(Downloads.CONTENT_URI, null, where, arr, null);
            if (tmpCursor != null) {
                // Only the first row for the key is used; a missing row skips straight to closing
                // the cursor.
                if (tmpCursor.moveToNext()) {
                    try {
                        //  get all the necessary data
                        String songJson = tmpCursor.getString(
                                tmpCursor.getColumnIndexOrThrow("details"));
                        Song song = SongDownloadHelper.songFromJson(songJson);
                        song.setPlayPage(getPageName());
                        if (song != null) {
                            song.setFilePath(tmpCursor.getString(tmpCursor.getColumnIndexOrThrow("filePath")));
                        }

                        // The early return skips the final dismiss at the end of the method, so
                        // the cursor and loading dialog are closed here first.
                        if (!is_song){//申请铃声
                            if(!MyApplication.getInstance().isLogin){
                                requireLogin();
                                tmpCursor.close();
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                                return;
                            }
                            RingtoneDonateController ringtoneDonateController = new RingtoneDonateController(getActivity(), song, 3);
                            ringtoneDonateController.setSong(song);
                            ringtoneDonateController.checkNetworkAndDownload();
                        } else {
                            // The dialog is built with the first song and reused. setSong, the
                            // comment callback and the menu callback are re-applied on each call.
                            if (mSongMenuDialog == null) {
                                mSongMenuDialog = new SongMenuDialog(getActivity(), song);
                            }
                            mSongMenuDialog.setSong(song);
                            mSongMenuDialog.setCommentCallback(DownloadFragment.this);
                            mSongMenuDialog.show();
                            // A delete chosen from the menu goes to multiSelectDeleteBack with a
                            // one-song list, reusing the same confirm-and-delete path as
                            // multi-select.
                            mSongMenuDialog.setCallback(new SongMenuDialog2.Callback() {
                                @Override
                                public void onCallBack(Song song, int flag) {
                                    // 1008: 删除歌曲
                                    if (flag == 1008){
                                        ArrayList<Song> songs = new ArrayList<>();
                                        songs.add(song);
                                        multiSelectDeleteBack(songs);
                                    }
                                }
                            });
                            mSongMenuDialog.addDeleteItem();
                        }
                    } catch (Exception e) {

                    }
                }
                // The cursor is closed after the row branch, so a missing row or a failure while
                // building the menu still releases it.
                if (!tmpCursor.isClosed()) {
                    tmpCursor.close();
                }
            }
        } else if (xuanjiNum) {
            // Uses the same state, ext4 and fileName/userName filter as the multi-select query, so
            // the queue follows the current search text.
            String searchKey = ToolUtils.sqliteEscape(getSearchText());
            String where = "state = ? and (ext4 = ? or ext4 = ? ) and (fileName like '%" + searchKey + "%' or userName like '%" + searchKey + "%')";

            String sortOrder;
            if (getSearchText().length() > 0) {
                sortOrder = "add_date desc";
            } else {
                sortOrder = "add_date desc";
            }
            String[] arr = {String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};

            Cursor tmpCursor = getActivity().getContentResolver().query(Downloads.CONTENT_URI, null, where, arr, sortOrder);
            if (tmpCursor != null) {
                ArrayList<Song> songs = new ArrayList<Song>(tmpCursor.getCount());

                //  move to the first row so we can enumerate over the list
                tmpCursor.moveToFirst();
                // Counts only rows that parsed. If row A has bad JSON and the key is on row C,
                // then B takes index 0 and C takes index 1, so position indexes the songs list,
                // not the cursor.
                int position1 = 0;

                while (!tmpCursor.isAfterLast()) {
                    try {
                        //  get all the necessary data
                        String songJson = tmpCursor.getString(
                                tmpCursor.getColumnIndexOrThrow("details"));
                        Song song = SongDownloadHelper.songFromJson(songJson);
                        song.setPlayPage(getPageName());
                        song.setPlaySource(getPlaySource());
                        if (key != null && song.getKey().equals(key)) {
                            position = position1;
                        }
                        position1++;
                        songs.add(song);
                    } catch (Exception e) {

                    }
                    tmpCursor.moveToNext();
                }
                if (!tmpCursor.isClosed()) {
                    tmpCursor.close();
                }
                // Enabled just before playback starts, so the adapter can animate the change of
                // current song.
                mAdapter.enableAnimation();
                if (!songs.isEmpty()) {
                    NetPlayController
                            .writeLog("播放已下载歌曲：" + songs.get(position).getName());
                }
                // Runs whenever the cursor is non-null, even if no row parsed, with position still
                // 0.
                PlayerFacade.playList(songs, position,xuanjiNum);
                MyHomeReport.reportDownloadPlay(getActivity());
                ToolUtils.toPlayActivity(getActivity());
            }
        }

        // Runs for both modes, except for the not-logged-in ringtone return above, which closes
        // the dialog itself.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void multiSelectAddDJSonglistBack(ArrayList<Song> addsonglist) {

    }

    /**
     * Shows a confirmation before deleting; the deletion runs on the background handler under
     * mMsgDelete.
     */
    @Override
    public void multiSelectDeleteBack(final ArrayList<Song> songs) {
        // An empty selection returns without showing any dialog.
        final int songNum = songs.size();
        if (songNum <= 0)
            return;
        if (mDeleteDialog == null) {
            mDeleteDialog = new LogoutDialog(getActivity());
            mConfirmDialog.setExitText("确定");
            mConfirmDialog.setCancelText("取消");
            mConfirmDialog.setCheckBoxVisible(true);
        }
        // For 3 songs the title becomes "确定删除3首歌曲？".
        String s = String.format("确定删除%s首歌曲？", songNum);
        mConfirmDialog.setTitle(s);
        // The listener is replaced on every call, so confirming always deletes the list from the
        // most recent request.
        mConfirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                if (mDeleteProgressDialog == null) {
                    mDeleteProgressDialog = new MessageLoadingDialog(getActivity());
                }
                mDeleteProgressDialog.showMessage("正在删除,请稍候...");
                // The songs list travels as msg.obj and is read back as an ArrayList in the
                // mMsgDelete background case.
                Message msg = mBackgroundHandler.obtainMessage();
                msg.what = mMsgDelete;
                msg.obj = songs;
                // 10: 同时删除本地文件，20: 保留本地文件
                msg.arg1 = mConfirmDialog.isChecked() ? 10 : 20;
                mBackgroundHandler.sendMessage(msg);
            }
        });
        mConfirmDialog.show();
    }

    /**
     * Adapter rows pass their song key through view tags. rl_download stores it under the
     * R.id.state tag and plays the whole list from that song. Any other id stores it in the
     * default tag and opens the single-song flow.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A missing key shows a toast here, while the default branch returns silently.
                case R.id.rl_download:
                    String key = (String) v.getTag(R.id.state);
                    if (key == null) {
                        ToolUtils.showToast(getActivity(), "key is null");
                        return;
                    }
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new TransparentLoadingDialog(getActivity());
                    }
                    mLoadingDialog.show();
                    playDownload(key, true, true);
                    break;
                default:

                    String key1 = (String) v.getTag();
                    if (key1 == null) {
                        return;
                    }
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new TransparentLoadingDialog(getActivity());
                    }
                    mLoadingDialog.show();
                    // Only the setRing view sends is_song as false, which selects the ringtone
                    // flow; every other view opens the song menu.
                    playDownload(key1, false, v.getId()== R.id.setRing? false : true);

                    break;
            }
        }


    };

    @Override
    public void multiSelectNextPlaylistBack(ArrayList<Song> addplaylist) {

    }

    /**
     * Pull-to-refresh, refresh-ready and load-more never fire here because initListView disables
     * them.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshReady() {

    }


    @Override
    public void onLoadMore() {

    }


    /**
     * Fires after each adapter data change. It re-checks the empty state and the type-1 button,
     * and then refreshes the count. mPlayNameView exists by then because loadCursor calls
     * initListView right after bindAdapter.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            updateEmptyState();
            updatePlayAllButton();
            if (mType == 0) {
                mPlayNameView.setText(BaseComSongAdapter.buildPlayAllTitle(mAdapter.getCount()));
            } else {
                // Type 1 publishes its row count on the default EventBus instead of showing it in
                // the header.
                ValueEvent event = new ValueEvent();
                event.setValue(mAdapter.getCount());
                EventBus.getDefault().post(event);
            }

        }

        @Override
        public void onInvalidated() {
        }

    };
}
