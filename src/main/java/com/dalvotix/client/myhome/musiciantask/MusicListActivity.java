package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.player.PlayerController;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.musiciantask.logic.MusicianTaskSongListLoader;
import com.dalvotix.client.myhome.musiciantask.adapter.MusicListAdapter;
import com.dalvotix.client.myhome.musiciantask.entity.CloseChoiceSongEvent;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class MusicListActivity extends TDataListActivity implements Handler.Callback {

    private int albumId;

    private String listKey;

    String title = "";

    private ImageView clearButton;

    private EditText searchEdit;

    /**
     * Matches the literal 1 passed to removeMessages below. Changing one value without the other
     * would stop old pending searches from being cancelled.
     */
    private final int searchWhat = 1;

    private Handler searchHandler;

    private MusicianGoods goods;

    /**
     * Set from the "type" extra, defaulting to -1. The values 1 and 2 select a text-based list;
     * any other value selects album songs.
     */
    private int listType;

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_musiclist;
    }

    protected MusicianTaskSongListLoader reloadAfterLogin() {
        return new MusicianTaskSongListLoader(TAG, this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Routes every message to this activity's handleMessage, so the search filter runs on the
        // main thread that created the handler.
        searchHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MusicListActivity.this.handleMessage(msg);
            }

        };
        // A page size of 1000 lets one album request bring in up to 1000 songs, so the local
        // search can filter across all of them.
        setPageSize(1000);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Clearing the text fires afterTextChanged, which hides this button and schedules
                // a filter that restores the full list.
                searchEdit.setText("");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Cancels any pending search before posting a new one 200 ms later, so
                    // pressing search right after typing still runs only one filter.
                    searchHandler.removeMessages(1);
                    searchHandler.sendEmptyMessageDelayed(searchWhat, 200);
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Debounce: each keystroke cancels the previous post. For example, typing three
                // letters 100 ms apart filters once, 200 ms after the last letter.
                searchHandler.removeMessages(1);
                searchHandler.sendEmptyMessageDelayed(searchWhat, 200);
            }
        });
    }

    @Override
    protected String getNoDataText() {
        return title;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("");
        refreshLayout.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;

                int pos = parent.getChildAdapterPosition(view);
                if (pos == adapter.getItemCount() - 1) {
                    outRect.bottom = DisplayUtil.dip2px(getContext(), 20);
                } else {
                    outRect.bottom = 0;
                }

            }
        });
    }

    @Override
    protected void readIntentData(Intent intent) {
        this.albumId = intent.getIntExtra("albumId", 0);
        // Album code from AlbumListActivity, read under the same key it was written with. albumId
        // defaults to 0 when absent.
        this.listKey = intent.getStringExtra("");
        goods = (MusicianGoods) intent.getSerializableExtra("musician_key");
        listType = intent.getIntExtra("type", -1);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        ((MusicianTaskSongListLoader) logic).setMode(listType);
        // Text-based lists are requested whole, with the argument flipped: listType 2 sends "1"
        // and listType 1 sends "2". Other types page through the album with a 1-based page.
        if (listType == 2 || listType == 1) {
            ((MusicianTaskSongListLoader) logic).requestSongsByText(listType == 2 ? "1" : "2");
        } else {
            ((MusicianTaskSongListLoader) logic).requestSongs(this.listKey, this.albumId, this.pageIndex + 1, this.pageSize);
        }
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        if (listType == 2 || listType == 1) {
            // Reads goods.getTitle(), so goods must have been passed under "musician_key".
            MusicianTaskUmsLogger.sendExposure4365(listType == 2 ? "" : "", "", "", goods.getTitle());
        } else MusicianTaskUmsLogger.sendExposure4365("", "", listKey, goods.getTitle());
    }

    protected MusicListAdapter checkLogin() {
        MusicListAdapter adapter = new MusicListAdapter(this, items);
        adapter.setGoods(goods);
        adapter.setSource(listType, listKey);
        return adapter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any preview playback started from this list when the screen leaves the foreground.
        PlayerController.pause();
    }

    /**
     * 类型 1、2 的列表一次加载完毕，不再加载更多
     *
     * @param logicResultArrayList
     */
    @Override
    protected void updateLoadMoreState(ArrayList logicResultArrayList) {
        // Any other list type keeps the base paging logic.
        if (listType == 2 || listType == 1)
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        else super.updateLoadMoreState(logicResultArrayList);
    }

    public void onEventMainThread(CloseChoiceSongEvent event) {
        finish();
    }

    public String getSearchKey() {
        // Trimmed, so a key made only of spaces counts as empty and restores the full list.
        return searchEdit.getText().toString().trim();
    }

    /**
     * The return value is ignored, because searchHandler calls this method directly from its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == searchWhat) {
            String searchKey = getSearchKey();
            // Nothing to filter before any songs have loaded, so the search is skipped and the
            // adapter keeps its current content.
            if (items != null && items.isEmpty()) {
                return false;
            }
            // title feeds getNoDataText, so it is reset here before the no-data view can be shown.
            title = "";
            if (TextUtils.isEmpty(searchKey)) {
                this.hideLoadingState();
                ((MusicListAdapter) this.adapter).setData(items);
                adapter.notifyDataSetChanged();
            } else {
                String pingyinName = PinyinUtils.toPinyin(searchKey);
                ArrayList<Song> tempDatas = new ArrayList<>();
                for (Song info : (ArrayList<Song>) items) {
                    // A song matches when its name contains the raw key or its compose field
                    // contains the key as converted by PinyinUtils.toPinyin. Matching is
                    // case-sensitive, and the original order is kept.
                    if (info.getName().indexOf(searchKey) >= 0 || info.getCompose().indexOf(pingyinName) >= 0) {
                        tempDatas.add(info);
                    }
                }
                if (tempDatas.size() > 0) {
                    ((MusicListAdapter) this.adapter).setData(tempDatas);
                    adapter.notifyDataSetChanged();
                    this.hideLoadingState();
                } else {
                    // With no match the adapter keeps its previous data and only the no-data view
                    // is shown. Clearing the key restores the full list.
                    title = "";
                    showNoData();
                    return false;
                }
            }
        }
        return false;
    }
}
