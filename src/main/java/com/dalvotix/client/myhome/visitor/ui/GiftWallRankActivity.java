/*
 * Shows a paged ranking of the fans who sent gifts to one target user, with a header about that
 * user and a line giving the viewer's own place in the ranking. The target id comes from the
 * intent. The user object may come with it; if it does not, a worker thread reads it from the
 * local user cache and passes it back through userHandler before the first page is requested.
 * Pages arrive in onLogicCallback, which appends rows to the shared items list, advances offset
 * and pageIndex, and refreshes the header, the adapter and the load-more state. toGetDataList
 * turns offset into the page number sent with each request.
 */
package com.dalvotix.client.myhome.visitor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.live.util.NumberFormatUtil;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.adapter.GiftWallRankAdapter;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.request.GiftWallFansRequest;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class GiftWallRankActivity extends TDataListActivity {
    private int targetId;
    private TextView wallDescText;
    private FrescoDraweeView headImg;
    private ImageView userVIcon;
    private User user;
    private TextView giveButton;
    private MasterInfoHolder masterHeader;
    /**
     * Created on the thread that builds the activity, so messages posted from CachedUserThread are
     * handled there and may touch views. Message 1 carries the cached User, which may be null.
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                user = (User) msg.obj;
                if (user != null) {
                    masterHeader.bindMaster(user, 0.00, 0.0);
                    findViewById(R.id.user_head).setVisibility(View.VISIBLE);
                    // Now that user is set, this call goes straight to the base class's paging
                    // instead of starting another cache read.
                    GiftWallRankActivity.this.onLoadMore();
                } else {
                    // A cache miss leaves user null, so the list is never requested and this error
                    // is shown instead.
                    GiftWallRankActivity.this.showErrorMessage("数据有异常，请点击重试!");
                }
            }
        }
    };

    @Override
    protected int createContetntView() {
        return R.layout.activity_gift_wall_rank;
    }

    @Override
    protected void readIntentData(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        if (intent.getExtras() != null) {
            user = (User) intent.getExtras().getSerializable("com.dalvotix.client.userInfo");
        }
        targetId = intent.getIntExtra("ID", 0);
        if (targetId == 0) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        findLayerViews();
        titleBarLayout.setVisibility(View.VISIBLE);
        helpButton.setImageResource(R.drawable.transparent);
        wallDescText = (TextView) findViewById(R.id.wall_desc_tv);
        headImg = (FrescoDraweeView) findViewById(R.id.head_img);
        userVIcon = (ImageView) findViewById(R.id.user_v);
        titleView.setText(MyApplication.getContext().getString(R.string.gift_rank_title));
        giveButton = (TextView) findViewById(R.id.give_btn);
        // Must be built after the content view is set, because its fields look up views as soon as
        // it is constructed.
        masterHeader = new MasterInfoHolder();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new GridLayoutManager(this, 1);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Each call returns a fresh GiftWallFansRequest whose callbacks come back to this
        // activity.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter reads the same items list that onLogicCallback fills, so after each change
        // it only needs to be notified.
        return checkLogin();
    }

    protected GiftWallRankAdapter checkLogin() {
        return new GiftWallRankAdapter(this, items);
    }

    protected GiftWallFansRequest reloadAfterLogin() {
        return new GiftWallFansRequest(TAG, this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Opens the gift wall for the same target and passes the user along, which may still be
        // null. CLEAR_TOP clears any activities above an existing instance of that screen in the
        // task.
        giveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetId > 0) {
                    Intent intent = new Intent(GiftWallRankActivity.this, GiftWallActivity.class);
                    intent.putExtra("ID", targetId);
                    intent.putExtra("com.dalvotix.client.userInfo", user);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        // When the user came with the intent, the header shows at once with zero totals. The real
        // totals replace them when the first page arrives.
        if (user != null) {
            masterHeader.bindMaster(user, 0.00, 0.0);
            findViewById(R.id.user_head).setVisibility(View.VISIBLE);
        }
        super.beginAction();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Without a user the page request is put off: the thread reads the cache, and userHandler
        // calls this method again once user is set.
        if (user == null) {
            CachedUserThread cachedUserThread = new CachedUserThread(targetId);
            cachedUserThread.start();
        } else {
            super.onLoadMore();
        }
    }

    @Override
    protected void showNoData() {
        // Beyond the base behaviour, this marks the list as having no more pages and shows a
        // disabled placeholder with the no-data text on the flipper's first child.
        super.showNoData();
        showLoadingState();
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }
        noDataView.setText(getNoDataText());
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setEnabled(false);
        viewFlipper.setDisplayedChild(0);
    }

    @Override
    protected void showErrorMessage(String msg) {
        super.showErrorMessage(msg);
    }

    @Override
    protected void showNetworkBusy() {
        super.showNetworkBusy();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int reqId) {
        super.onLogicCallback(logicResult, reqId);
        switch (reqId) {
            // A page of fans. Offset 0 means a first load or a refresh, so the old rows are
            // dropped and the page count restarts at 1. Any other offset means a following page.
            case 10067:
                if (offset == 0) {
                    items.clear();
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                hideLoadingState();
                GiftWallFansParse data = (GiftWallFansParse) logicResult.getReturnObject();
                if (user != null) {
                    // The header totals come from the response sums and replace the zeros bound
                    // earlier.
                    masterHeader.bindMaster(user, data.gd_sum, data.dd_sum);
                    findViewById(R.id.user_head).setVisibility(View.VISIBLE);
                }
                ArrayList<GiftWallFans> giftWallFanses = data.getGiftWallFanses();
                items.addAll(giftWallFanses);
                // offset counts the rows received so far. With pageSize 20 and two full pages it
                // is 40, which toGetDataList turns into page 3. An empty page leaves it unchanged.
                offset += giftWallFanses.size();
                onDataChanged();
                ((GiftWallRankAdapter) adapter).notifyDataSetChanged();
                updateLoadMoreState(giftWallFanses);
                saveLastTime();
                getLastTime();
                if (refreshLayout.getRefreshView() != null) {
                    refreshLayout.setRefreshTime(getDateFormat());
                }
                bindRankInfo(data);
                break;
            case 10068:
                // Refreshes the header and the rank line but adds no rows. If the list is empty
                // the no-data view shows; otherwise paging is marked as finished.
                GiftWallFansParse d = (GiftWallFansParse) logicResult.getReturnObject();
                if (user != null) {
                    masterHeader.bindMaster(user, d.gd_sum, d.dd_sum);
                    findViewById(R.id.user_head).setVisibility(View.VISIBLE);
                }
                bindRankInfo(d);
                if (items.size() == 0) {
                    showNoData();
                } else {
                    if (refreshLayout.getLoadMoreView() != null) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                    }
                }
                break;
        }
    }

    private void bindRankInfo(GiftWallFansParse data) {
        // Nothing changes when the response holds no user entry, so the rank row keeps its
        // previous state or stays hidden.
        if (data.getUser() != null) {
            // Both sums at zero means the viewer has sent no gifts and so has no rank.
            if (data.getUser().getGd_sum() == 0 && data.getUser().getDd_sum() == 0) {
                wallDescText.setText("您还未赠送过礼物，不在榜单之内");
            } else {
                String text = "送出" + data.getUser().getGd_sum() + "金豆, " + NumberFormatUtil.formatMoneyAmount(data.getUser()
                        .getDd_sum()) + "豆豆\n位于第" + data.getUser().getRank() + "位";
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff950b"));
                // Colours only the gold bean number. With gd_sum 150, "送出150" is 5 chars long, so
                // the span covers indices 2 to 5.
                builder.setSpan(colorSpan, 2, ("送出" + data.getUser().getGd_sum()).length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                wallDescText.setText(builder);
            }
            HonorPicLoader.loadHonorPic(data.getUser().getBigV(), userVIcon);
            findViewById(R.id.layout_user).setVisibility(View.VISIBLE);
            headImg.setImageURI(data.getUser().getImg());
        }
    }

    /**
     * Holds the header views for the target user. The view lookups run in the field initialisers
     * when the holder is created.
     */
    class MasterInfoHolder {
        FrescoDraweeView masterPhoto = (FrescoDraweeView) findViewById(R.id.master_user_photo);
        TextView masterNameText = (TextView) findViewById(R.id.master_name_tv);
        ImageView masterVIcon = (ImageView) findViewById(R.id.master_user_v);
        TextView jdNumText = (TextView) findViewById(R.id.jdNum);
        TextView ddNumText = (TextView) findViewById(R.id.ddNum);

        public MasterInfoHolder() {
        }

        /**
         * A null user leaves the header untouched. Both totals go through the same money
         * formatter.
         */
        public void bindMaster(User master, double jd, double dd) {
            if (master != null) {
                masterPhoto.setImageURI(master.getPhoto());
                masterNameText.setText(master.getName());
                HonorPicLoader.loadHonorPic(master.getBigv(), masterVIcon);
                ddNumText.setText("豆豆 : "+NumberFormatUtil.formatMoneyAmount(dd));
                jdNumText.setText("金豆 : "+NumberFormatUtil.formatMoneyAmount(jd));
            }
        }
    }

    @Override
    protected String getNoDataText() {
        // Also clears the placeholder's drawables each time the text is requested.
        noDataView.setCompoundDrawables(null, null, null, null);
        return "TA还未收到过礼物，赶紧来抢占沙发吧!";
    }

    /**
     * Loads the cached user for the given id and posts it to the handler.
     */
    private class CachedUserThread extends Thread {
        private int userId;

        public CachedUserThread(int id) {
            this.userId = id;
        }

        @Override
        public void run() {
            super.run();
            UserCache cache = new UserCache(GiftWallRankActivity.this, "client_user_cache8");
            // The id is used as a string key. A miss yields null, which the handler reports as an
            // error.
            User user = cache.getUser(userId + "");
            Message msg = userHandler.obtainMessage();
            msg.what = 1;
            msg.obj = user;
            userHandler.sendMessage(msg);
        }
    }

    /**
     * Page numbers start at 1 and come from the rows already loaded: offset 0 gives page 1, and
     * offset 40 with pageSize 20 gives page 3. After a short page, offset is no longer a multiple
     * of pageSize and the integer division rounds down.
     */
    @Override
    protected void toGetDataList() {
        ((GiftWallFansRequest) logic).loadFans(targetId, (offset / pageSize + 1), pageSize);
    }

}
