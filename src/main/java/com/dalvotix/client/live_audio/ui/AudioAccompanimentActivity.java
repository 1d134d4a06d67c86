/*
 * Lets the user choose an accompaniment. A ViewAnimator switches between child 0, the download
 * list backed by a provider cursor; child 1, the search history; and child 2, search results
 * loaded a page at a time through AccompanimentPresenter. A ContentObserver on the downloads URI
 * refreshes the download list, or updates matching result items when the provider reports a
 * change. History is read on a worker thread and posted to uiHandler, and each new search is
 * stored through SearchHistoryHelper. selectAccompaniment returns the key and file path as the
 * activity result when a local file exists; otherwise it asks DownLoadAccSongManager to download
 * the track.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.jalratia.wsing.template.list.TDataListActivity;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.accsong.provider.AccSongProvider;
import com.dalvotix.client.live_audio.accsong.provider.DownloadProviderHelper;
import com.dalvotix.client.live_audio.accsong.provider.SearchHistoryHelper;
import com.dalvotix.client.live_audio.adapter.AccompanimentAdapter;
import com.dalvotix.client.live_audio.adapter.DownloadAccAdapter;
import com.dalvotix.client.live_audio.adapter.SearchHistoryAdapter;
import com.dalvotix.client.live_audio.entity.AccompanimentEntity;
import com.dalvotix.client.live_audio.presenter.AccompanimentPresenter;
import com.dalvotix.client.live_audio.service.DownLoadAccSongManager;
import com.dalvotix.client.live_audio.stats.LiveEventStats;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.zaltatro.download.DownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioAccompanimentActivity extends TDataListActivity {
    /******************************
     * show views
     **********************************/

    public final String TAG = getClass().getName();
    private final int requestType = 1;
    public ImageView backButton;
    public EditText searchEdit;
    public TextView searchButton;
    public TextView emptyView;
    public TextView tipsView;
    public RecyclerView downloadAccView;
    public RecyclerView searchHistoryView;
    public ViewAnimator viewAnimator;
    public ImageView clearButton;
    private SearchHistoryAdapter historyAdapter;
    private DownloadAccAdapter downloadAdapter;
    /**
     * Queried once in initClass, newest first, and shared by downloadAdapter and updateEmptyState.
     */
    private Cursor cursor;
    /**
     * The trimmed keyword of the current search. Null marks the next load as a new search; later
     * pages reuse the stored value.
     */
    private String lastKeyword;
    /**************************
     * 查询历史
     ********************************************/
    private ArrayList<String> historyList = new ArrayList<>();
    /**************************
     * UI
     ********************************************/
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries the history list from loadSearchHistory's worker thread, so the
            // list is replaced on the main looper. A null list leaves the old one in place.
            switch (msg.what) {
                case 1: {
                    List<String> historyData = (List<String>) msg.obj;
                    if (historyData != null) {
                        historyList.clear();
                        historyList.addAll(historyData);
                        historyAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    };
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing all history needs confirmation. On confirm, memory and SearchHistoryHelper
            // are both emptied, and the view returns to the download list.
            if (v.getId() == R.id.tv_delete_log) {
                //清除搜索记录
                final ConfirmDialog confirmDialog = new ConfirmDialog(AudioAccompanimentActivity.this);
                confirmDialog.setRightClickListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        historyList.clear();
                        historyAdapter.notifyDataSetChanged();
                        SearchHistoryHelper.clear(AudioAccompanimentActivity.this);
                        showDownloadView();
                    }
                });
                confirmDialog.setMessage("确定清空搜索记录?");
                confirmDialog.show();
            } else if (v.getTag(R.id.tv_log) != null) {
                int position = (int) v.getTag(R.id.tv_log);
                // The keyword is removed from the in-memory list in both branches. A tapped
                // keyword is then searched, and it is stored again through SearchHistoryHelper.add
                // when toGetDataList runs.
                String keyword = historyList.remove(position);
                switch (v.getId()) {
                    case R.id.tv_log: {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        showResultView();
                        doSearch();
                    }
                    break;
                    case R.id.iv_delete: {
                        //删除搜索历史
                        historyAdapter.notifyDataSetChanged();
                        SearchHistoryHelper.delete(AudioAccompanimentActivity.this, keyword);
                        //如果没有历史记录的话
                        if (historyAdapter.getItemCount() == 0) {
                            showDownloadView();
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * Bound to uiHandler, so onChange runs on the main looper.
     */
    private ContentObserver dataObserver = new ContentObserver(uiHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // On the download list the cursor adapter is refreshed. The history view, child 1,
            // ignores changes.
            if (viewAnimator.getDisplayedChild() == 0) {
                downloadAdapter.refresh();
            } else if (viewAnimator.getDisplayedChild() == 2) {
                if (((AccompanimentAdapter) adapter).getItemCount() > 0) {
                    String type = uri.getQueryParameter("type");
                    if (!TextUtils.isEmpty(type)) {
                        // Only change types 101 and 104 update results. A state of 0 is shown as
                        // 1, while 5 stays 5. The first item with a matching hash key is updated
                        // and the list redrawn.
                        if (type.equals(String.valueOf(101)) || type.equals(String.valueOf(104))) {
                            String hashKey = uri.getQueryParameter("key");
                            int haveRead = Integer.parseInt(uri.getQueryParameter("haveRead"));
                            int state = Integer.parseInt(uri.getQueryParameter("state"));
                            state = state == 0 ? 1 : state;
                            Logger.debug("ACC", "state:" + state);
                            for (Object item : items) {
                                AccompanimentEntity entity = (AccompanimentEntity) item;
                                if (entity.getHashKey().equals(hashKey)) {
                                    entity.setHaveRead(haveRead);
                                    entity.setState(state);
                                    ((AccompanimentAdapter) adapter).notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected ListLogic createListLogic() {
        // The list logic is the presenter, which runs the paged searches.
        return createPresenter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }


    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_accompaniment;
    }

    @Override
    protected void initClass() {
        super.initClass();
        // With 20 per page, toGetDataList asks for page offset / pageSize + 1, so offset 40 gives
        // page 3.
        setPageSize(20);
        cursor = getContentResolver().query(AccSongProvider.downloadsUri, null, null, null, "_id desc");
        if (cursor != null) {
            // startManagingCursor ties the cursor to the activity lifecycle.
            startManagingCursor(cursor);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        emptyView = (TextView) findViewById(R.id.noDownloads);
        tipsView = (TextView) findViewById(R.id.tips);
        downloadAccView = (RecyclerView) findViewById(R.id.downloadAcc);
        searchHistoryView = (RecyclerView) findViewById(R.id.searchHistory);
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout.setRefreshView(null);
    }


    @Override
    protected void addListeners() {
        super.addListeners();

        //检索
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        //显示搜索历史
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field while the download list shows switches to history. Returning
                // false lets the EditText still take focus and place the caret.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (viewAnimator.getDisplayedChild() == 0) {
                        showSearchView();
                    }
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Handles the hardware search key; the editor action below handles the keyboard's
                // search button.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, including one emptied by clearButton, clears the results and
                // shows history again.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    resetList();
                    showSearchView();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        //删除EditText字符
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From history or results, back returns to the download list; from the list it
                // closes the activity.
                if (viewAnimator.getDisplayedChild() == 1 || viewAnimator.getDisplayedChild() == 2) {
                    handleBack();
                } else {
                    AudioAccompanimentActivity.this.finish();
                }
            }
        });

    }

    @Override
    protected void setAdapter() {
        // super creates the main adapter through createAdapter. The other two RecyclerViews each
        // get their own LayoutManager, because one LayoutManager can serve only one RecyclerView.
        super.setAdapter();
        historyAdapter = new SearchHistoryAdapter(this, historyList, itemClickListener);
        searchHistoryView.setLayoutManager(createLayoutManager());
        searchHistoryView.setAdapter(historyAdapter);

        // Reads the cursor queried in initClass.
        downloadAdapter = new DownloadAccAdapter(this, cursor);
        downloadAccView.setLayoutManager(createLayoutManager());
        downloadAccView.setAdapter(downloadAdapter);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // With notifyForDescendants true, changes to URIs under downloadsUri, such as ones with
        // type and key parameters, also reach dataObserver.
        getContentResolver().registerContentObserver(AccSongProvider.downloadsUri, true, dataObserver);
        showDownloadView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(dataObserver);
        if (cursor != null) {
            startManagingCursor(cursor);
            // Closes the cursor opened in initClass.
            cursor.close();
        }
    }

    private void updateEmptyState() {
        if (cursor != null) {
            // The adapter is refreshed before the count is read. A null cursor is treated as
            // empty.
            downloadAdapter.refresh();
            if (cursor.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        }

    }

    /**
     * 显示历史记录
     */
    private void showSearchView() {
        // Besides switching to history, this clears the results and cancels requests tagged TAG,
        // the presenter's tag, so late search replies are dropped.
        viewAnimator.setDisplayedChild(1);
        loadSearchHistory();
        resetList();
        MyApplication.getInstance();
        MyApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * 显示本地
     */
    private void showDownloadView() {
        // Same as showSearchView, but shows the download list and refreshes its empty state.
        viewAnimator.setDisplayedChild(0);
        updateEmptyState();
        resetList();
        MyApplication.getInstance();
        MyApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * 显示查询结果
     */
    private void showResultView() {
        viewAnimator.setDisplayedChild(2);
    }

    private void resetList() {
        // Resetting offset to 0 makes the next load ask for page 1.
        offset = 0;
        items.clear();
        ((AccompanimentAdapter) adapter).notifyDataSetChanged();
    }

    private void doSearch() {
        // Text that is empty after trimming only shows a toast.
        if (!TextUtils.isEmpty(searchEdit.getEditableText().toString().trim())) {
            resetList();
            // Clearing lastKeyword makes toGetDataList treat the next load as a new search and
            // record it in history.
            lastKeyword = null;
            // Only when the load-more view is already LOADING is toGetDataList called here.
            // Otherwise its state is set to LOADING, and the fetch is left to that view.
            if (refreshLayout.getLoadMoreView().getState().equals(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOADING)) {
                toGetDataList();
            } else {
                refreshLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOADING);
            }
            hideSoftInput(this);
            showResultView();
        } else {
            ToolUtils.showToast(this, "请输入内容");
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The main list adapter is an AccompanimentAdapter over items; resetList and dataObserver
        // cast to that type.
        return createHistoryAdapter();
    }

    protected AccompanimentPresenter createPresenter() {
        return new AccompanimentPresenter(TAG, this);
    }

    protected AccompanimentAdapter createHistoryAdapter() {
        return new AccompanimentAdapter(this, items);
    }

    private void loadSearchHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> strings = SearchHistoryHelper.getAll(AudioAccompanimentActivity.this);
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                message.obj = strings;
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void toGetDataList() {
        // Nothing loads while the field is empty after trimming.
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            // Later pages reuse lastKeyword. The first page stores the trimmed text but searches
            // and records the raw text, so " love " is kept as "love" yet sent as " love ".
            if (!TextUtils.isEmpty(lastKeyword)) {
                ((AccompanimentPresenter) logic).search(lastKeyword, offset / pageSize + 1, pageSize);
            } else {
                lastKeyword = searchEdit.getText().toString().trim();
                ((AccompanimentPresenter) logic).search(searchEdit.getText().toString(), offset / pageSize + 1, pageSize);
                SearchHistoryHelper.add(this, searchEdit.getText().toString());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. From history or results it returns to the download list;
        // otherwise it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewAnimator.getDisplayedChild() == 1 || viewAnimator.getDisplayedChild() == 2) {
                handleBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        if (viewAnimator.getDisplayedChild() == 1 || viewAnimator.getDisplayedChild() == 2) {
            showDownloadView();
        }
    }

    /**
     * 选择完伴奏
     *
     * @param key
     * @param filePath
     */
    public void selectAccompaniment(String key, String filePath) {
        // The network check comes first, so nothing is returned without network, even when a local
        // file exists.
        if (!ToolUtils.checkNetwork(MyApplication.getInstance())) {
            ToolUtils.showToast(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.http_net_unavailable));
        } else {
            LiveEventStats.onAccompanimentSelected();
            // A path that points to a regular file is returned as the result. Any other path
            // starts a download by key.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.isFile()) {
                    Intent intent = new Intent();
                    intent.putExtra("key", key);
                    intent.putExtra("filePath", filePath);
                    setResult(RESULT_OK, intent);
                    this.finish();
                } else {
                    DownLoadAccSongManager.download(key);
                }
            } else {
                // With no path given, the provider entry is reused only if it has a path, is in
                // state 5, and the file exists. In every other case the key is downloaded again.
                DownloadFile downloadFile = DownloadProviderHelper.getDownload(this, key);
                if (downloadFile != null) {
                    if (!TextUtils.isEmpty(downloadFile.getFilePath()) && downloadFile.getState() == 5 && new File(downloadFile.getFilePath()).isFile()) {
                        //如果从下载库（客户端可见）如果有合适的话 就不要去下载了
                        Intent intent = new Intent();
                        intent.putExtra("key", key);
                        intent.putExtra("filePath", downloadFile.getFilePath());
                        setResult(RESULT_OK, intent);
                        this.finish();
                    } else {
                        //重新下载
                        DownLoadAccSongManager.download(key);
                    }
                } else {
                    DownLoadAccSongManager.download(key);
                }
            }
        }
    }

    protected ListLogic initPresenter() {
        // Builds a second presenter, separate from the one returned by createListLogic.
        return createPresenter();
    }

    @Override
    protected void readIntentData(Intent intent) {

    }



    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
