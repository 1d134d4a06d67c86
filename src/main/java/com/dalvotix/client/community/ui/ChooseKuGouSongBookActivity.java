/*
 * Activity screen where the user searches a song catalogue by keyword and picks one result. A
 * search stores the keyword, clears the list and puts the load-more footer into LOADING.
 * onLoadMore leads to goPhoneLogin, which asks the SongBookRequest logic for page pageIndex + 1 of
 * pageSize items. Replies arrive in onLogicCallback: one code appends songs and advances the page
 * counter, and the others show either a toast with a failed footer (rows already shown) or a full
 * panel in dataFlipper (empty list). The picked song leaves through onClickResult, either posted
 * on the EventBus or returned as an activity result.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.ChooseKuGouSongBookAdpter;
import com.dalvotix.client.community.entity.KuGouSongBookEntity;
import com.dalvotix.client.community.list.SongBookRequest;
import com.dalvotix.client.find.release.ui.ChooseSongBaseActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class ChooseKuGouSongBookActivity extends ChooseSongBaseActivity {

    /**
     * Bundle key under which onClickResult stores the picked entity as a Parcelable when
     * selectMode is 1.
     */
    public static final String KEY_KUGOU_SONG = "key_kugou_song";

    private LinearLayout titleLayout;
    private ImageView searchIcon, clearIcon;
    private EditText searchEditText;
    private ChooseKuGouSongBookAdpter adapter;
    private ArrayList<KuGouSongBookEntity> songList;
    /**
     * Keyword of the search being paged; goPhoneLogin sends nothing while it is null or empty, and
     * it changes only when a search or a retry tap is accepted.
     */
    private String keyword;
    /**
     * Ids read from the "kgids" intent extra and handed to the adapter as already-selected songs;
     * null when the extra is absent.
     */
    private ArrayList<Integer> kgIds;
    /**
     * Title bar colour, parsed in onCreate and reused by initViews and the status bar call.
     */
    int titleColor;
    protected PullRefreshLoadRecyclerViewFor5sing recyclerView;
    protected RelativeLayout findFrontLayout;
    protected TextView noDataText;
    protected ViewFlipperImpl dataFlipper;
    protected TextView netErrorText;
    protected TextView netErrorText2;
    protected ViewGroup netErrorLayout;
    protected RelativeLayout noWifiLayout;
    /**
     * Number of songs appended since the last reset; zero marks the next successful reply as the
     * first page of a search.
     */
    protected int loadedCount;
    /**
     * Sent with each request and compared with the reply size in updateLoadMoreState.
     */
    protected int pageSize = 20;
    /**
     * Last page received; the next request asks for pageIndex + 1, so 0 means page 1 comes next.
     */
    protected int pageIndex;
    /**
     * Used by the search icon; the keyboard action reaches the same search method without
     * debouncing.
     */
    private DebouncedClickListener searchClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            search();
        }
    };

    @Override
    protected BaseLogic creatLogic() {
        // goPhoneLogin casts the base class's logic field to SongBookRequest, matching the type
        // built here.
        return createSongBookRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so the colour exists before any setup step reads it.
        titleColor = Color.parseColor("#2299ED");
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {//在M系统后，使用6.0的方法改状态栏
            StatusBarUtils.setStatusBarColor(this, titleColor, false);
        }
    }

    @Override
    protected SongBookRequest createSongBookRequest() {
        return new SongBookRequest(TAG,this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        super.readIntentData(intent);
        kgIds = intent.getIntegerArrayListExtra("kgids");
    }

    @Override
    protected void initClass() {
        songList = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.ptr_recycle_parent);
        findFrontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
        dataFlipper = (ViewFlipperImpl) findViewById(R.id.data_error);
        netErrorText =  (TextView) findViewById(R.id.net_error_tv);
        netErrorText2 =  (TextView) findViewById(R.id.net_error_tv2);
        netErrorLayout = (ViewGroup) findViewById(R.id.net_error);
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);
        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        clearIcon = (ImageView) findViewById(R.id.iv_clear_et);
        searchEditText = (EditText) findViewById(R.id.et_search);
        findLayerViews();
    }

    @Override
    protected void initViews() {
        titleLayout.setBackgroundColor(titleColor);
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        titleView.setText("选择歌曲");
        rightTextView.setVisibility(View.INVISIBLE);
        // Passing null removes the pull-to-refresh header, so later code checks getRefreshView for
        // null before using it.
        recyclerView.setRefreshView(null);
        recyclerView.setNoMoreHideWhenNoMoreData(true);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        adapter = new ChooseKuGouSongBookAdpter(ChooseKuGouSongBookActivity.this,songList,TAG);
        // kgIds may be null when the caller passed no "kgids" extra.
        adapter.setSelectedAudioIds(kgIds);// 设置已选的歌曲
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void addListeners() {
        searchIcon.setOnClickListener(searchClickListener);
        // Emptying the text fires the TextWatcher below, which clears the list and hides it.
        clearIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the clear icon; songs are dropped only when the box
                // becomes empty, so editing a keyword keeps the old results until a new search
                // runs.
                if (s.toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                    clearSongs();
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null for soft-keyboard actions, hence the null check; returning
                // true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });

        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, RefreshView refreshView) {
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, LoadMoreView loadMoreView) {
                ChooseKuGouSongBookActivity.this.onLoadMore();
            }
        });

        // Retry tap on the panel filled by showErrorMessage: it needs a network and non-empty
        // text, stores the keyword without clearing the list, disables itself until
        // showErrorMessage re-enables it, and sets the footer to LOADING; it sends no request
        // itself.
        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(ChooseKuGouSongBookActivity.this)) {
                    ToastUtils.show(ChooseKuGouSongBookActivity.this, getString(R.string.err_no_net),1);
                    return;
                }
                String key = searchEditText.getText().toString();
                if(TextUtils.isEmpty(key)){
                    showToast("请输入搜索关键字");
                    return;
                }
                keyword = key;

                netErrorLayout.setEnabled(false);
                showLoadingDialog();
            }
        });

        // Same retry steps for the panel shown by showNoNetwork, which re-enables it.
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(ChooseKuGouSongBookActivity.this)) {
                    ToastUtils.show(ChooseKuGouSongBookActivity.this, getString(R.string.err_no_net),1);
                    return;
                }
                String key = searchEditText.getText().toString();
                if(TextUtils.isEmpty(key)){
                    showToast("请输入搜索关键字");
                    return;
                }
                keyword = key;
                noWifiLayout.setEnabled(false);
                showLoadingDialog();
            }
        });
        // Same retry steps for the text shown by showNetworkError; showNoData leaves it disabled,
        // so an empty result cannot be retried by tapping it.
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(ChooseKuGouSongBookActivity.this)) {
                    ToastUtils.show(ChooseKuGouSongBookActivity.this, getString(R.string.err_no_net),1);
                    return;
                }
                String key = searchEditText.getText().toString();
                if(TextUtils.isEmpty(key)){
                    showToast("请输入搜索关键字");
                    return;
                }
                keyword = key;
                noDataText.setEnabled(false);
                showLoadingDialog();
            }
        });
    }

    /**
     * Called by the list's load-more listener. Without a network, an empty list gets the full
     * no-network panel while a filled list keeps its rows and only the footer shows failure; with
     * a network it delegates to goPhoneLogin.
     */
    public void onLoadMore() {
        if (!ToolUtils.checkNetwork(ChooseKuGouSongBookActivity.this)) {
            if (songList.size() == 0) {
                showNoNetwork();
            } else {
                showToast(R.string.err_no_net);
                if (recyclerView.getLoadMoreView() != null) {
                    recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                }
            }
            return;
        }
        KGLog.e("进入后会自动进行一次loadmoretoGetDataList");
        //自动进入后会先获取一次数据
        goPhoneLogin();
    }

    @Override
    protected void beginAction() {
        // Focus and keyboard are requested 200 ms after start; the list stays hidden until search
        // makes it visible.
        titleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.requestFocus();
                showSoftInput();
            }
        }, 200);

        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Requests page pageIndex + 1; for example pageIndex 0 asks for page 1 of 20 songs. With no
     * keyword it does nothing, so a load-more before any search sends no request.
     */
    protected void goPhoneLogin() {

        if (!TextUtils.isEmpty(keyword)) {
            ((SongBookRequest) logic).searchSongs(keyword, pageIndex + 1, pageSize);
        }
    }

    /**
     * 游标重置，数据清空
     */
    private void clearSongs() {
        // Does nothing while the list is empty; otherwise resets both counters and tells the
        // adapter so no stale rows remain.
        if (songList.size() > 0) {
            loadedCount = 0;
            pageIndex = 0;

            songList.clear();

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据设定的查询条件（关键字）重新加载歌单
     */
    private void search() {
        // Empty text is ignored, leaving the current list and keyword unchanged.
        final String key = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    hideSoftInput(ChooseKuGouSongBookActivity.this);
                    recyclerView.setVisibility(View.VISIBLE);
                    keyword = key;
                    // Runs after the keyword is replaced so pageIndex is back at 0 and the next
                    // request asks for page 1 of the new keyword.
                    clearSongs();

                    // The else branch only sets the footer to LOADING; the request then has to
                    // come through the list's onLoadMore.
                    if (recyclerView.getLoadMoreView().getState() == LoadMoreView.LoadMoreState.LOADING) {// 已在加载状态时直接请求
                        goPhoneLogin();
                    } else {
                        showLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * 显示第一次加载数据时的Loading状态
     */
    protected void showLoadingDialog() {
        // Hides findFrontLayout, which beginLoading shows for every error or empty state.
        findFrontLayout.setVisibility(View.GONE);
        if (recyclerView.getLoadMoreView() != null) {
            recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
        }
    }

    /**
     * 某个网络请求，服务端返回错误信息。比如自己后台接口返回的 “该用户不存在” 等。
     *
     * @param message
     */
    protected void showErrorMessage(String message) {

        // Reached only while the list is empty; shows the overlay, marks the footer failed and
        // flips to child 1 carrying the message text.
        beginLoading();
        if (recyclerView.getLoadMoreView() != null) {
            recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText.setText(message);

        netErrorLayout.setEnabled(true);

        dataFlipper.setDisplayedChild(1);
    }

    /**
     * 发生错误时，显示未加载到数据的错误界面
     */
    protected void showNoNetwork() {

        // Child 2 is paired with noWifiLayout, which is re-enabled here after its retry tap
        // disabled it.
        beginLoading();
        if (recyclerView.getLoadMoreView() != null) {
            recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        dataFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    /**
     * 网络异常，上一页还是下一页,无数据显示
     */
    protected void showNetworkError() {

        beginLoading();
        if (recyclerView.getLoadMoreView() != null) {
            recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        // Unlike showNoData, the text stays enabled so a tap can retry.
        noDataText.setText("网络堵车了\n点击屏幕再试试");
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(true);
        dataFlipper.setDisplayedChild(0);
    }

    /**
     * 网络返回的数据为空 ,显示无数据
     */
    protected void showNoData() {
        // The footer goes to NO_MORE rather than LOAD_FAIL, and the text is disabled because there
        // is nothing to retry.
        beginLoading();
        if (recyclerView.getLoadMoreView() != null) {
            recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }
        noDataText.setText(getEmptyText());
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(false);
        dataFlipper.setDisplayedChild(0);
    }

    /**
     * 开始显示服务器的返回信息了。
     */
    protected void beginLoading() {
        // Each error or empty state starts here: scrolling is locked and findFrontLayout shown;
        // only endLoading, after a successful reply, undoes both.
        recyclerView.setScrollEnabled(false);
        resetRefreshState();
        findFrontLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 网络请求返回了结果，并且都结果已经显示给用户了。
     */
    protected void endLoading() {

        recyclerView.setScrollEnabled(true);
        findFrontLayout.setVisibility(View.GONE);
    }

    protected void resetRefreshState() {
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.RefreshState.NORMAL);
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackType) {
        // Each branch resets the refresh header first. Codes 32501, 32502 and 32504 split on
        // whether the list is empty: an empty list gets a full panel, otherwise a toast and a
        // failed footer keep the loaded rows. 32501 and 32504 differ only in netErrorText2
        // visibility; 32503 goes to handleNoMore.
        switch (callbackType) {
            case 32501:
                resetRefreshState();
                if (songList.size() == 0) {
                    showErrorMessage(result.getMessage());
                    netErrorText2.setVisibility(View.VISIBLE);
                } else {
                    showToast(result.getMessage());
                    if (recyclerView.getLoadMoreView() != null) {
                        recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                    }
                }
                break;
            case 32503:
                resetRefreshState();
                handleNoMore();
                break;
            case 32502:
                resetRefreshState();
                if (songList.size() == 0) {
                    showNetworkError();
                } else {
                    showToast(result.getMessage());
                    if (recyclerView.getLoadMoreView() != null) {
                        recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                    }
                }
                break;
            case 32504:
                resetRefreshState();
                if (songList.size() == 0) {
                    showErrorMessage(result.getMessage());
                    netErrorText2.setVisibility(View.INVISIBLE);
                } else {
                    showToast(result.getMessage());
                    if (recyclerView.getLoadMoreView() != null) {
                        recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                    }
                }
                break;
            case 32500:
                resetRefreshState();
                // loadedCount 0 means this is the first reply since clearSongs, so page counting
                // restarts at 1; two later replies then move pageIndex from 1 to 2 to 3, and
                // goPhoneLogin next asks for page 4.
                if (loadedCount == 0) {
                    songList.clear();

                    pageIndex = 1;
                } else {
                    pageIndex++;
                }

                endLoading();
                // The reply object for this code is cast to the song list that the steps below
                // read.
                ArrayList<KuGouSongBookEntity> songs = (ArrayList<KuGouSongBookEntity>) result.getReturnObject();
                onSongsReceived(songs);
                appendSongs(songs);
                updateLoadMoreState(songs);
                // Refresh time is stored and reloaded through base-class helpers; the label is set
                // only when a refresh header exists, which initViews removed.
                saveLastTime();
                getLastTime();
                if (recyclerView.getRefreshView() != null) {
                    recyclerView.setRefreshTime(getDateFormat());
                }
                break;
        }
    }

    /**
     * Empty hook for subclasses, run before the songs are appended.
     */
    protected void onSongsReceived(ArrayList<KuGouSongBookEntity> songs) {
    }

    /**
     * loadedCount grows by the reply size so later replies count as follow-on pages.
     */
    protected void appendSongs(ArrayList<KuGouSongBookEntity> songs) {
        songList.addAll(songs);
        loadedCount += songs.size();

        // Runs after the list grows but before the adapter is notified, so a subclass can still
        // adjust songList.
        onAfterAppend();

        adapter.notifyDataSetChanged();
    }

    protected void onAfterAppend() {
    }

    /**
     * An empty list shows the no-data panel; otherwise only the footer reports that nothing more
     * is left.
     */
    protected void handleNoMore() {
        if (songList.size() == 0) {
            showNoData();
        } else {
            if (recyclerView.getLoadMoreView() != null) {
                recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
        }
    }

    /**
     * A short page ends paging: 13 songs with pageSize 20 sets NO_MORE, while exactly 20 keeps
     * NORMAL, so a last page of exactly 20 leads to one more request.
     */
    protected void updateLoadMoreState(ArrayList<KuGouSongBookEntity> songs) {
        if (recyclerView.getLoadMoreView() != null) {
            if (songs.size() < pageSize) {
                recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            } else {
                recyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null until setAdapter runs, hence the checks in these lifecycle methods.
        if(adapter!=null) {
            adapter.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adapter!=null) {
            adapter.onPageStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null) {
            adapter.onPageDestroy();
        }
    }

    /**
     * Receives the picked entity. selectMode 0 posts it on the EventBus, 1 returns it under
     * KEY_KUGOU_SONG with result code 102; any other value returns nothing, and the screen
     * finishes in every case.
     */
    public void onClickResult(KuGouSongBookEntity entity) {
        switch(selectMode) {
            case 0:
                EventBus.getDefault().post(entity);
                break;
            case 1:
                Intent intent2= new Intent();
                Bundle b2=new Bundle();
                b2.putParcelable(KEY_KUGOU_SONG,entity);
                intent2.putExtras(b2);
                setResult(102, intent2);
                break;
        }
        finish();
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_kugou_songbook;
    }

    /**
     * Text shown by showNoData; subclasses can override it.
     */
    protected String getEmptyText() {
        return "暂无数据";
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
    @Override
    protected boolean setNeedObserver() {
        return false;
    }

}
