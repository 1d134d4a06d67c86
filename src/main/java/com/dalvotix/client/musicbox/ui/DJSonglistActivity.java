/*
 * Activity that shows song lists of one type in a three-column grid. The type comes from the
 * launching intent's "tag" extra, falls back to "推荐", and is shown in the type title.
 * toGetDataList turns the loaded offset into a 1-based page and sends either the recommended
 * request or the per-type square request. Choosing another type in SelectSongListTypeActivity
 * clears the list, resets the offset and sets the load-more footer back to loading. On destroy the
 * activity asks MyApplication to clear memory.
 */
package com.dalvotix.client.musicbox.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.musicbox.SelectSongListTypeActivity;
import com.dalvotix.client.musicbox.request.SongListResponseHandler;

/**
 * 歌单列表页
 */
public class DJSonglistActivity extends TDataListActivity {
    /*声明成员变量*/
    /**
     * 歌单类型选择标题栏
     */
    private TextView titleText;
    /**
     * 歌单类型选择区域
     */
    private RelativeLayout songListLayout;
    /**
     * 启动时传入的歌单类型
     */
    private String tagFromIntent;
    /**
     * 当前选择的歌单类型
     */
    private String typeTag;
    /**
     * 排序方式(默认按播放量排)
     */
    int sortType = SORT_PLAYCOUNT;
    /**
     * 播放量排序
     */
    public static final int SORT_PLAYCOUNT = 0;

    /**
     * 每一排的歌单个数
     */
    int spanCount = 3;

    @Override
    protected BaseLogic creatLogic() {
        // Each call returns a new handler. toGetDataList casts listLogic to
        // SongListResponseHandler, so both creatLogic and provideListLogic must return that type.
        return reloadAfterLogin();
    }

    @Override
    protected  ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    /**
     * The full class name, used as the tag of each new handler.
     */
    private String className = this.getClass().getName();

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Wraps items in a new SongListAdapter. onActivityResult casts adapter back to that type,
        // so this must keep returning it.
        return checkLogin();
    }

    protected SongListResponseHandler reloadAfterLogin() {
        return new SongListResponseHandler(className, this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new GridLayoutManager(this,spanCount);
    }

    @Override
    protected void toGetDataList() {
        // Example: pageSize 20 and offset 60 give 60/20+1 = page 4. "推荐" is the same literal
        // initClass uses as the default, and only that type uses the page-only request.
        if ("推荐".equals(typeTag)) {//推荐类型
            ((SongListResponseHandler) logic).loadSongListDetail(offset/pageSize+1);
        } else {//其他类型
            ((SongListResponseHandler) logic).loadSongListSquare(typeTag, sortType, offset/pageSize+1, pageSize, null);
        }
    }

    protected SongListAdapter checkLogin() {
        return new SongListAdapter(this, items);
    }

    @Override
    protected void readIntentData(Intent intent) {
        tagFromIntent = intent.getStringExtra("tag");
    }

    @Override
    protected void initClass() {
        super.initClass();
        // A null tag and an empty tag both fall back to the recommended type.
        if (!TextUtils.isEmpty(tagFromIntent)) {
            typeTag = tagFromIntent;
        } else {
            typeTag = "推荐";
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        titleText = findViewById(R.id.tv_type_title);
        songListLayout = findViewById(R.id.rl_songlist);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("歌单");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        refreshLayout.setRefreshView(null);
        // Relies on typeTag having been set in initClass, otherwise the title is empty.
        titleText.setText(typeTag);
    }



    @Override
    protected void beginAction() {
        super.beginAction();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        songListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DJSonglistActivity.this, SelectSongListTypeActivity.class);
                intent.putExtra("currenttag", titleText.getText().toString());
                startActivityForResult(intent, 512);
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 512:
                if (data != null) {
                    String title = data.getStringExtra("tag");
                    // Only a non-empty returned tag switches the type. A null result intent or an
                    // empty tag keeps the current list.
                    if (!TextUtils.isEmpty(title)) {
                        typeTag = title;
                        titleText.setText(title);
                        // The old type's items are removed and the grid redrawn before the offset
                        // is reset, so nothing from the previous type stays visible.
                        items.clear();
                        ((SongListAdapter)adapter).notifyDataSetChanged();
                        hideLoadingState();
                        // With offset 0, the next toGetDataList asks for page 1 of the new type.
                        offset = 0;
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown has finished.
        MyApplication.getInstance().clearMemory();
    }

    @Override
    protected int createContetntView() {
        return R.layout.songlist_activity;
    }

    protected boolean isOptionEnabled() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

}
