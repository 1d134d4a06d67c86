/*
 * Drives a support page for one target user: it shows their support value, a sign/punch/follow
 * button, a treasure-box progress bar, paged task lists, a scrolling strip of top contributors and
 * a gift-wall summary. The flow starts when readIntentData takes the user id and beginAction asks
 * DokiTaskLogic to load. Results come back through onLogicCallback under integer keys, and each
 * key goes to a bind method. Those methods share the user, dokiInfo, signStatus and taskData
 * fields. bindSignStatus and loadDokiTasks do nothing until taskData has arrived, so the first
 * task result is what first draws the button. After a punch, tickRunnable and a chain of animators
 * count the displayed value upward.
 */
package com.dalvotix.client.doki;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.bumptech.glide.Glide;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.event.CommunityChangeEvent;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.event.ReplyHolder;
import com.dalvotix.client.community.widget.NestedScrollView;
import com.dalvotix.client.doki.dialog.RewardDialog;
import com.dalvotix.client.doki.dialog.ShareDialog;
import com.dalvotix.client.doki.dialog.ShareDialog2;
import com.dalvotix.client.doki.dialog.ShareRewardDialog;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.doki.entity.DokiBoxInfoEntity;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.doki.entity.DokiOpenBox;
import com.dalvotix.client.doki.entity.DokiShareEntity;
import com.dalvotix.client.doki.entity.DokiShareRewardEntity;
import com.dalvotix.client.doki.entity.DokiSignEntity;
import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.doki.entity.UpgradeBean;
import com.dalvotix.client.doki.entity.event.LevelUpEvent;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.doki.ui.DikiFansTopTenActivity;
import com.dalvotix.client.doki.ui.DokiSignActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.giftwall.VisitorGiftWallActivity;
import com.dalvotix.client.myhome.ui.OtherWorksActivity;
import com.dalvotix.client.myhome.ui.adapter.ViewListPagerAdapter;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.entity.DokiInfoEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiPunChedEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskData;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskInfo;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskList;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.event.GiftWallChangedEvent;
import com.dalvotix.client.myhome.visitor.event.VisitorSortState;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MarqueeView;
import com.dalvotix.client.widget.MedalLevelViewForVisitor;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

/**
 * Implements NoDataViewUtils.RequestDataCallBack so that the retry action on the error and empty
 * views calls back into requestData on this activity.
 */
public class DokiTaskActivity extends SingBaseCompatActivityWithLogicView implements NoDataViewUtils.RequestDataCallBack {

    /**
     * 当前用户ID
     */
    private int userId;
    /**
     * 用户数据
     */
    private User user;

    /**
     * Created in initClass. Every task row, marquee item and box marker is inflated through it, so
     * it must exist before any bind method runs.
     */
    private LayoutInflater inflater;

    /**
     * Its height is fixed in initViews from the screen metrics instead of following its content.
     */
    private ViewGroup rootLayout;
    /**
     * Its scroll listener turns pull-to-refresh on or off according to the vertical offset.
     */
    private NestedScrollView scrollView;

    /**
     * While this view is visible, pull-to-refresh does nothing. It is hidden only when the first
     * task result (key 23) arrives, and the error views reuse it on key 24.
     */
    private View loadingRoot;
    /**
     * Built in addListeners with this activity as both context and callback. Its retry therefore
     * ends in requestData, which reloads everything from the start.
     */
    private NoDataViewUtils noDataUtils;

    /**
     * Disabled in initViews and on a failed task load. It is enabled by the first successful task
     * load and whenever the scroll view reports an offset of zero or less.
     */
    private VpSwipeRefreshLayout swipeRefresh;

    /**
     * 用户背景图
     */
    private FrescoDraweeView bgImage;
    private View blurBgView;

    /**
     * 滚动view
     */
    private MarqueeView marqueeView;

    /**
     * 粉丝榜入口
     */
    private ImageView goDokiFansView, goDokiFansMore;

    /**
     * 头像
     */
    private FrescoDraweeView userIcon;

    /**
     * 大v标识
     */
    private ImageView bigVIcon;

    /**
     * 应援值
     */
    private BoldTextView musicanValueText;

    private TextView aidDescText;

    private TextView gradeNameText;

    /**
     * The rank name text forwards its clicks here, so the medal page opens from either view
     * through one handler.
     */
    private MedalLevelViewForVisitor gradeMedalView;

    /**
     * Looked up in findViews; the shown code sets no content or listener on it.
     */
    private ImageView rankMoreIcon;

    private TextView rankNameText;

    /**
     * On every rebind bindTreasureBoxes keeps child 0 and removes all later children. Those later
     * children are the box markers and the zero label added by the previous bind.
     */
    private RelativeLayout proLayout;
    /**
     * One button that switches between four modes, chosen in bindSignStatus. It also serves as the
     * Handler that tickRunnable is posted to during the punch count-up.
     */
    private LinearLayout signLayout;
    private ProgressBar boxProgress;

    /**
     * Holds one inflated block per task group. bindTaskData clears and rebuilds it, while
     * refreshTaskData only rebinds the rows inside it.
     */
    private LinearLayout taskListLayout;
    /**
     * Created once, inside the first task row whose id is "5", and inserted there hidden. If no
     * such row exists it stays null, and bindGiftWall then does nothing.
     */
    private RelativeLayout giftWallLayout;

    private TextView musicDescText, musicXText;
    private ImageView musicIcon;

    /**
     * Shows how much support value the viewer contributed today; bindTopStats fills it.
     */
    private TextView dayNumText;

    /**
     * Overlay where the flying notes are added. signClickListener ignores clicks while it is
     * visible, so a second action cannot start during a punch animation.
     */
    private RelativeLayout musicAnimLayout;

    /**
     * 任务列表布局
     */
    private ArrayList<LinearLayout> taskLayouts;

    /**
     * Created lazily when task "14" is clicked and reused afterwards. handleShareResult (key 46)
     * fills this same instance with the share data and shows it.
     */
    ShareDialog shareDialog;

    /**
     * The reward dialog handed back by the share dialog's callback. Key 49 shows the reward in it,
     * and key 50 tells it the reward failed.
     */
    ShareRewardDialog rewardDialog;

    /**
     * Null until the first task result arrives. loadDokiTasks and bindSignStatus both check it, so
     * refreshes and button drawing wait for that first load.
     */
    private DokiTaskData taskData;
    /**
     * Set from key 29. It supplies the support total, the rank, the circle binding status and the
     * pending punch count read by several handlers.
     */
    private DokiInfoEntity dokiInfo;

    /**
     * Replaced on every key 30. It is drawn immediately only when arg1 is 1; otherwise it waits
     * for the task result or another rebind.
     */
    private DokiSignStatus signStatus;

    /**
     * The base class gets its logic object here. Every later request goes through the logic field
     * cast to DokiTaskLogic, so the object must be of that type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Passes this activity as the callback target, so the loader's results reach onLogicCallback.
     */
    protected DokiTaskLogic loginOneKey() {
        return new DokiTaskLogic(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent data) {
        // -1 is the default when the extra is missing. finish() then closes the screen, and
        // beginAction, requestData and loadDokiTasks all skip loading while the id stays -1.
        userId = data.getIntExtra("com.dalvotix.client.userId", -1);
        if (userId == -1) {
            finish();
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_doki_task;
    }

    @Override
    protected void initClass() {
        // Both objects are needed before findViews or any bind method runs: the inflater for
        // dynamic rows, and the list that collects every task row.
        inflater = LayoutInflater.from(this);
        taskLayouts = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        findLayerViews();

        bgImage = (FrescoDraweeView) findViewById(R.id.userBg);
        blurBgView  = findViewById(R.id.blur_bg_view);

        marqueeView = (MarqueeView) findViewById(R.id.top_marquee_layout);
        goDokiFansView = (ImageView) findViewById(R.id.go_doki_fans_tv);
        goDokiFansMore = (ImageView) findViewById(R.id.go_doki_fans_more);

        userIcon = (FrescoDraweeView) findViewById(R.id.userIcon);
        bigVIcon = (ImageView) findViewById(R.id.big_v);

        musicanValueText = (BoldTextView) findViewById(R.id.aid_value_tv);
        aidDescText = (TextView) findViewById(R.id.aid_desc_tv);

        gradeNameText = (TextView) findViewById(R.id.gradeName);
        gradeMedalView = (MedalLevelViewForVisitor) findViewById(R.id.my_grade_iv);
        rankNameText = (TextView) findViewById(R.id.aid_rank_name_tv);
        rankMoreIcon = (ImageView) findViewById(R.id.aid_rank_more);

        proLayout = (RelativeLayout) findViewById(R.id.proLayout);
        signLayout = (LinearLayout) findViewById(R.id.signLayout);

        musicDescText = (TextView) findViewById(R.id.aid_music_desc_tv);
        musicXText = (TextView) findViewById(R.id.aid_music_x_tv);

        musicIcon = (ImageView) findViewById(R.id.aid_music_icon);

        taskListLayout = (LinearLayout) findViewById(R.id.taskListLayout);
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);

        dayNumText = (TextView) findViewById(R.id.dayNum);

        loadingRoot = findViewById(R.id.loading_root);

        boxProgress = (ProgressBar) findViewById(R.id.boxPro);

        musicAnimLayout = (RelativeLayout) findViewById(R.id.doki_music_anim_layout);

        swipeRefresh = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
    }

    @Override
    protected void initViews() {
        // A placeholder title; bindUser replaces it with one built from the loaded user's name.
        titleView.setText("冲榜");

        // The second title-bar button shows the guide icon, and its click opens the rules page.
        ImageView twoBtn = (ImageView) findViewById(R.id.two_btn);
        twoBtn.setImageResource(R.drawable.doki_task_guide);
        twoBtn.setVisibility(View.VISIBLE);

        rootLayout.setVisibility(View.VISIBLE);
        // Height is the screen height minus the status bar and title bar dimensions, so the root
        // fills exactly the area under the title bar. For example, 1920 − 72 − 144 = 1704 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenMetrics.screenHeight - getResources().getDimensionPixelSize(R.dimen.status_bar_height) - getResources().getDimensionPixelSize(R.dimen.b_size_title_bar));
        rootLayout.setLayoutParams(params);

        swipeRefresh.setColorSchemeColors(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        swipeRefresh.setProgressViewEndTarget(false, 200);
        // Pull-to-refresh stays off until tasks load, because loadDokiTasks cannot send anything
        // before taskData exists.
        swipeRefresh.setEnabled(false);
    }

    @Override
    protected void addListeners() {
        // Created here rather than in initClass; it takes this activity as its
        // RequestDataCallBack.
        noDataUtils = new NoDataViewUtils(this, this);

        goDokiFansView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                goPasswordLogin();
            }
        });

        signLayout.setOnClickListener(signClickListener);

        // Forwards the click to the medal view so one handler opens the medal page.
        rankNameText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                gradeMedalView.performClick();
            }
        });
        gradeMedalView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The user arrives with key 28; clicks made before then are ignored.
                if(user == null){
                    return;
                }
                ActivityUtils.toMyMedalLevelPage(v.getContext(), user.getId());
                DokiStatLogger.reportClick7508();
            }
        });

        findViewById(R.id.two_btn).setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(v.getContext(), RegRuleActivity.class);
                intent.putExtra("DES_URL", "https://www.music.example/topic/detail/#/support");
                intent.putExtra("DES_TITLE", "应援规则说明");
                intent.putExtra("TASK",true);
                v.getContext().startActivity(intent);

                DokiStatLogger.reportClick7503();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh checks run in order. With no network, a toast shows and the spinner
                // stops. While the first-load view is still visible, the spinner just stops.
                // Otherwise the tasks reload with autoRefresh set to true.
                if(!ToolUtils.checkNetwork(DokiTaskActivity.this)){
                    showToast(getString(R.string.err_no_net));
                    stopRefresh();
                    return;
                }
                if(loadingRoot.getVisibility() == View.VISIBLE){
                    stopRefresh();
                    return;
                }

                loadDokiTasks(true);
            }
        });

        scrollView.setScrollViewListener(new NestedScrollView.ScrollListener() {
            @Override
            public void onScrolled(NestedScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Refresh is allowed only at the very top of the scroll view. A downward drag
                // anywhere lower then scrolls the content instead of starting a refresh.
                boolean isEnable = y<=0;
                KGLog.d("setEnabled", isEnable+"");
                swipeRefresh.setEnabled(isEnable);
            }
        });

        userIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Both the user (key 28) and dokiInfo (key 29) are needed, because the support
                // value and rank come from dokiInfo.
                if(user == null || dokiInfo == null){
                    return;
                }
                ActivityUtils.toCheeringMuiscian(DokiTaskActivity.this, CheeringMusician.fromUser(user, dokiInfo.getMusican(), dokiInfo.getRank()), 1);
            }
        });
        bigVIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                userIcon.performClick();// clickListener委托给userIcon
            }
        });
    }

    @Override
    protected void beginAction() {
        noDataUtils.showContent(loadingRoot);
        if (userId != -1) {
            //曝光
            DokiStatLogger.reportExposure7501(userId);

            ((DokiTaskLogic) logic).loadVisitorDoki(userId);
        }
    }

    /**
     * Sends a request only after the first full load, when taskData and user are both set. Calls
     * from onResume or from dialog dismissals before that point do nothing.
     */
    private void loadDokiTasks(boolean autoRefresh){
        if(taskData != null && userId !=-1 && user != null){
            ((DokiTaskLogic) logic).refreshDokiTask(userId, autoRefresh);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDokiTasks(false);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();

        //返回
        DokiStatLogger.reportClick7502();
    }

    @Override
    protected void openPlayPage() {
        super.openPlayPage();

        //去播放
        DokiStatLogger.reportClick7505();
    }

    /**
     * Handles every result by key; keys not listed are ignored. Success and failure come in pairs:
     * 23/24 for the first task load, 54/55 for a task refresh and 26/27 for the contributor log.
     * Most branches also check the runtime type of the returned object before casting it.
     */
    public void onLogicCallback(LogicResult data, int key) {
        switch (key) {
            case 28:
                if (data.getReturnObject() != null && data.getReturnObject() instanceof User) {
                    //获取用户成功
                    KGLog.d(TAG, "获取用户成功:" + data.getReturnObject().toString());
                    bindUser((User) data.getReturnObject());
                }
                break;
            case 29:
                if (data.getReturnObject() != null && data.getReturnObject() instanceof DokiInfoEntity) {
                    KGLog.d(TAG, "获取打榜信息:" + data.getReturnObject().toString());
                    bindDokiInfo((DokiInfoEntity) data.getReturnObject());
                    // When arg1 is 1, the cached signStatus is redrawn so the button reflects the
                    // new pending punch count in this dokiInfo.
                    if (data.getArg1() == 1) {
                        bindSignStatus(signStatus);
                    }
                }
                break;
            case 30:
                if(data.getReturnObject() != null && data.getReturnObject() instanceof DokiSignStatus){
                    KGLog.d(TAG, "签到信息获取成功:" + data.getReturnObject().toString());
                    signStatus = (DokiSignStatus)data.getReturnObject();
                    // When arg1 is 1, the one-shot flag is cleared so the next bind can show the
                    // server message and share dialog again. Any other status is only stored until
                    // the next bind.
                    if (data.getArg1() == 1) {
                        signToastShown = false;
                        bindSignStatus(signStatus);
                    }
                }
                break;
            case 26:
                if (data.getReturnObject() != null) {
                    KGLog.d(TAG, "获取打榜日志:" + data.getReturnObject().toString());
                    // Unchecked cast: this branch assumes key 26 always returns a list of
                    // contributor entries.
                    ArrayList<DokiFansTopTenEntity> returnObject = (ArrayList<DokiFansTopTenEntity>) data.getReturnObject();
                    initDokiLog(returnObject);
                }
                break;
            case 27:
                //打榜日志
                KGLog.d(TAG, "获取打榜日志失败:" + data.getMessage());
                break;
            // The first task load builds the whole task UI and then draws the sign button from the
            // cached signStatus. Refresh is enabled and the loading view is hidden only after
            // that.
            case 23:
                if (data.getReturnObject() != null && data.getReturnObject() instanceof DokiTaskData) {
                    //打榜任务
                    KGLog.d(TAG, "获取打榜任务:" + data.getReturnObject().toString());
                    noDataUtils.showContent(null);
                    bindTaskData((DokiTaskData)data.getReturnObject());

                    bindSignStatus(signStatus);

                    swipeRefresh.setEnabled(true);
                    loadingRoot.setVisibility(View.GONE);
                    stopRefresh();
                }
                break;
            case 24:
                //打榜任务
                KGLog.d(TAG, "获取打榜任务失败:" + data.getMessage());
                // arg1 of 1 shows the network-error view with retry; any other failure shows the
                // empty view with the server message. In both cases refresh is disabled again.
                if (data.getArg1() == 1) {
                    noDataUtils.showNetError(loadingRoot);
                } else {
                    noDataUtils.showNoData(loadingRoot, data.getMessage());
                }

                swipeRefresh.setEnabled(false);
                stopRefresh();
                break;
            case 37:
                //签到成功
                handleSignSuccess(data);
                break;
            case 40:
                punChingSuccess(data);
                break;
            case 46:
                handleShareResult(data);
                break;
            case 49:
                handleShareReward(data);
                break;
            case 50:
                handleShareError(data);
                break;
            // These three keys only surface the server message as a toast.
            case 38:
            case 41:
            case 44:
                showToast(data.getMessage());
                break;
            case 54:
                // A refresh updates existing rows in place. The spinner stops whether or not the
                // payload was usable.
                if (data.getReturnObject() != null && data.getReturnObject() instanceof DokiTaskData) {
                    //打榜任务
                    KGLog.d(TAG, "获取刷新打榜任务:" + data.getReturnObject().toString());
                    refreshTaskData((DokiTaskData)data.getReturnObject());
                }
                KGLog.d("setEnabled","true");
                stopRefresh();
                break;
            case 55:
                showToast(data.getMessage());
                KGLog.d("setEnabled","true");
                stopRefresh();
                break;
            case 35:
                if (data.getReturnObject() != null) {
                    ArrayList<DokiBoxInfoEntity> boxInfos = (ArrayList<DokiBoxInfoEntity>) data.getReturnObject();
                    if (boxInfos != null) {
                        KGLog.d(TAG, "宝箱信息获取成功:" + boxInfos.toString());
                        // arg1 carries the current support value, which becomes the progress bar's
                        // position and decides which boxes can be opened.
                        bindTreasureBoxes(boxInfos, data.getArg1());
                    }
                }
                break;
            case 32:
                if (data.getReturnObject() != null && data.getReturnObject() instanceof GiftWallFansParse) {
                    KGLog.d(TAG, "礼物排行榜获取成功:" + data.getReturnObject().toString());
                    GiftWallFansParse giftWallFansParse = (GiftWallFansParse)data.getReturnObject();
                    bindGiftWall(giftWallFansParse.sum, giftWallFansParse.giftWallFanses);
                }
                break;
            // The follow result is an int relation. 2 is folded into 1, so both count as following
            // for the toast and the stored state.
            case 43:

                    int relation = (int) data.getReturnObject();
                    if (relation == 2) {
                        relation = 1;
                    }
                    if (relation == 1) {
                        customShow("关注成功( ^ U ^ )ノ~Y O");
                    }

                    // The relation is posted so that any screen listening for IntStringHolder can
                    // update its follow state for this user.
                    EventBus.getDefault().post(new IntStringHolder(relation, String.valueOf(user.getId())));
                    user.setIsFollow(relation);

                // Redrawing moves the button out of the follow prompt once the relation is 1.
                if (signStatus != null) {
                    bindSignStatus(signStatus);//通知关注后更新UI
                }
                break;
            case 47:
                this.showToast(data.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * One marquee row is built per contributor: an avatar at 100×100, then "name 贡献了", then the
     * amount in the c8 color, then "应援值". A null list leaves the marquee unchanged. An empty list
     * resets it and starts it with no rows.
     */
    public void initDokiLog(ArrayList<DokiFansTopTenEntity> tops) {
        if (tops != null) {
            // The marquee is made transparent and reset so a repeated load replaces the old rows
            // instead of adding to them. The 200 ms delayed fade-in below hides the restart.
            marqueeView.setAlpha(0);
            marqueeView.reset();
            for (int i = 0; i < tops.size(); i++) {
                View view = inflater.inflate(R.layout.doki_item_top_ten_marquee_view, marqueeView, false);
                FrescoDraweeView headImg = (FrescoDraweeView) view.findViewById(R.id.head_img);
                TextView descTv = (TextView) view.findViewById(R.id.desc_tv);

                headImg.setImageURI(getImg(tops.get(i).getI()));

                SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("%s 贡献了", tops.get(i).getNN()));

                SpannableString intimacySpan = SpannableString.valueOf(String.format("%s", tops.get(i).getY_num()));
                intimacySpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                        0, intimacySpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(intimacySpan);

                ssb.append("应援值");

                descTv.setText(ssb);

                marqueeView.addItem(view);
            }

            marqueeView.setVisibility(View.VISIBLE);
            marqueeView.setScrollDirection(2);
            marqueeView.setViewMargin(15);
            marqueeView.start();

            MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marqueeView.setAlpha(1);
                }
            }, 200);

        }
    }

    /**
     * Stores the user that later handlers check for null. The avatar is requested at 200×200. When
     * getMC() is positive and musician style info exists, the background and title use that
     * style's avatar and name; otherwise they use the user's own photo and name.
     */
    private void bindUser(User user) {
        this.user = user;
        //头像
        userIcon.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));

        User.MusicianSttleInfo mc = user.getMusicianSttleInfo();

        if (user.getMC() > 0 && mc != null) {
            bgImage.setImageURI(mc.getAvatar());
            titleView.setText("为" + mc.getName() + "冲榜");
        } else {
            bgImage.setImageURI(user.getPhoto());
            titleView.setText("为" + user.getName() + "冲榜");
        }
        HonorPicLoader.loadHonorPic(user.getBigv(), bigVIcon);
    }

    /**
     * 绑定打榜信息
     */
    private void bindDokiInfo(DokiInfoEntity dokiInfo) {
        // A null result keeps whatever dokiInfo was bound before.
        if (dokiInfo == null) {
            return;
        }

        this.dokiInfo = dokiInfo;
        // Shown as plain digits. punChingSuccess later parses this text back as a long to start
        // its count-up, so any other formatting would make that parse fall back to zero.
        musicanValueText.setText(String.valueOf(dokiInfo.getMusican()));
    }

    /**
     * One-shot guard for the server toast and share dialog in bindSignStatus. Key 30 with arg1 of
     * 1 clears it; the first bind afterwards sets it again.
     */
    private boolean signToastShown = false;

    /**
     * Stores the status even when it returns early. taskData must be set because the task-count
     * mode reads it, and user and dokiInfo are dereferenced without checks. The follow mode is
     * shown only to logged-in viewers who do not follow and are not the owner. Everyone else gets
     * one of three modes: sign when getIsSign() ≤ 0, punch when dokiInfo.getUser() > 0, and
     * today's-task count otherwise.
     */
    private void bindSignStatus(DokiSignStatus signStatus) {
        this.signStatus = signStatus;
        if (taskData == null) {
            return;
        }
        // && binds tighter than ||. The condition is therefore (logged in and following) or logged
        // out or viewing oneself.
        if (MyApplication.getInstance().isLogin && user.getIsFollow() == 1 || !MyApplication.getInstance().isLogin || user.getId() == UserApi.getUserId()) {
            if (signStatus.getIsSign() <= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString iconSpan = new SpannableString(" ");
                Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.dacall_14x14);
                // The icon is bound to 13×14 dp and placed as an image span over a single space,
                // ahead of the label.
                drawable.setBounds(0,0,ToolUtils.dip2px(this, 13), ToolUtils.dip2px(this, 14));
                iconSpan.setSpan(new VerticalCenterImageSpan(drawable), 0, iconSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(iconSpan);
                builder.append(" 应援打call");
                musicDescText.setText(builder);

                // clearAnimation comes before hiding so that the endless shake started in punch
                // mode does not keep running on a hidden view.
                musicIcon.clearAnimation();
                musicIcon.setVisibility(View.GONE);
                musicXText.setVisibility(View.GONE);
                signLayout.setBackgroundResource(R.drawable.b_shape_task_layout_bg);
            } else {
                // punChingSuccess sets this count to zero once it has been used, so the rebind
                // after the animation falls through to the today's-task branch.
                if (dokiInfo.getUser() > 0) {//有想要应援的用户,则去 冲榜
                    musicDescText.setText("冲榜");

                    musicIcon.setVisibility(View.VISIBLE);
                    startShakeAnimation(musicIcon, false);

                    musicXText.setVisibility(View.VISIBLE);
                    signLayout.setBackgroundResource(R.drawable.b_shape_task_to_create_community);

                    musicXText.setText(String.format("x%s", dokiInfo.getUser()));
                } else {
                    signLayout.setBackgroundResource(R.drawable.b_shape_task_layout_bg);
                    musicDescText.setText("今日任务");
                    musicIcon.clearAnimation();
                    musicIcon.setVisibility(View.GONE);

                    // The badge shows the unfinished-task count from countIncompleteTasks. Circle
                    // tasks are left out while no circle is bound.
                    musicXText.setText(String.format("x%s", countIncompleteTasks(taskData.getList())));
                    musicXText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In this mode signClickListener sends followUser. Key 43 and the IntStringHolder
            // event then redraw the button.
            musicDescText.setText("关注TA，开启应援");
            musicIcon.clearAnimation();
            musicXText.setVisibility(View.GONE);
            musicIcon.setVisibility(View.GONE);
            signLayout.setBackgroundResource(R.drawable.b_shape_task_layout_bg);
        }

        // Runs once per reset. The many rebinds during and after the punch animation therefore
        // never repeat the toast or the dialog.
        if (!signToastShown) {
            signToastShown = true;

            if (!TextUtils.isEmpty(signStatus.getSend())) {
                showToast(signStatus.getSend());
            }
            // The upgrade dialog appears only when both upgrade objects exist, the upgrade ID is
            // not "0", and the level image and name are non-empty. The QR code is copied from
            // upgradeshare into the upgrade bean before binding.
            if (signStatus.getUpgrade() != null && signStatus.getUpgradeshare() != null
                    && !TextUtils.equals("0", String.valueOf(signStatus.getUpgrade().getID()))
                    && !TextUtils.isEmpty(signStatus.getUpgrade().getLevelImg())
                    && !TextUtils.isEmpty(signStatus.getUpgrade().getLevelName())) {
                //升级
                ShareDialog2 shareDialog = new ShareDialog2(this);
                shareDialog.setType(2);
                signStatus.getUpgrade().setQr_code(signStatus.getUpgradeshare().getQr_code());
                shareDialog.bindUpgrade(signStatus.getUpgrade());
                shareDialog.show();
            } else {//升级签到卡
                // Otherwise a type-1 card is built from taggetshare. The user's photo stands in as
                // the level image, the level is 0, and the rank number and time come from the
                // share. If user is null, the bean carries only the QR code.
                if (signStatus != null && signStatus.getTaggetshare() != null) {
                    ShareDialog2 shareDialog = new ShareDialog2(this);
                    shareDialog.setType(1);
                    UpgradeBean upgradeBean = new UpgradeBean();
                    upgradeBean.setQr_code(signStatus.getTaggetshare().getQr_code());
                    if (user != null) {
                        upgradeBean.setLevelImg(user.getPhoto());
                        upgradeBean.setLevelName("");
                        upgradeBean.setNN(user.getName());
                        upgradeBean.setLevelNumber(0);
                        upgradeBean.setRankNum(signStatus.getTaggetshare().getNum());
                        upgradeBean.setTime(signStatus.getTaggetshare().getTime());
                        upgradeBean.setID(user.getId());

                        shareDialog.setUser(user);
                    }
                    shareDialog.bindUpgrade(upgradeBean);
                    shareDialog.show();
                }
            }
        }
    }

    /**
     * Lays the box markers along the progress bar. The last entry's number becomes the bar
     * maximum. Each marker's right edge sits at number × (layout width ÷ max). Example: width 900
     * px, max 300 and a box at 100 with a 60 px marker gives part 3 and a left margin of 240, so
     * its right edge lands at 300 px. A null or empty list leaves the previous markers in place.
     */
    private void bindTreasureBoxes(ArrayList<DokiBoxInfoEntity> boxInfos, int musican) {
        if (boxInfos != null && !boxInfos.isEmpty()) {
            proLayout.removeViews(1, proLayout.getChildCount() - 1);
            int max = boxInfos.get(boxInfos.size() - 1).getNumber();

            boxProgress.setMax(max);//进度条最大值
            boxProgress.setProgress(musican);

            // getWidth() is 0 before the first layout pass. In that case part is 0 and every
            // marker's left margin equals minus its own width.
            float proWidth = proLayout.getWidth();
            View item0 = inflater.inflate(R.layout.item_doki_task_present, proLayout, false);
            // measure(0,0) passes UNSPECIFIED in both directions. The item therefore reports its
            // natural size, which the margin arithmetic below relies on.
            item0.measure(0,0);
            RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView0 = (TextView) item0.findViewById(R.id.doki_task_present_tv);
            ImageView imageView0 = (ImageView) item0.findViewById(R.id.doki_task_present_iv);
            // The "0" label is pulled left by a third of its width so that it roughly centres on
            // the bar's start. Its box image is only INVISIBLE, so it still takes up space.
            params0.leftMargin = - item0.getMeasuredWidth() / 3;

            RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 8));
            pParams.topMargin = DisplayUtil.dip2px(this, 12);
            // The bar stops three quarters of a marker width plus 2 px short of the right edge,
            // ending inside the last marker.
            pParams.rightMargin = (item0.getMeasuredWidth() / 4) *3 + 2;
            boxProgress.setLayoutParams(pParams);

            imageView0.setVisibility(View.INVISIBLE);
            textView0.setText(String.valueOf(0));
            proLayout.addView(item0, params0);

            float part = proWidth / max;
            KGLog.d(TAG, "分数：" + part);
            for (int i = 0; i < boxInfos.size(); i++) {
                DokiBoxInfoEntity info = boxInfos.get(i);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View itemView = inflater.inflate(R.layout.item_doki_task_present, proLayout, false);
                itemView.setOnClickListener(presentClickListener);
                itemView.measure(0,0);
                params.leftMargin = (int) (info.getNumber() * part - itemView.getMeasuredWidth());
                TextView textView = (TextView) itemView.findViewById(R.id.doki_task_present_tv);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.doki_task_present_iv);

                // The state is saved on the entity and tagged onto the view for
                // presentClickListener. 2 means reached but not opened (shake and enlarge), 1
                // means reached and opened, and 3 means not reached yet.
                if (musican >= boxInfos.get(i).getNumber()) {//宝箱可开启
                    // A missing open record, or one with an empty number, counts as not yet
                    // opened.
                    if (boxInfos.get(i).getOpen() == null || TextUtils.isEmpty(boxInfos.get(i).getOpen().getNumber())) {
                        info.setOpened(2);
                        imageView.setImageResource(R.drawable.doki_task_present);
                        startShakeAnimation(imageView, true);
                    } else {
                        info.setOpened(1);
                        imageView.setImageResource(R.drawable.doki_task_present_opened);
                    }
                } else {// 3
                    info.setOpened(3);
                    imageView.setImageResource(R.drawable.doki_task_present_default);
                }
                itemView.setTag(R.id.doki_task_present_iv, info);
                textView.setText(String.valueOf(boxInfos.get(i).getNumber()));

                proLayout.addView(itemView, params);
            }
        }
    }

    /**
     * Does nothing without both a sign entity and a user. It marks the cached status as signed so
     * the next bind leaves sign mode. It then reloads task info and, silently, visitor info, and
     * opens DokiSignActivity with tag 2, the entity and the user.
     */
    private void handleSignSuccess(LogicResult data) {
        DokiSignEntity signEntity = (DokiSignEntity) data.getReturnObject();
        if (signEntity != null && user != null) {
            if (signStatus != null) {
                signStatus.setIsSign(1);//签到成功
            }

            ((DokiTaskLogic) logic).loadDokiTaskInfo(user.getId(), false);

            ((DokiTaskLogic) logic).loadVisitorInfoSilently(user.getId());

            //签到成功
            Intent intent = new Intent(this, DokiSignActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 2);
            bundle.putSerializable("DOKI_SIGN_ENTITY", signEntity);
            bundle.putSerializable("DOKI_SIGN_USER", user);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Number of notes to fly. It is the punch gain capped at 200, so large gains still animate in
     * bounded time.
     */
    long animationTarget;

    /**
     * The punch count taken from dokiInfo before it is zeroed. The badge counts down from it as
     * each note lands.
     */
    long pendingUserCount;

    /**
     * Notes landed so far in this punch animation; it is subtracted from pendingUserCount for the
     * badge.
     */
    long animatedCount;

    /**
     * Runs the count-up after a punch: sets the counters, adds the full gain to dokiInfo, starts
     * tickRunnable, then shows the gain and the gap to the next rank.
     */
    public void punChingSuccess(LogicResult data) {
        DokiPunChedEntity punChedEntity = (DokiPunChedEntity) data.getReturnObject();

        try {
            // Resetting the counters lets each punch start fresh. Example: the text shows "1200"
            // and y_num is "350". The display starts at 1200, 200 notes fly, dokiInfo jumps to
            // 1550, the count-up reaches 1400, and the final pulse writes 1550.
            animationTicks = 0;
            animatedCount = 0;
            long musicanGain = 0;
            try {
                displayedMusican = Long.parseLong(musicanValueText.getText().toString());
                animationTarget = Long.parseLong(punChedEntity.getY_num());
                musicanGain = animationTarget;
                if (animationTarget > 200) {
                    animationTarget = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                displayedMusican = animationTarget = musicanGain = 0;
            }
            // The real total is updated up front. Setting the user count to 0 makes the rebind at
            // the end of the animation choose the today's-task mode.
            if (dokiInfo != null) {
                dokiInfo.setMusican(dokiInfo.getMusican() + musicanGain);
                pendingUserCount = dokiInfo.getUser();
                dokiInfo.setUser(0);
            }

            // Posted rather than run directly, so the first note launches on a later pass of the
            // main loop. Each later note follows 250 ms after the previous one.
            signLayout.post(tickRunnable);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast uses the raw y_num and need strings, even when the animation was capped or
        // skipped.
        showToast(String.format("你已为%s增加%s应援值，还差%s应援值超越上一名",user.getName(),punChedEntity.getY_num(), punChedEntity.getNeed()));
    }

    /**
     * Fills the dialog that task "14" opened with the returned share entity and the current rank.
     * A preference keyed by the viewer's own id decides the view: the first time it shows the
     * content view and clears the flag, and later it goes straight to the share view.
     */
    private void handleShareResult(LogicResult data) {
        DokiShareEntity dokiShareEntity = (DokiShareEntity) data.getReturnObject();
        shareDialog.hideLoading();
        dokiShareEntity.setDoki_rank(dokiInfo.getRank());
        shareDialog.setUser(user);
        shareDialog.setShareEntity(dokiShareEntity);
        boolean mFirstInDokiShare = PrefsHelper.getBoolean(this, "first_in_doki_share_carry_on" + UserApi.getUserId(), true);
        if (!mFirstInDokiShare) {
            shareDialog.showShareView();
        } else {
            shareDialog.showContent();
            PrefsHelper.putBoolean(this, "first_in_doki_share_carry_on" + UserApi.getUserId(), false);
        }
        // Choosing a reward keeps a reference to that dialog, sets its dismissal to re-pull the
        // tasks, and requests the reward. The result comes back as key 49 or key 50.
        shareDialog.setCallback(new ShareRewardDialog.ShareRewardListener() {

            @Override
            public void onRewardSelected(ShareRewardDialog dialog) {
                rewardDialog = dialog;

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadDokiTasks(false);
                    }
                });

                ((DokiTaskLogic) logic).requestShareReward(user.getId());
            }
        });
    }

    private void handleShareError(LogicResult data) {
        showToast(data.getMessage());
        // Skipped while the activity is finishing or when no reward dialog was ever handed over.
        if (rewardDialog != null && !isFinishing()) {
            rewardDialog.onRewardDismissed();
        }
    }

    private void handleShareReward(LogicResult data) {
        if (!isFinishing()) {
            if (shareDialog != null) {
                // Clears the share entity's first flag before the reward is shown; nothing happens
                // while the activity is finishing.
                shareDialog.getShareEntity().setIf_first(false);
            }
            if (rewardDialog != null) {
                DokiShareRewardEntity shareRewardEntity = (DokiShareRewardEntity) data.getReturnObject();
                rewardDialog.showReward(shareRewardEntity);
            }
        }
    }

    private DebouncedClickListener giftWallClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The click is reported before the null check, so it is counted even when the page
            // cannot open yet.
            DokiStatLogger.reportClick7512();

            if(user == null){
                return;
            }
            Intent intent = new Intent(DokiTaskActivity.this,VisitorGiftWallActivity.class);
            intent.putExtra("ID",user.getId());
            Bundle b2= new Bundle();
            b2.putSerializable("com.dalvotix.client.userInfo",user);
            intent.putExtras(b2);
            startActivity(intent);
        }
    };

    /**
     * Does nothing unless the gift row exists, the sum is positive and there is at least one fan.
     * It shows up to three fan avatars at 100×100 and the formatted gift count. The row stays
     * hidden, as it was created, whenever these conditions fail.
     */
    private void bindGiftWall(long sum, ArrayList<GiftWallFans> gifts) {
        if (giftWallLayout != null && sum > 0 && gifts != null && !gifts.isEmpty()) {
            TextView giftNumTv = (TextView) giftWallLayout.findViewById(R.id.giftNum);
            FrescoDraweeView iv1 = (FrescoDraweeView) giftWallLayout.findViewById(R.id.img1);
            FrescoDraweeView iv2 = (FrescoDraweeView) giftWallLayout.findViewById(R.id.img2);
            FrescoDraweeView iv3 = (FrescoDraweeView) giftWallLayout.findViewById(R.id.img3);

            if (gifts.size() == 1) {
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageURI(getImg(gifts.get(0).getImg()));
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
            } else if(gifts.size() == 2) {
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageURI(getImg(gifts.get(0).getImg()));
                iv2.setVisibility(View.VISIBLE);
                iv2.setImageURI(getImg(gifts.get(1).getImg()));
                iv3.setVisibility(View.GONE);
            } else if(gifts.size() >= 3){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv1.setImageURI(getImg(gifts.get(0).getImg()));
                iv2.setImageURI(getImg(gifts.get(1).getImg()));
                iv3.setImageURI(getImg(gifts.get(2).getImg()));
            } else {
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
            }

            giftNumTv.setText(String.format("TA收到%s个礼物", ToolUtils.getFormatNumber(sum)));

            giftWallLayout.setVisibility(View.VISIBLE);
            giftWallLayout.setOnClickListener(giftWallClickListener);
        }
    }

    /**
     * Rebuilds every task group. Each group inflates a block, sets its rule text, builds its
     * pages, attaches the page indicator and loads a tinted icon. The first group gets a 24 dp top
     * margin and later groups 32 dp, and the list then fades in over 300 ms.
     */
    private void bindTaskData(DokiTaskData taskData) {
        this.taskData = taskData;
        //绑定顶部
        bindTopStats(taskData);

        taskListLayout.removeAllViews();
        int maringtop = DisplayUtil.dip2px(this, 24);
        int marginTopSmall = DisplayUtil.dip2px(this, 32);

        for (int i = 0; i < taskData.getList().size(); i++) {
            View viewPage = inflater.inflate(R.layout.item_doki_task_public, taskListLayout, false);
            ImageView iconImg = (ImageView) viewPage.findViewById(R.id.go_doki_fans_tv);
            TextView ruleTv = (TextView) viewPage.findViewById(R.id.dokiRule);
            ViewPager viewPager = (ViewPager) viewPage.findViewById(R.id.vp);
            LinearLayout indicatorLayout = (LinearLayout) viewPage.findViewById(R.id.indicatorLayout);
            ruleTv.setText(taskData.getList().get(i).getRule());

            // The pages must be built before the listener on the next line, because the listener's
            // constructor reads the adapter's page count.
            bindTaskPage(i, viewPager, taskData.getList().get(i), ruleTv);

            viewPager.addOnPageChangeListener(new IndicatorPageListener(indicatorLayout, viewPager, 2, taskData.getList().get(i).getText()));

            // The icon is loaded with Glide and tinted with the skin's t1 color.
            Glide.with(this).load(taskData.getList().get(i).getIcon()).into(iconImg);
            iconImg.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (i == 0 ? maringtop : marginTopSmall);
            taskListLayout.addView(viewPage, lp);
        }

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(taskListLayout,"alpha",0,1);
        alphaAnim.setDuration(300);
        alphaAnim.start();
    }

    /**
     * Returns early if the user has not arrived yet, leaving the medal, rank name and today's
     * contribution unchanged. The contribution is drawn as "今日贡献了", then the amount in c8, then
     * "应援值".
     */
    private void bindTopStats(DokiTaskData taskData) {
            if (taskData == null || user == null) {
                return;
            }
            gradeMedalView.setMedal(taskData.getUser().getLevel(), user.getPhoto(), user.getId());//等级
            rankNameText.setText(taskData.getUser().getLevelName());

            SpannableStringBuilder ssb = new SpannableStringBuilder("今日贡献了");
            SpannableString intimacySpan = SpannableString.valueOf(String.format("%s", taskData.getUser().getY_num_send()));
            intimacySpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                    0, intimacySpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(intimacySpan);
            ssb.append("应援值");

            dayNumText.setText(ssb);
    }

    /**
     * The group's index decides how its rows are paged. Group 0 splits after 4 rows: 6 tasks give
     * pages of 4 and 2. Group 2 splits after 2: 5 tasks give pages of 2 and 3. Group 1 gets a
     * single create-circle page unless its circle is bound; otherwise it pages like group 2. Any
     * group past index 2 keeps one unbound page. No group ever gets more than two pages.
     */
    private void bindTaskPage(int fatherPosition, ViewPager vp, DokiTaskList data, TextView ruleTv) {
        ArrayList<View> pageViews = new ArrayList<>();
        View view1 = inflater.inflate(R.layout.item_doki_task_public2, null);
        pageViews.add(view1);

        switch (fatherPosition) {
            case 0:
                if (data.getData().size() > 4) {
                    View view2 = inflater.inflate(R.layout.item_doki_task_public2, null);
                    pageViews.add(view2);

                    bindTaskRows(pageViews.get(0), data.getData().subList(0, 4), 0, vp);
                    bindTaskRows(pageViews.get(1), data.getData().subList(4, data.getData().size()), 1, vp);
                } else {
                    bindTaskRows(pageViews.get(0), data.getData(), 0, vp);
                }
                break;
            case 1:
                // Not bound: the rule text becomes the first bind rule, or dokiInfo's own rule
                // when the bind-rule list is empty. When the status is 1, or dokiInfo is null,
                // control falls through into case 2.
                if (dokiInfo != null && dokiInfo.getBlockBindStatus() != 1) {//尚未绑定圈子
                    ruleTv.setText((dokiInfo.getBindRule() == null || dokiInfo.getBindRule().isEmpty()) ? dokiInfo.getRule() : dokiInfo.getBindRule().get(0));
                    pageViews.clear();
                    View view = inflater.inflate(R.layout.item_doki_task_public3, null);
                    //去创圈
                    View taskToCreateTv = view.findViewById(R.id.task_to_create);
                    taskToCreateTv.setOnClickListener(taskClickListener);
                    pageViews.add(view);
                    break;
                }
            case 2:
                if (data.getData().size() > 2) {
                    View view2 = inflater.inflate(R.layout.item_doki_task_public2, null);
                    pageViews.add(view2);

                    bindTaskRows(pageViews.get(0), data.getData().subList(0, 2), 0, vp);
                    bindTaskRows(pageViews.get(1), data.getData().subList(2, data.getData().size()), 1, vp);
                } else {
                    bindTaskRows(pageViews.get(0), data.getData(), 0, vp);
                }
                break;
        }

        vp.setAdapter(new ViewListPagerAdapter<>(pageViews));
    }

    /**
     * Sizes one task group's pager by its page count and title, draws dots for multi-page groups,
     * and shifts the pager's side margins as the user swipes.
     */
    private class IndicatorPageListener implements ViewPager.OnPageChangeListener{
        private LinearLayout indicatorLayout;
        private int dotMargin;
        private int dotSize;
        private int indicatorHeight;
        private ViewPager viewPager;
        private LinearLayout.LayoutParams pageParams;

        int pageCount;//page数量

        public IndicatorPageListener(LinearLayout indicatorLayout, ViewPager vp, int count, String tabTitle) {
            this.indicatorLayout = indicatorLayout;
            this.viewPager = vp;
            // Read here, so the adapter has to be set before this listener is built.
            this.pageCount = vp.getAdapter().getCount();

            // Pager heights in dp: 68 for a single page, 418 for the group titled "日常任务", and 228
            // otherwise.
            if (this.pageCount == 1) {
                this.indicatorHeight = DisplayUtil.dip2px(DokiTaskActivity.this, 68);
            } else if ("日常任务".equals(tabTitle)){
                this.indicatorHeight = DisplayUtil.dip2px(DokiTaskActivity.this, 418);
            } else {
                this.indicatorHeight = DisplayUtil.dip2px(DokiTaskActivity.this, 228);
            }

            pageParams = (LinearLayout.LayoutParams) vp.getLayoutParams();

            if (pageCount > 1) {
                dotMargin = ToolUtils.dip2px(DokiTaskActivity.this, 4);
                dotSize = ToolUtils.dip2px(DokiTaskActivity.this, 6);
                // Adds count dots; the caller always passes 2, matching the two pages bindTaskPage
                // makes at most.
                for (int i = 0; i < count; i++) {
                    ImageView indicatorIv = new ImageView(DokiTaskActivity.this);
                    indicatorIv.setImageResource(R.drawable.b_shape_indicator);
                    LinearLayout.LayoutParams indicatorlps = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, dotSize);
                    indicatorlps.leftMargin = dotMargin;
                    indicatorlps.rightMargin = dotMargin;
                    // Each dot's view id is its index, so clicking a dot jumps the pager to that
                    // page.
                    indicatorIv.setId(i);
                    indicatorIv.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            viewPager.setCurrentItem(v.getId());
                        }
                    });
                    indicatorLayout.addView(indicatorIv, indicatorlps);
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A single page gets equal 16 dp side margins and no dots.
                pageParams.rightMargin = DisplayUtil.dip2px(DokiTaskActivity.this, 16);
                pageParams.leftMargin = pageParams.rightMargin;
                indicatorLayout.setVisibility(View.GONE);
            }

            pageParams.height = indicatorHeight;
            pageParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

            // Highlights dot 0 at start. The height and width set above change the pager's own
            // layout params object, so they apply at its next layout.
            onPageSelected(0);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Margins follow swipe progress p: left is 2 dp + 12 dp × p, and right is 24 dp − 12
            // dp × p. Page 0 gives 2 and 24 dp, page 1 gives 14 and 12 dp, so the pager slides 12
            // dp across a swipe.
            if (pageCount > 1) {
                pageParams.leftMargin = (int) (DisplayUtil.dip2px(DokiTaskActivity.this, 2) + DisplayUtil.dip2px(DokiTaskActivity.this, 12) * (position + positionOffset));
                pageParams.rightMargin = (int) (DisplayUtil.dip2px(DokiTaskActivity.this, 24) - DisplayUtil.dip2px(DokiTaskActivity.this, 12) * (position + positionOffset));
                pageParams.height = indicatorHeight;
                pageParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                viewPager.setLayoutParams(pageParams);
            }
        }

        @Override
        public void onPageSelected(int i) {
            // The selected dot is drawn twice as wide as the others; every dot keeps the same side
            // margins.
            for (int a = 0; a < indicatorLayout.getChildCount(); a++) {
                LinearLayout.LayoutParams lps;
                if (a == i) {
                    indicatorLayout.getChildAt(a).setSelected(true);
                    lps = new LinearLayout.LayoutParams(dotSize * 2, dotSize);
                } else {
                    lps = new LinearLayout.LayoutParams(dotSize, dotSize);
                    indicatorLayout.getChildAt(a).setSelected(false);
                }
                lps.leftMargin = dotMargin;
                lps.rightMargin = dotMargin;
                indicatorLayout.getChildAt(a).setLayoutParams(lps);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Each task is stamped with its pager and page index, which goPhoneLogin uses to flip to it.
     * Each row is tagged with its task so refreshTaskData can match it later. Every row is also
     * added to taskLayouts.
     */
    private void bindTaskRows(View view, final List<DokiTaskInfo> models, final int position, final ViewPager vp) {
        LinearLayout subLayout = (LinearLayout) view.findViewById(R.id.taskListLayout);
        subLayout.removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            LinearLayout llLayout = (LinearLayout) inflater
                    .inflate(R.layout.new_visitor_aid_task_layout, subLayout, false);
            final DokiTaskInfo dto = models.get(i);
            dto.setViewPager(vp);
            dto.setPosition(position);//所在ViewPager的页码
            llLayout.setTag(R.id.taskListLayout, models.get(i));
            bindTaskItem(llLayout, models.get(i));

            subLayout.addView(llLayout);
            taskLayouts.add(llLayout);
        }
    }

    /**
     * Draws one row and is used both on the first build and on in-place refresh. On refresh the
     * gift row is not created again, because giftWallLayout is already set.
     */
    private void bindTaskItem(final LinearLayout subLayout, final DokiTaskInfo task) {
        RelativeLayout taskFireGiftLayout;

        // Inserted at child index 1 of the first row with id "5", hidden until bindGiftWall has
        // data for it.
        if(giftWallLayout == null && "5".equals(task.getId())){
            taskFireGiftLayout = (RelativeLayout)inflater.inflate(R.layout.visitor_aid_task_gift_layout, subLayout, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 40));
            lp.leftMargin = DisplayUtil.dip2px(this, 56);
            lp.rightMargin = DisplayUtil.dip2px(this, 16);
            lp.topMargin = lp.rightMargin;
            taskFireGiftLayout.setVisibility(View.GONE);
            giftWallLayout = taskFireGiftLayout;
            subLayout.addView(taskFireGiftLayout, 1, lp);
        }

        ImageView icon = (ImageView) subLayout.findViewById(R.id.task_img);
        TextView name = (TextView) subLayout.findViewById(R.id.task_name_tv);
        TextView changer = (TextView) subLayout.findViewById(R.id.task_desc_tv);

        TextView tipDesc = (TextView) subLayout.findViewById(R.id.task_complete_tv);
        TextView toTaskTv = (TextView) subLayout.findViewById(R.id.task_jump_tv);
        TextView complate = (TextView) subLayout.findViewById(R.id.task_num_tv);

        ImageView completeIv = (ImageView)subLayout.findViewById(R.id.task_finished_iv);
        TextView tipsTv = (TextView)subLayout.findViewById(R.id.task_tips_tv);
        toTaskTv.setTag(R.id.task_jump_tv, task);

        // title1 is appended after the title and drawn in t3 color at 93% size. The span starts at
        // the title's length so that only the suffix is styled.
        if (!TextUtils.isEmpty(task.getTitle1())) {
            Spannable weekAnimSpannable = new SpannableString(String.format("%s%s", task.getTitle(), task.getTitle1()));
            weekAnimSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.b_color_t3)),
                    task.getTitle().length(), weekAnimSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            weekAnimSpannable.setSpan(new RelativeSizeSpan((float) 0.93), task.getTitle().length(), weekAnimSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(weekAnimSpannable);
        } else {
            name.setText(task.getTitle());
        }

        changer.setText(task.getText());

        //左下文字设置
        if (TextUtils.equals(task.getId(), "6") || TextUtils.equals(task.getId(), "7") || TextUtils.equals(task.getId(), "10") || TextUtils.equals(task.getId(), "11")) {
            tipDesc.setVisibility(View.GONE);
            complate.setText(task.getRule());
            complate.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), RegRuleActivity.class);
                    String url = "https://www.music.example/topic/badge/task.html";
                    if (TextUtils.equals(task.getId(), "10") || TextUtils.equals(task.getId(), "11")) {
                        url = "https://www.music.example/topic/circle/task.html";
                    }
                    intent.putExtra("DES_URL", url);
                    intent.putExtra("DES_TITLE", "任务秘籍");
                    intent.putExtra("TASK",true);
                    v.getContext().startActivity(intent);

                    DokiStatLogger.reportClick7516();
                }
            });
        } else {
            // Other tasks show their intimacy value and support value through buildIntimacyText.
            complate.setText(buildIntimacyText(task.getQ_num(), task.getY_num()));
        }

        // The icon load is skipped once the activity is destroyed.
        if(!ToolUtils.isDestroy(this)) {
            Glide.with(this).load(task.getIcon()).into(icon);
        }

        // If either count fails to parse, both stay 0. The task then takes the zero-total branch
        // and shows its action button without progress.
        int finishNumber = 0;
        int totalNumber = 0;
        try {
            finishNumber = Integer.parseInt(task.getDone());
            totalNumber = Integer.parseInt(task.getNumber());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A zero total shows only the button. done ≥ total shows the check mark. Otherwise the
        // button shows, and the progress text depends on the numbers: none when the total is 1,
        // "完成(2/5)" with 2 highlighted for done 2 of total 5, and plain gray "完成(0/5)" when
        // nothing is done yet.
        if (totalNumber <= 0) {//任务数为0
            toTaskTv.setVisibility(View.VISIBLE);
            tipDesc.setVisibility(View.INVISIBLE);
            completeIv.setVisibility(View.GONE);
            toTaskTv.setText(getTaskActionText(task.getId()));
        } else {
            if (finishNumber >= totalNumber) {
                toTaskTv.setVisibility(View.INVISIBLE);
                tipDesc.setVisibility(View.GONE);
                completeIv.setVisibility(View.VISIBLE);
            } else {
                toTaskTv.setVisibility(View.VISIBLE);
                completeIv.setVisibility(View.GONE);

                toTaskTv.setText(getTaskActionText(task.getId()));
                toTaskTv.setTag(task.getId());
                if (totalNumber == 1) {
                    tipDesc.setVisibility(View.INVISIBLE);
                } else {
                    if (finishNumber > 0) {
                        tipDesc.setVisibility(View.VISIBLE);
                        SpannableStringBuilder ssb = new SpannableStringBuilder("完成(");
                        SpannableString intimacySpan = SpannableString.valueOf(String.format("%s", finishNumber));
                        intimacySpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c38)),
                                0, intimacySpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ssb.append(intimacySpan);
                        ssb.append(String.format("/%s)", task.getNumber()));
                        tipDesc.setText(ssb);
                        tipDesc.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    } else {
                        tipDesc.setVisibility(View.VISIBLE);
                        tipDesc.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                        tipDesc.setText(String.format("完成(%s/%s)", task.getDone(), task.getNumber()));
                    }
                }
            }
        }
        // Applied to every row, hidden or not, so each jump button always has the shared listener.
        styleJumpButton(toTaskTv);

        //部分特殊task处理
        if (!TextUtils.isEmpty(task.getTip())) {
            tipsTv.setText(task.getTip());
            tipsTv.setVisibility(View.VISIBLE);

            toTaskTv.setVisibility(View.INVISIBLE);
            tipDesc.setVisibility(View.GONE);
            completeIv.setVisibility(View.GONE);
        } else {
            tipsTv.setVisibility(View.GONE);
        }
    }

    /**
     * Every jump button gets the same background, text color and taskClickListener.
     */
    private void styleJumpButton(TextView taskJumpTv) {
        taskJumpTv.setBackground(getResources().getDrawable(R.drawable.b_shape_task_layout_bg));
        taskJumpTv.setTextColor(getResources().getColor(R.color.b_color_t4));
        taskJumpTv.setOnClickListener(taskClickListener);
    }

    /**
     * Redraws rows in place without rebuilding the pages. Each existing row's tagged task is
     * looked up in the new lists with indexOf, so matching depends on DokiTaskInfo.equals. A match
     * copies the old pager and page index onto the new object, rebinds the row and retags it. New
     * tasks with no row are not shown, and rows with no match keep their old state.
     */
    private void refreshTaskData(DokiTaskData taskData) {
        this.taskData = taskData;
        bindTopStats(taskData);
        //绑定任务
        if (taskData != null && taskData.getList() != null && !taskData.getList().isEmpty()) {
            for (DokiTaskList taskList : taskData.getList()) {
                if(taskList.getData() != null && !taskList.getData().isEmpty()){
                    for (LinearLayout layout : taskLayouts) {
                        DokiTaskInfo value = (DokiTaskInfo) layout.getTag(R.id.taskListLayout);
                        if (value != null) {
                            int index = taskList.getData().indexOf(value);
                            if (index >= 0 ) {
                                taskList.getData().get(index).setPosition(value.getPosition());
                                taskList.getData().get(index).setViewPager(value.getViewPager());
                                bindTaskItem(layout, taskList.getData().get(index));
                                layout.setTag(R.id.taskListLayout, taskList.getData().get(index));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据任务Id 获取按钮文字
     */
    private String getTaskActionText(String id) {
        String taskActionText = "";
        // Ids not listed fall to "做任务".
        switch (id) {
            case "5":
                taskActionText = "去送礼";
                break;
            case "1":
            case "2":
                taskActionText = "去播放";
                break;
            case "3":
            case "14":
                taskActionText = "去分享";
                break;
            case "4":
                taskActionText = "去评论";
                break;
            case "15":
                taskActionText = "去点赞";
                break;
            case "12":
                taskActionText = "去发贴";
                break;
            case "16":
                taskActionText = "去回贴";
                break;
            case "9":
                taskActionText = "去签到";
                break;
            case "8":
                taskActionText = "去打call";
                break;
            case "6":
            case "7":
                taskActionText = "去发布";
                break;
            case "10":
            case "11":
                // Shows the create-circle label under the same condition countIncompleteTasks uses
                // to skip circle tasks: not bound and no block id.
                if (dokiInfo != null && dokiInfo.getBlockBindStatus() != 1 && dokiInfo.getBlockId() <= 0) {
                    //创圈
                    taskActionText = "去创圈";
                } else {
                    taskActionText = "去发布";
                }
                break;
            default:
                taskActionText = "做任务";
                break;
        }
        return taskActionText;
    }

    /**
     * Shared by the jump buttons and the create-circle view, told apart by view id. A jump needs
     * the user, the sign status and dokiInfo to be loaded, and the viewer must follow or be the
     * owner. Unlike the sign button, this check does not let logged-out viewers through.
     */
    private DebouncedClickListener taskClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.task_jump_tv://去完成
                    if (user == null) {
                        return;
                    }
                    if (signStatus == null) {
                        return;
                    }
                    if (dokiInfo == null) {
                        return;
                    }
                    if (user.getIsFollow() == 1 || user.getId() == UserApi.getUserId()) {
                        // The task was tagged onto this button in bindTaskItem.
                        DokiTaskInfo task = (DokiTaskInfo) v.getTag(R.id.task_jump_tv);
                        if (task != null) {
                            onTaskClicked(task, v);
                        }
                    } else {
                        showToast("关注TA后才能做任务打榜哦");
                    }
                    break;
                case R.id.task_to_create://去创圈
                    openCircle();
                    break;
            }
        }
    };

    /**
     * 签到/冲榜/今日任务/关注 按钮的点击Listener
     */
    private DebouncedClickListener signClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Ignored while notes are flying, so a second punch cannot start over a running one.
            if (musicAnimLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (user == null) {
                return;
            }
            if (signStatus == null) {
                return;
            }
            if (dokiInfo == null) {
                return;
            }
            // Same condition as bindSignStatus, so the action always matches the mode on screen.
            // Sign sends loadDokiSignInfo, punch sends loadPunchedInfo, the task mode runs
            // goPhoneLogin, and the follow prompt sends followUser. Results come back through
            // onLogicCallback.
            if (MyApplication.getInstance().isLogin && user.getIsFollow() == 1 || !MyApplication.getInstance().isLogin || user.getId() == UserApi.getUserId()) {
                if (signStatus.getIsSign() <= 0) {
                    ((DokiTaskLogic) logic).loadDokiSignInfo(user.getId());
                    DokiStatLogger.reportSignClick(2);
                } else if (dokiInfo.getUser() > 0) {
                    ((DokiTaskLogic) logic).loadPunchedInfo(user.getId());
                    DokiStatLogger.reportSignClick(1);
                } else {
                    goPhoneLogin();
                    DokiStatLogger.reportSignClick(3);
                }
            } else {
                ((DokiTaskLogic) logic).followUser(user.getId());
                DokiStatLogger.reportSignClick(4);
            }
        }
    };

    /**
     * 大礼包图标的点击Listener，打开礼包
     */
    private DebouncedClickListener presentClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(final View presentView) {
            // The box entity was tagged onto the marker in bindTreasureBoxes.
            if (presentView.getTag(R.id.doki_task_present_iv) != null) {
                final DokiBoxInfoEntity boxInfo = (DokiBoxInfoEntity) presentView.getTag(R.id.doki_task_present_iv);

                //宝箱点击上报
                DokiStatLogger.reportClick7510(boxInfo.getNumber());

                // States 1 and 3 only show a toast. Every other value, including 2, opens the
                // reward dialog.
                switch (boxInfo.getOpened()) {// 0-初始状态；1-已经打开;2-闪动状态；3-非闪动状态
                    case 1://大礼包已打开
                        showToast("宝箱已打开，不要贪心哦！");
                        break;
                    case 3://大礼包未亮
                        showToast("完成更多任务赢宝箱！");
                        break;
                    default:
                        final RewardDialog openBoxDialog = new RewardDialog(DokiTaskActivity.this);
                        openBoxDialog.setRewardListener(new RewardDialog.RewardListener() {
                            @Override
                            public void onRewardRequested(RewardDialog dialog) {
                                ((DokiTaskLogic) logic).loadDokiOpenBox(user.getId(), boxInfo.getNumber(), new BaseLogic.LogicCallback() {
                                    @Override
                                    public void onLogicCallback(LogicResult data, int key) {
                                        switch (key) {
                                            case 53: //打开宝箱失败.
                                                showToast(data.getMessage());
                                                // Resetting the dialog lets the user try opening the
                                                // box again.
                                                openBoxDialog.reset();
                                                break;

                                            case 52://打开宝箱成功
                                                DokiOpenBox openBox = (DokiOpenBox) data.getReturnObject();

                                                // Two random values between the box's min and max
                                                // are passed to the dialog with the result.
                                                ArrayList<Integer> numbers = new ArrayList<>();
                                                numbers.add(ToolUtils.getRandom(boxInfo.getMin(), boxInfo.getMax()));
                                                numbers.add(ToolUtils.getRandom(boxInfo.getMin(), boxInfo.getMax()));
                                                openBoxDialog.showResult(openBox, numbers);

                                                // The marker stops shaking and switches to the
                                                // opened image at once, and the tasks are re-pulled
                                                // afterwards.
                                                ImageView imgView = (ImageView) presentView.findViewById(R.id.doki_task_present_iv);
                                                imgView.clearAnimation();
                                                imgView.setImageResource(R.drawable.doki_task_present_opened);

                                                loadDokiTasks(false);
                                                break;
                                        }
                                    }
                                });
                            }
                        });
                        openBoxDialog.show();
                        break;
                }
            }
        }
    };

    /**
     * 点击圈子活动
     */
    private void openCircle() {
        // The click is reported before any check. Status 2 shows a review toast, 0 and 3 open the
        // circle page in a web view, and any other status does nothing.
        DokiStatLogger.reportClick7514();
        if (dokiInfo == null) {
            return;
        }

        switch (dokiInfo.getBlockBindStatus()) {
            case 2:
                showToast("应援圈子已经在审核中了~");
                return;
            case 0:
            case 3:
                if (user == null) {
                    return;
                }

                ActivityUtils.toCircleActiveH5(this, user.getId());

                break;
        }
    }

    /**
     * Finds the first row, in creation order, whose done count is below its total and whose stored
     * page index is valid for its pager. Rows with empty or non-numeric counts are skipped. The
     * row's screen position is captured now, and the pager flip, scroll and pulse are posted to
     * the next loop.
     */
    private void goPhoneLogin() {
        for (LinearLayout ll : taskLayouts) {
            DokiTaskInfo value = (DokiTaskInfo) ll.getTag(R.id.taskListLayout);
            if (value != null && !TextUtils.isEmpty(value.getDone()) && !TextUtils.isEmpty(value.getNumber())) {
                try {
                    if (Integer.parseInt(value.getDone()) < Integer.parseInt(value.getNumber())) {
                        final int position = value.getPosition();
                        final ViewPager pager = value.getViewPager();
                        if (position >= 0 && pager != null &&
                                pager.getAdapter() != null && position < pager.getAdapter().getCount()) {//保证viewPager不为null.
                            final LinearLayout target = ll;
                            final int[] location = new int[2];
                            target.getLocationOnScreen(location);

                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    pager.setCurrentItem(position, false);
                                    // The target is scrolled to a third of the screen height above
                                    // the row. Example: a row at 1500 px on a 1920 px screen gives
                                    // 1500 − 640 = 860.
                                    scrollView.smoothScrollTo(0, location[1] - ScreenMetrics.screenHeight / 3);

                                    // The button pulses from 85% to full size. Two reverse repeats
                                    // give three 500 ms runs, and the scale is not held
                                    // afterwards.
                                    ScaleAnimation scaleAnim = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    scaleAnim.setDuration(500);
                                    scaleAnim.setInterpolator(new LinearInterpolator());
                                    scaleAnim.setRepeatCount(2);
                                    scaleAnim.setRepeatMode(Animation.REVERSE);
                                    scaleAnim.setFillAfter(false);

                                    TextView taskBtn = (TextView) target.findViewById(R.id.task_jump_tv);
                                    taskBtn.startAnimation(scaleAnim);
                                }
                            });
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The click is reported first. The top-ten list then opens with the user, from set to 1 and
     * the rank as a string, but only once dokiInfo has loaded.
     */
    private void goPasswordLogin() {
        DokiStatLogger.reportClick7506();

        if (dokiInfo == null) {
            return;
        }

        Intent intent = new Intent(DokiTaskActivity.this, DikiFansTopTenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putInt("from", 1);
        bundle.putString("dokiRank", String.valueOf(dokiInfo.getRank()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 点击任务按钮: 上报后跳转到对应的任务
     */
    private void onTaskClicked(DokiTaskInfo task, View view) {
        // Taps are reported in three groups by task id: daily, circle and medal. Ids outside these
        // groups are not reported.
        if (view != null && view instanceof TextView) {
            String id = task.getId();
            if ("8".equals(id) || "14".equals(id) || "1".equals(id) || "2".equals(id)
                    || "3".equals(id) || "4".equals(id) || "5".equals(id)) {
                DokiStatLogger.reportDailyTaskClick(id, ((TextView) view).getText());
            } else if ("9".equals(id) || "12".equals(id) || "15".equals(id) || "16".equals(id)) {
                DokiStatLogger.reportCircleTaskClick(id, ((TextView) view).getText());
            } else if ("6".equals(id) || "7".equals(id) || "10".equals(id) || "11".equals(id)) {
                DokiStatLogger.reportMedalTaskClick(id, ((TextView) view).getText());
            }
        }

        // Routes by task id. "1" and "2" open the work list with types 6 and 7. "3" and "4" open
        // the visitor page, "4" on tab 2. "5" reuses the gift-wall click. "8" signs. The circle
        // ids go to toCircleAcitity. "14" shows the share dialog's loading view until key 46
        // arrives.
        switch (task.getId()) {
            case "2": {
                Intent intent = new Intent(this, OtherWorksActivity.class);
                intent.putExtra("WORK_TYPE", 7);
                intent.putExtra("USER_ID", user.getId());
                intent.putExtra("USER_NAME", user.getName());
                startActivity(intent);
                break;
            }
            case "1": {
                Intent intent = new Intent(this, OtherWorksActivity.class);
                intent.putExtra("WORK_TYPE", 6);
                intent.putExtra("USER_ID", user.getId());
                intent.putExtra("USER_NAME", user.getName());
                startActivity(intent);
                break;
            }
            case "3": {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, VisitorActivity.class);
                intent.putExtra("key_type", 1);
                intent.putExtra("com.dalvotix.client.userId", user.getId());
                bundle.putSerializable("com.dalvotix.client.userInfo", user);
                intent.putExtras(bundle);
                SourcePathHelper.startActivityWithPath(intent, this, this);
                break;
            }
            case "4": {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, VisitorActivity.class);
                intent.putExtra("key_type", 1);
                intent.putExtra("com.dalvotix.client.userId", user.getId());
                bundle.putSerializable("com.dalvotix.client.userInfo", user);
                bundle.putInt("currentTab", 2);
                intent.putExtras(bundle);
                SourcePathHelper.startActivityWithPath(intent, this, this);
                break;
            }
            case "5":
                giftWallClickListener.onClick(giftWallLayout);
                break;
            case "6":
            case "7":
                showToast("发布动态，用你的才华为TA打call");
                openDynamicForward();
                break;
            case "8":
                ((DokiTaskLogic) logic).loadDokiSignInfo(user.getId());
                break;
            case "9":
            case "10":
            case "11":
            case "12":
            case "15":
            case "16":
                toCircleAcitity();
                break;
            case "14":
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this);
                }
                shareDialog.showLoading();
                ((DokiTaskLogic) logic).loadDokiShare(user.getId());
                break;
            default:
                break;
        }
    }

    private void openDynamicForward() {
        ActivityUtils.toDynamicForward(this, null, null, null, 11, user, false);
    }

    /**
     * Unlike openCircle, this also handles a bound circle (status 1), opening its list when the
     * block id is positive. Status 2 shows a review toast, and 0 or 3 open the circle page in a
     * web view.
     */
    public void toCircleAcitity() {
        if (dokiInfo == null) {
            return;
        }
        switch (dokiInfo.getBlockBindStatus()) {
            case 1:
                if (dokiInfo.getBlockId() > 0) {
                    ActivityUtils.toCmyInfoListActivity(this, "", dokiInfo.getBlockId(), "", 0, this);
                }
                return;
            case 2:
                showToast("应援圈子已经在审核中了~");
                return;
            case 0:
            case 3:
                if (user == null) {
                    return;
                }
                ActivityUtils.toCircleActiveH5(this, user.getId());
                break;
        }
    }

    @Override
    public void requestData() {
        if (!ToolUtils.checkNetwork(this)) {
            showToast(R.string.http_net_unavailable);
            return;
        }
        if (userId != -1) {
            ((DokiTaskLogic) logic).loadVisitorDoki(userId);
        }
        noDataUtils.showContent(loadingRoot);
    }

    /**
     * Every avatar in the marquee and gift row is requested at 100×100.
     */
    public static String getImg(String photo) {
        return ToolUtils.getPhoto(photo, 100, 100);
    }

    /**
     * Builds the "亲密值X" part in c38 with four trailing spaces, then a 12 dp note icon, then the
     * support value in c8 padded with spaces. Example: "5" and "10" give "亲密值5    ", the icon and
     * "  10 ".
     */
    private SpannableStringBuilder buildIntimacyText(String intimacy, String musicXValue) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString intimacySpan = SpannableString.valueOf(String.format("亲密值%s    ", intimacy));
        intimacySpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c38)),
                0, intimacySpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(intimacySpan);

        //应援值
        SpannableString iconSpan = new SpannableString(" ");
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.task_note_12x12);
        drawable.setBounds(0,0, ToolUtils.dip2px(this, 12), ToolUtils.dip2px(this, 12));
        iconSpan.setSpan(new VerticalCenterImageSpan(drawable), 0, iconSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(iconSpan);

        SpannableString musicSpan = SpannableString.valueOf(String.format("  %s ", musicXValue));
        musicSpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                0, musicSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(musicSpan);

        return ssb;
    }

    /**
     * Counts tasks whose done count is below their total. Entries with empty or non-numeric counts
     * are skipped. When no circle is bound, reaching the group titled "圈子任务" ends the whole loop,
     * so later groups are not counted either. Example: three daily tasks with one unfinished,
     * followed by an unbound circle group, give 1.
     */
    private int countIncompleteTasks(ArrayList<DokiTaskList> lists) {
        int count = 0;
        for (int i = 0; i < lists.size(); i++) {
            String pagerTitle = lists.get(i).getText();
            ArrayList<DokiTaskInfo> taskLists = lists.get(i).getData();
            if (dokiInfo != null && dokiInfo.getBlockBindStatus() != 1 && dokiInfo.getBlockId() <= 0 && "圈子任务".equals(pagerTitle)) {
                break;
            }
            for (int j = 0; j < taskLists.size(); j++) {
                try {
                    if (!TextUtils.isEmpty(taskLists.get(j).getDone()) && !TextUtils.isEmpty(taskLists.get(j).getNumber()) && Integer.parseInt(taskLists.get(j).getDone()) < Integer.parseInt(taskLists.get(j).getNumber())) {
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    public void onEventMainThread(GiftWallChangedEvent event) {
        // Reloads the gift wall whenever a gift-wall change is posted and the user is known.
        if (event != null && user != null) {
            ((DokiTaskLogic) logic).loadGiftWall(user.getId(), 1, 3);
        }
    }

    public void onEventMainThread(ReplyHolder reply) {

    }

    public void onEventMainThread(PostHolder post) {
        post.getPosition();
    }

    public void onEventMainThread(CommunityChangeEvent event) {

    }

    public void onEventMainThread(IntStringHolder holder) {
        if (holder != null) {
            // Matches on the user id as a string, takes the posted relation as the follow state,
            // and redraws the button. Nothing happens until signStatus has arrived.
            if (user != null && signStatus != null && String.valueOf(user.getId()).equals(holder.message)) {
                user.setIsFollow(holder.code);
                bindSignStatus(signStatus);//更新UI
            }
        }
    }

    public void onEventMainThread(VisitorSortState v) {

    }

    public void onEventMainThread(LevelUpEvent event) {
        if (event != null && event.getDokiSignStatus() != null) {
            event.getDokiSignStatus().getUpgrade();
        }
    }

    //抖动动画
    private void startShakeAnimation(View target, boolean enlarge) {
        // Rocks the view between −5° and +5° around its centre every 200 ms, reversing forever
        // until clearAnimation. With enlarge set, the set also scales it from 1.0 to 1.2 over 500
        // ms. The set is built with false, so each animation keeps its own interpolator.
        RotateAnimation rotateAnim = new RotateAnimation(-5.0f, 5.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        rotateAnim.setFillAfter(false);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnim);

        if (enlarge) {
            ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(500);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.setRepeatCount(Animation.INFINITE);
            scaleAnim.setRepeatMode(Animation.REVERSE);
            scaleAnim.setFillAfter(false);
            animationSet.addAnimation(scaleAnim);
        }

        target.startAnimation(animationSet);
    }

    /**
     * Notes scheduled so far in this punch. Both tickRunnable and the pulse end compare it with
     * animationTarget.
     */
    long animationTicks = 0;
    /**
     * The value drawn during the count-up. It starts from the parsed text and rises by one per
     * landed note.
     */
    long displayedMusican = 0;

    /**
     * Each run counts one tick. While the tick count is still within the target, it launches a
     * note and reschedules itself 250 ms later. Example: a target of 3 launches on runs 1 to 3,
     * and run 4 reaches 4 > 3 and stops, so exactly target notes fly.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            animationTicks++;
            if (animationTicks <= animationTarget) {
                signLayout.postDelayed(this, 250);
                startTreasureFlight();
            }
        }
    };

    private void startTreasureFlight() {
        // Path animation needs API 21. Below that no note flies, and the button is simply redrawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Path path = new Path();
            int[] location = new int[2];
            signLayout.getLocationOnScreen(location);
            // The flight starts 35 dp right of the sign button's screen x, at half the screen
            // height minus 80 dp.
            path.moveTo(location[0] + DisplayUtil.dip2px(this, 35),
                    ScreenMetrics.screenHeight / 2 - DisplayUtil.dip2px(this, 80));
            userIcon.getLocationInWindow(location);
            Path qPath = new Path(path);
            // Making the overlay visible also blocks sign clicks until the final pulse hides it
            // again.
            musicAnimLayout.setVisibility(View.VISIBLE);
            // A quadratic curve from the start point, bending through a control point high on the
            // right, and ending at the avatar's centre.
            qPath.quadTo(getFlyControlX(), getFlyControlY(), getAvatarCenterX(), getAvatarCenterY());
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.note_gree);
            musicAnimLayout.addView(imageView);
            animateFlyingNote(imageView, qPath);
        } else {
            bindSignStatus(signStatus);
        }
    }

    private int getAvatarCenterY() {
        int[] location = new int[2];
        userIcon.getLocationInWindow(location);
        // The centre is taken from top and bottom, which are relative to the avatar's parent.
        return (userIcon.getTop() + userIcon.getBottom()) / 2;
    }

    private int getAvatarCenterX() {
        // The horizontal centre is shifted 15 px left.
        return (userIcon.getLeft() + userIcon.getRight()) / 2 - 15;
    }

    private int getFlyControlY() {
        // Places the curve's control point 50 px above the top edge, so the note arcs upward.
        return -50;
    }

    private int getFlyControlX() {
        // Three quarters of the width plus jitter. Example: 1080 px gives 810 plus an offset
        // between −10 and 39.
        return ToolUtils.getWidth(this) * 3 / 4 + randomFlyOffset();
    }

    private int randomFlyOffset() {
        // nextInt(50) gives 0 to 49, the % 61 leaves it unchanged, and subtracting 10 yields −10
        // to 39.
        return new Random().nextInt(50) % 61 - 10;
    }

    private void animateFlyingNote(final ImageView imageView, Path path) {
        // Flies the note along the path while rotating it through 20, −60, 0 and −20 degrees, over
        // 1 s with acceleration.
        ObjectAnimator flyInAnim = ObjectAnimator.ofFloat(imageView, View.X, View.Y, path);
        ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(imageView, "rotation", new float[]{20, -60, 0, -20});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(flyInAnim, shakeAnim);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The pulse starts where the note lands. It is also the pulse's end that removes
                // the note.
                AnimatorSet pulseAnim = buildPulseAnimator(imageView);
                pulseAnim.start();
                try {
                    displayedMusican += 1;
                    animatedCount += 1;
                    musicanValueText.setText(String.valueOf(displayedMusican));
                    // The badge counts down only while landed notes do not exceed the pending
                    // count. Example: with 3 pending it shows x2, x1, x0, and any further notes
                    // leave it at x0.
                    if (pendingUserCount > 0 && pendingUserCount - animatedCount >= 0) {
                        musicXText.setText(String.format("x%s", (pendingUserCount - animatedCount)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Grows the note to 3× and back while fading it out over 1.5 s. When the pulse ends the note
     * is removed. Once the tick count has passed the target, the overlay is hidden and the button
     * is redrawn. The display then switches to dokiInfo's full total, replacing the count-up,
     * which was capped at 200.
     */
    private AnimatorSet buildPulseAnimator(final ImageView imageView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{1, 3, 1});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{1, 3, 1});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{1, 0});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, alpha);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                musicAnimLayout.removeView(imageView);
                if (animationTicks > animationTarget) {
                    musicAnimLayout.setVisibility(View.GONE);
                    bindSignStatus(signStatus);
                    if (dokiInfo != null) {
                        pendingUserCount = 0;
                        musicanValueText.setText(String.valueOf(dokiInfo.getMusican()));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(1500);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }

    /**
     * Called on both success and failure so the spinner never stays on.
     */
    public void stopRefresh() {
        swipeRefresh.setRefreshing(false);
    }
}
