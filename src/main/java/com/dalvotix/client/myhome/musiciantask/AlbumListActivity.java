/*
 * Album picker shown in select mode: lists the current user's albums page by page and opens
 * MusicListActivity for the chosen one. The template base class drives loading. creatLogic and
 * provideListLogic supply AlbumSaleListLoader instances, and toGetDataList casts the stored logic
 * to that type to request each page. The adapter starts with the cached user and is refreshed with
 * network user info on every page load. Both this screen and MusicListActivity close when a
 * CloseChoiceSongEvent arrives.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.CommonAlbumListAdapter;
import com.dalvotix.client.myhome.loader.AlbumSaleListLoader;
import com.dalvotix.client.myhome.musiciantask.adapter.AlbumListAdapter;
import com.dalvotix.client.myhome.musiciantask.entity.CloseChoiceSongEvent;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.util.DisplayUtil;

public class AlbumListActivity extends TDataListActivity {

    /**
     * Filled from UserApi in readIntentData, not from the intent, so the list always shows the
     * signed-in user's albums.
     */
    String userId="";

    private MusicianGoods goods;

    @Override
    protected BaseLogic creatLogic() {
        // Each call creates a separate loader. toGetDataList casts the base class's logic field to
        // AlbumSaleListLoader, so any object stored there must be of this type.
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
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_albunlist;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // goods arrives as a Serializable under "musician_key". It is passed to the adapter and
        // forwarded unchanged to MusicListActivity.
        userId = UserApi.getUserId() + "";
        goods = (MusicianGoods) intent.getSerializableExtra("musician_key");
    }

    protected AlbumSaleListLoader reloadAfterLogin() {
        return new AlbumSaleListLoader(TAG, this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Converts the base offset into a 1-based page number. For example, with pageSize 20 and
     * offset 40 it requests page 3, and offset 0 requests page 1.
     */
    @Override
    protected void toGetDataList() {
        ((AlbumSaleListLoader) logic).loadPage(userId, offset / pageSize + 1);
        // User info is fetched again on every page request. A success replaces the adapter's user
        // and redraws all rows; a failure is ignored and the cached user from checkLogin stays in
        // place.
        CertStatusInfoLogic.getInstance().getUserInfo(UserApi.getUserId(), "", new CertStatusInfoLogic.UserInfoCallback() {
            @Override
            public void onSuccess(User user) {
                ((AlbumListAdapter) adapter).setUser(user);
                ((AlbumListAdapter) adapter).notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        ((AlbumListAdapter) adapter).setShowArrow(false);
        ((AlbumListAdapter) adapter).setShowBoughtCount(false);
        // Sends the exposure event once per beginAction, after the base class has started and the
        // adapter flags are set.
        MusicianTaskUmsLogger.sendExposure4361();
    }


    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected String getNoDataText() {
        return "你还没有发表过专辑作品哦";
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("");
        // Adds a bottom gap only to the last row, converted with dip2px, while every other edge
        // stays 0. For example, with 5 items only position 4 gets the 20dp gap.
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
    public void onLogicCallback(LogicResult logicResult, int flag) {
        // For either code the adapter's extra items become visible. Code 32503 then skips the base
        // handling and only switches an existing load-more footer to NO_MORE.
        if (flag == 32500 || flag == 32503) {
            ((AlbumListAdapter) adapter).setExtraItemsVisible(true);
        }
        // 32503：没有更多数据
        if (flag != 32503)
            super.onLogicCallback(logicResult, flag);
        else if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);

        }
    }

    /**
     * Builds the adapter in select mode, seeded with the user from the local cache, so rows can
     * show user data before the network fetch in toGetDataList returns.
     */
    protected AlbumListAdapter checkLogin() {
        AlbumListAdapter adapter = new AlbumListAdapter(this, items);
        adapter.setSelectMode(true);
        adapter.setGoods(goods);
        adapter.setUser(new UserCache(getContext(),"client_user_cache8").getUser(UserApi.getUserId()+""));
        adapter.setListener(new CommonAlbumListAdapter.OnAlbumActionListener() {
            @Override
            public void onArrowClick() {
            }

            @Override
            public void onAlbumClick() {
            }

            // Passes the album code under the key MusicListActivity reads into listKey, plus
            // albumId and the goods, and logs the click after starting the activity.
            @Override
            public void onAlbumSelected(AlbumInfo info) {
                Intent intent = new Intent(AlbumListActivity.this, MusicListActivity.class);
                intent.putExtra("", info.getAlbumCode());
                intent.putExtra("albumId", info.getAlbumId());
                intent.putExtra("musician_key", goods);
                startActivity(intent);
                MusicianTaskUmsLogger.sendClick4362();
            }
        });

        return adapter;
    }

    /**
     * Closes this screen when a CloseChoiceSongEvent is delivered, as MusicListActivity does, so
     * the whole choice flow closes together.
     */
    public void onEventMainThread(CloseChoiceSongEvent event) {
        finish();
    }


}
