/*
 * Lists the fan medals a user has collected in a three-column grid and, on the logged-in user's
 * own page, lets them set or cancel a main medal. readIntentData takes the user from the "user"
 * extra or a saved UserSign and sets isSelf. beginAction and goPhoneLogin request pages of
 * pageSize entries through DokiTaskLogic, deriving the page number from how many grades the
 * adapter already holds. onLogicCallback dispatches on the data flag to handle list pages, errors,
 * set and cancel results, rule text with rank, and a main medal entry; set and cancel results
 * clear the main tags and post a FanGradeInfo on EventBus.
 */
package com.dalvotix.client.doki.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.FansGradeDialog;
import com.dalvotix.client.doki.adapter.FansGradeAdapter;
import com.dalvotix.client.doki.entity.FansGradeEntity;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.event.FanGradeInfo;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 描述：   粉丝勋章页面
 */

public class MyFansGradeActivity extends SingBaseCompatActivity {
    /**
     * Holds every loaded grade; its getGrades() size drives the page number of each request.
     */
    private FansGradeAdapter adapter = new FansGradeAdapter();
    private ErrViewUtil errViewUtil;
    private ImageView noDataView;
    private RecyclerView recyclerView;
    private User user;
    /**
     * Used both for the next page number and for hasMore: a page with 30 or more entries means
     * another may follow.
     */
    private int pageSize = 30;
    /**
     * Set by each list page and cleared by goPhoneLogin when it sends a request, so bottom scrolls
     * trigger at most one request until the next page arrives.
     */
    private boolean hasMore = false;
    /**
     * The grade picked in the dialog, kept until the set or cancel result arrives under flag 12 or
     * 18.
     */
    private FansGradeEntity pendingGrade;
    /**
     * True only when the shown user's id equals UserApi.getUserId(); it picks the title and gates
     * medal clicks.
     */
    private boolean isSelf = false;
    private LinearLayout loadingRoot;
    private FansGradeEntity myGrade;
    private FansGradeDialog gradeDialog;
    /**
     * Filled by the flag-16 result and null before it; used as the rules dialog title.
     */
    private String ruleText;
    private int gradeRank;
    private ImageView rightButton;

    @Override
    protected int createContetntView() {
        return R.layout.activity_my_fans_grade;
    }

    @Override
    protected void initClass() {


    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Other methods cast logic to DokiTaskLogic, so this must return that type.
        return loginOneKey();
    }

    protected DokiTaskLogic loginOneKey() {
        return new DokiTaskLogic(TAG, this);
    }

    @Override
    protected void readIntentData(Intent data) {
        // The saved UserSign is used only when an extras bundle exists without a User and the app
        // is logged in; with no user at all the screen finishes.
        if (data != null) {
            if (data.getExtras() != null) {
                user = (User) data.getExtras().getSerializable("user");
                if (user == null) {
                    if (MyApplication.getInstance().isLogin) {
                        UserSign sign = (UserSign) ToolUtils.loadObjectFromFile(this, "");
                        if (sign != null) {
                            user = sign.getUser();
                        }
                    }
                }
            }
        }
        if (user == null) {
            this.finish();
        }
        if (user != null && user.getId() == UserApi.getUserId())
            isSelf = true;
    }

    @Override
    protected void findViews() {
        findLayerViews();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadingRoot = (LinearLayout) findViewById(R.id.loading_root);
    }

    /**
     * Also binds the empty-state image and the right button, whose click opens the rules dialog
     * built from ruleText.
     */
    @Override
    protected void findLayerViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        noDataView = (ImageView) findViewById(R.id.my_grade_no_data_iv);
        rightButton= (ImageView) findViewById(R.id.right_button);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPasswordLogin();
            }
        });
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        if (isSelf) {
            titleView.setText("我的粉丝勋章");
        } else {
            titleView.setText("TA的粉丝勋章");
        }
        adapter.setUser(user);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 span all three columns; every other item takes one column.
                return adapter.getItemViewType(position) != 1 ? 1 : 3;
            }
        });

        recyclerView.setAdapter(adapter);
        errViewUtil = new ErrViewUtil(this);
        StatusBarHelper.setTranslucentStatusBar(this.getApplicationContext(), getWindow(), findViewById(R.id.title), null);
        // With a translucent status bar, the loading, front and empty views are pushed below 260
        // dp plus the status bar height; otherwise only the empty view is offset by 260 dp.
        if (StatusBarHelper.isStatusBar()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int titleHeight = ToolUtils.dip2px(getApplicationContext(), 260) + ToolUtils.getStatusBarHeight(this);
            params.topMargin = titleHeight;
            loadingRoot.setLayoutParams(params);
            // A fresh LayoutParams for each view, so no two views share one params object.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = titleHeight;
            findViewById(R.id.rl_find_front).setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = titleHeight;
            findViewById(R.id.nullView).setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int titleHeight = ToolUtils.dip2px(getApplicationContext(), 260);
            params.topMargin = titleHeight;
            findViewById(R.id.nullView).setLayoutParams(params);
        }

    }

    @Override
    protected void addListeners() {
        adapter.setGradeListener(new FansGradeAdapter.OnGradeClickListener() {
            @Override
            public void onGradeClick(FansGradeEntity entity) {
                //别人的勋章被点击不处理
                if (!isSelf)
                    return;
                // One dialog is created lazily and reused; each click rebinds it to the tapped
                // grade and replaces its listener.
                if (gradeDialog == null) {
                    gradeDialog = new FansGradeDialog(MyFansGradeActivity.this);
                }

                gradeDialog.bindGrade(entity);
                gradeDialog.setGradeListener(new FansGradeDialog.OnGradeSetListener() {
                    @Override
                    public void onGradeSet(FansGradeEntity entity) {
                        pendingGrade = entity;
                        // A grade already marked main (tag 1) is sent with 0 to cancel it; any
                        // other grade is sent with 1 to set it as main.
                        if (pendingGrade.getMainTag() == 1) {
                            ((DokiTaskLogic) logic).updateFollowState(entity.getID(), 0);
                        } else {
                            DokiEventReport.reportFanMedalWearClick();
                            ((DokiTaskLogic) logic).updateFollowState(entity.getID(), 1);
                        }

                    }
                });
                gradeDialog.show();
            }
        });
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                // All three retries act alike: toast while still offline, otherwise rerun
                // beginAction and show the content view.
                if (!ToolUtils.checkNetwork(MyFansGradeActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    beginAction();
                    errViewUtil.showContent();
                }
            }

            @Override
            public void onNetOrServerErrClick() {
                if (!ToolUtils.checkNetwork(MyFansGradeActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    beginAction();
                    errViewUtil.showContent();
                }
            }

            @Override
            public void onNoDataClick() {
                if (!ToolUtils.checkNetwork(MyFansGradeActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    beginAction();
                    errViewUtil.showContent();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(1)) {//检测能否继续向下移动。返回true：可以向下；false：已到底部
                    // Loads more only while the last page was full.
                    if (hasMore) {
                        KGLog.d("混动到底部。。。。。");
                        goPhoneLogin();
                    }
                }

            }
        });
    }

    @Override
    protected void beginAction() {
        VisitorPageStats.exposePage6518();
        if (user == null) {
            finish();
            return;
        }
        // Stores 0 under the first_in_my_fans_grade preference on each call.
        PrefsHelper.putInt(this, "first_in_my_fans_grade", 0);
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            loadingRoot.setVisibility(View.GONE);
            errViewUtil.showNoWifi();
        } else {
            noDataView.setVisibility(View.GONE);
            ((DokiTaskLogic) logic).requestDokiList(adapter.getGrades().size() / pageSize + 1, user.getId());
            loadingRoot.setVisibility(View.VISIBLE);
        }
    }

    protected void goPhoneLogin() {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            // Cleared before requesting so further bottom scrolls send nothing until the list
            // callback sets it again.
            hasMore = false;
            ((DokiTaskLogic) logic).requestDokiList(adapter.getGrades().size() / pageSize + 1, user.getId());
        } else
            ToastUtils.show(MyFansGradeActivity.this, this.getResources().getString(R.string.err_no_net));
    }

    @Override
    public void onLogicCallback(LogicResult result, int dataFlag) {
        // Every result hides the loading view before the flag is handled.
        loadingRoot.setVisibility(View.GONE);
        switch (dataFlag) {
            case 9:
                ArrayList<FansGradeEntity> list = (ArrayList<FansGradeEntity>) result.getReturnObject();
                // A page shorter than pageSize ends paging, e.g. 12 entries set hasMore to false.
                hasMore = (pageSize <= list.size());
                // The empty state appears only when the page is empty and nothing is loaded yet;
                // an empty later page just stops paging.
                if (list.size() == 0 && adapter.getGrades().size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    errViewUtil.showNoData("为喜欢的音乐人打榜\n就可以收集TA的粉丝勋章哦");
                    return;
                }

                adapter.addGrades(list);

                break;
            case 10:
            case 13:
                ToastUtils.show(this, result.getMessage());
                break;
            case 15:
                errViewUtil.showNetErr();
                ToastUtils.show(this, result.getMessage());
                break;
            case 14:
                errViewUtil.showServerErr();
                ToastUtils.show(this, result.getMessage());
                break;
            case 12://点击设置
                onGradeConfirmed(result);
                break;
            case 18://确定取消
                onGradeCancelled(result);
                break;
            case 16: {//粉丝等级信息
                ruleText = result.getStr1();
                gradeRank = result.getArg1();
                // The rank from arg1 is handed to the adapter as its fan count.
                adapter.setFanCount(gradeRank);
                break;
            }
            case 20: {
                // 标记为主勋章后加入列表
                myGrade = (FansGradeEntity) result.getReturnObject();
                if (adapter != null && myGrade != null) {
                    myGrade.setMainTag(1);
                    adapter.addGrade(myGrade);
                }


                break;
            }
        }
    }

    /**
     * Closes the dialog, clears the main tag of every loaded grade and posts a type-2 FanGradeInfo
     * with no grade on the default EventBus.
     */
    private void onGradeCancelled(LogicResult result) {
        if (gradeDialog != null) {
            gradeDialog.dismiss();
        }
        for (int i = 0; i < adapter.getGrades().size(); i++) {
            adapter.getGrades().get(i).setMainTag(0);
        }
        FanGradeInfo baseVo = new FanGradeInfo(2, null);
        EventBus.getDefault().post(baseVo);
        ToastUtils.show(this, result.getMessage());
        // The tags were changed in place, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every loaded grade's main tag before marking pendingGrade, then posts a type-1
     * FanGradeInfo carrying that grade.
     */
    private void onGradeConfirmed(LogicResult result) {
        if (gradeDialog != null) {
            gradeDialog.dismiss();
        }

        for (int i = 0; i < adapter.getGrades().size(); i++) {
            adapter.getGrades().get(i).setMainTag(0);
        }
        pendingGrade.setMainTag(1);
        FanGradeInfo baseVo = new FanGradeInfo(1, pendingGrade);
        EventBus.getDefault().post(baseVo);
        ToastUtils.show(this, result.getMessage());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows ruleText as the title of a LogoutDialog with its buttons hidden, closed by touching
     * outside it.
     */
    private void goPasswordLogin() {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setTitle(ruleText);
        dialog.setExitText("确定");
        dialog.hideButtons(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
