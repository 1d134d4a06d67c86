/*
 * Shows a paged, day-grouped list of works with a header record, a floating date title and an
 * upload button, plus a four-step guide sequence. Data always starts with loadFirstPage:
 * onLogicCallback stores the returned NearlestInfo and, based on its is_gen_his state, shows an
 * empty view, a generating footer, or requests the next page. Later pages arrive through addItems,
 * which merges a batch's first day into the last shown day when they share a date. The guide is
 * driven by LeaderManager under "NAME_CLOUD_DISK": handleCloudDiskState asks which step is
 * pending, handleCloudDiskStep shows it, and each step ends itself and asks again. Upload clicks
 * first check certification status before opening the choice dialog.
 */
package com.dalvotix.client.myhome.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.dialog.CloudDiskDialog;
import com.dalvotix.client.leaders.dialog.CloudDiskScrollDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.NearlestAdapter;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.loader.NearlestWorksLoader;
import com.dalvotix.client.myhome.object.NearlestInfo;
import com.dalvotix.client.myhome.object.NearlestWorks;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogChoiceDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class NearlestFragment extends TDataListFragment {
    private View uploadView;
    private VlogChoiceDialog vlogDialog;
    private RecyclerView recyclerView;
    private TextView dateText,monthText,yearText;
    private View scrollTitle;
    /**
     * Set by refresh(); while true, clearItems no longer schedules the guide check.
     */
    private boolean refreshing;
    /**
     * Comes from the arguments or from the loadData fetch, but is handed to the adapter only when
     * createNearlestAdapter builds it.
     */
    private User user;
    /**
     * Header data from the first page; null means the first page has not loaded yet, which steers
     * requestData, showEmpty and guide step 1.
     */
    private NearlestInfo info;
    /**
     * Size of the last raw batch, taken before any same-day merge; 0 makes updateLoadMoreState
     * show NO_MORE.
     */
    private int lastLoadCount;
    private View sendView;

    /**
     * Both the presenter and the logic come from resetRefreshState, and each call builds a new
     * loader for this fragment's tag.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createNearlestAdapter();
    }

    /**
     * The "user" key is stored only for a non-null user, so handleArguments then reads null and
     * loadData fetches the user instead.
     */
    public static NearlestFragment newInstance(User user) {
        Bundle args = new Bundle();
        if (user!=null){
            args.putSerializable("user", user);
        }
        NearlestFragment fragment = new NearlestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        user = (User) bundle.getSerializable("user");
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected NearlestWorksLoader resetRefreshState() {
        return new NearlestWorksLoader(tag,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        uploadView = root.findViewById(R.id.to_upload);
        scrollTitle = root.findViewById(R.id.scroll_title);
        dateText = (TextView) root.findViewById(R.id.date);
        monthText = (TextView) root.findViewById(R.id.month);
        yearText = (TextView) root.findViewById(R.id.year);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Cached here because the scroll animation moves this view directly, so the animation must
        // not start before initListeners has run.
        recyclerView = recyclerLayout.getRecyclerView();

        UmsEventLogger.reportExposure20174(getPagePath());

        // Written on every listener setup, so the flag stays true once this page has been shown.
        PrefsHelper.putBoolean(getContext(), "has_look_cloud_disk", true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing unless the fragment is visible to the user, and nothing when the manager
     * returns -1 (no pending step). With nextStep false it shows the currently pending step; with
     * true it shows the step after stepId. Example: step 3 with an empty list calls this with
     * (true, 3); if the manager answers 4, handleCloudDiskStep(4) shows the send view.
     */
    private void handleCloudDiskState(boolean nextStep, final int stepId) {
        if (!userVisible) {
            return;
        }
        final int id = LeaderManager.getInstance().getNeedShowId("NAME_CLOUD_DISK");
        if (id != -1) {
            if (nextStep) {
                int next = LeaderManager.getInstance().getNeedShowNext("NAME_CLOUD_DISK", stepId);
                if (next != -1) {
                    handleCloudDiskStep(LeaderManager.getInstance().getNeedShowNext("NAME_CLOUD_DISK", stepId));
                }
            } else {
                handleCloudDiskStep(LeaderManager.getInstance().getNeedShowId("NAME_CLOUD_DISK"));
            }
        }
    }

    @Override
    protected void clearItems() {
        super.clearItems();
        // The guide check runs 300 ms later on the layout's queue, and is skipped when the layout
        // is missing or a refresh has started.
        if (!refreshing && recyclerLayout != null) {
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleCloudDiskState(false, 0);
                }
            }, 300);
        }
    }

    private CloudDiskDialog cloudDialog;
    private CloudDiskScrollDialog guideDialog;
    /**
     * Each case shows one guide step; steps 1 and 2 end themselves and call
     * handleCloudDiskState(false, 0) again, so the chain moves on to whatever step the manager
     * reports next.
     */
    private void handleCloudDiskStep(int stepId) {
        switch (stepId) {
            case 1:
                // Step 1 acts only once info has loaded; otherwise the step stays pending and no
                // later step is shown from here.
                if (info != null) {
                    ((NearlestAdapter) adapter).showInvite();
                    LeaderManager.getInstance().endShow("NAME_CLOUD_DISK", 1);
                    handleCloudDiskState(false, 0);
                }
                break;
            case 2:
                // The dialog is built once and reused, and its cancel listener ends step 2,
                // restores the c4 status bar color and continues the chain.
                if (cloudDialog == null) {
                    cloudDialog = new CloudDiskDialog(getContext());
                    cloudDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LeaderManager.getInstance().endShow("NAME_CLOUD_DISK", 2);
                            StatusBarUtils.setStatusBarColor(getActivity().getWindow(), SkinManager.getInstance().getInteger(R.color.b_color_c4),true);
                            handleCloudDiskState(false, 0);
                        }
                    });
                }
                cloudDialog.show();
                // The status bar switches to the c27 color while the dialog is up; the cancel
                // listener switches it back.
                StatusBarUtils.setStatusBarColor(getActivity().getWindow(), SkinManager.getInstance().getInteger(R.color.b_color_c27),false);
                break;
            case 3:
                // Step 3 scrolls the list, so it needs at least one item; on an empty list it
                // jumps to the step after 3 without ending step 3.
                if (dataList != null && dataList.size() > 0) {
                    showGuideDialog();
                } else {//云盘为空
                    handleCloudDiskState(true, 3);
                }
                break;
            case 4:
                showSendView();
                break;
        }
    }
    /**
     * Fixes the list height at 10000 px while the list is being scrolled. After a 500 ms delay the
     * dialog records its initial position and the scroll loop starts.
     */
    public void showGuideDialog(){
        ViewGroup.LayoutParams params = recyclerLayout.getRecyclerView().getLayoutParams();
        params.height = 10000;
        recyclerLayout.getRecyclerView().setLayoutParams(params);

        if (guideDialog == null) {
            guideDialog=new CloudDiskScrollDialog(getContext());
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Setting dismissed stops the repeat loop in onAnimationEnd. Cancelling the
                    // animator resets the list Y. One second later the height goes back to -1
                    // (MATCH_PARENT), step 3 is ended, and after 3 s the next step is checked.
                    dismissed = true;
                    if (yAnimator != null){
                        yAnimator.cancel();
                    }
                    recyclerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams params = recyclerLayout.getRecyclerView().getLayoutParams();
                            params.height = -1;
                            recyclerLayout.getRecyclerView().setLayoutParams(params);
                        }
                    },1000);
                    LeaderManager.getInstance().endShow("NAME_CLOUD_DISK", 3);
                    recyclerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleCloudDiskState(false,0);
                        }
                    },3000);

                }
            });
        }
        guideDialog.show();
        recyclerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideDialog.recordInitialY();
                startScrollAnimation();
            }
        }, 500);
    }

    /**
     * Built on first use and reused for every cycle, so the listeners are added only once.
     */
    ValueAnimator yAnimator;
    private void startScrollAnimation() {
        if (yAnimator == null) {
            // Runs a ratio from 0 to 1 over 1000 ms.
            yAnimator = ObjectAnimator.ofFloat(0.0f, 1f).setDuration(1000);
            yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    float ratio = (Float) valueAnimator.getAnimatedValue();
                    // Example: with screenHeight 1920, ratio 0.5 gives trans 480 and the list
                    // moves up 480 px; at ratio 1 it is up 960 px, and the dialog tips scroll by
                    // the same ratio.
                    float trans = ScreenMetrics.screenHeight / 2f * ratio;
                    recyclerView.setY(-trans);
                    guideDialog.scrollTips(ratio);
                }
            });
            yAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    // Until the guide dialog is dismissed, each 1000 ms run is followed by a 400
                    // ms pause and a restart from the top.
                    if (!dismissed) {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScrollAnimation();
                            }
                        }, 400);
                    }else{
                        recyclerView.setY(0);
                    }
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                }

                // A cancel also triggers onAnimationEnd, where dismissed is already true, so both
                // paths put the list back at Y 0.
                @Override
                public void onAnimationCancel(final Animator animation) {
                    recyclerView.setY(0);
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
        }
        yAnimator.start();
    }
    private boolean dismissed;

    /**
     * Adds the scroll listener that keeps the floating date title in sync with the first visible
     * item, and wires the upload button.
     */
    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The title is hidden when the list is null or empty, or when the first visible
                // item is not a NearlestWorks (for example a header or footer).
                if (dataList != null){
                    if (dataList.size() > 0){
                        int firstItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        KGLog.d("ssssewx", "firstItemPosition=" + firstItemPosition);
                        // findFirstVisibleItemPosition returns -1 when nothing is visible; the
                        // title is then left unchanged.
                        if (firstItemPosition < 0)
                            return;
                        Object item = ((NearlestAdapter) adapter).getItem(firstItemPosition);
                        if (item instanceof NearlestWorks){
                            KGLog.d("ssssewx", "is NearlestWorks");
                            NearlestWorks work = (NearlestWorks) item;
                            // getDateTime is in seconds; multiplying by 1000L gives milliseconds
                            // as a long (1700000000 becomes 1700000000000) with no int overflow.
                            // The year is shown only for days outside the current year.
                            if (com.zaltatro.framework.component.utils.DateUtil.isSameYear(System.currentTimeMillis(),work.getDateTime()*1000L)){
                                yearText.setVisibility(View.GONE);
                            }else{
                                yearText.setVisibility(View.VISIBLE);
                                yearText.setText(String.format("%s", com.zaltatro.framework.component.utils.DateUtil.getYeah(work.getDateTime()*1000L)));
                            }

                            // A day that is today shows a today label and hides the month. Other
                            // days show the day and the month, and parseInt drops a leading zero,
                            // so "03" becomes 3 and the month label reads 3月.
                            if (DateUtil.isToday(work.getDateTime()*1000L)){
                                monthText.setVisibility(View.GONE);
                                dateText.setText("今天");
                            }else{
                                monthText.setVisibility(View.VISIBLE);
                                dateText.setText(com.zaltatro.framework.component.utils.DateUtil.getDay(work.getDateTime()*1000L));
                                monthText.setText(String.format("%s月", Integer.parseInt(com.zaltatro.framework.component.utils.DateUtil.getMonth(work.getDateTime()*1000L))));
                            }
                            scrollTitle.setVisibility(View.VISIBLE);
                        }else{
                            scrollTitle.setVisibility(View.GONE);
                        }
                    }else{
                        scrollTitle.setVisibility(View.GONE);
                    }
                }else{
                    scrollTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Each click asks for certification detail and passes the type, arg1 == 1 as isOver and
        // str1 as url to handleUploadResult; on failure the server message is toasted. The click
        // is reported whatever the result.
        uploadView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                CertStatusInfoLogic.getInstance().getCertificationDetail(UserApi.getLoginSign(getContext()), "", new CertStatusInfoLogic.CertInfoCallback() {
                    @Override
                    public void onSuccess(int type, LogicResult logicResult) {
                        handleUploadResult(type, logicResult.getArg1() == 1, logicResult.getStr1());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(getContext(), msg);
                    }
                });
                UmsEventLogger.reportUploadClick();
            }
        });
    }

    /**
     * type 1 with isOver false allows upload, but only when an SD card is present, and the choice
     * dialog is built once and reused. type 0 only toasts. Every other combination opens a dialog
     * leading to certification.
     */
    private void handleUploadResult(int type, boolean isOver, String url) {
        if (type == 1 && !isOver) {   //允许上传
            if (ToolUtils.isExistSdcard()) {
                if (vlogDialog == null) {
                    vlogDialog = new VlogChoiceDialog(NearlestFragment.this, getActivity(), 0);
                }
                vlogDialog.show();
            } else {
                ToastUtils.show(getContext(), "SD卡不可用，暂时不能上传作品");
            }
        } else if (type == 0) {
            ToastUtils.show(getContext(), "实名认证通过后才可以上传作品");
        } else {
            String content = "需实名认证才可以上传作品";
            // Final copies let the anonymous confirm listener capture the values under Java 7
            // rules.
            final boolean isOverF = isOver;
            final String urlF = url;
            // The message shows url instead of the default text only when type is 1, isOver is
            // true and url is non-empty.
            if (type == 1 && isOver && !TextUtils.isEmpty(url)) {
                content = url;
            }

            final LogoutDialog dialog = new LogoutDialog(getActivity());
            dialog.setCancelText("取消").setExitText("实名认证").setMessage(content).setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    dialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    ActivityUtils.toCertification(getActivity(), isOverF, urlF);
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * On the first call the ViewStub inflates and removes itself, so later lookups return null and
     * reuse the kept sendView. The lead shown on that view ends step 4 when it is dismissed.
     */
    public void showSendView(){
        ViewStub stub = (ViewStub) getView().findViewById(R.id.send_view_stub);

        if (stub != null){
            sendView = stub.inflate();
        }else{
            sendView.setVisibility(View.GONE);
        }

        LeaderManager.getInstance().showLead(sendView, new LeaderManager.DismissCallback() {
            @Override
            public void onDismiss() {
                LeaderManager.getInstance().endShow("NAME_CLOUD_DISK", 4);
            }
        });
    }

    /**
     * Before info exists, the first page (which carries the header) is requested; after that, page
     * pageNo + 1 of pageSize items.
     */
    @Override
    protected void requestData() {
        if (info == null){
            ((NearlestWorksLoader) presenter).loadFirstPage();
        }else{
            ((NearlestWorksLoader) presenter).loadPage(pageSize, pageNo + 1);
        }
    }

    /**
     * Resets paging so the reload starts over. When offline, an empty list shows the network error
     * view; otherwise the current items stay, loadedCount matches them, a toast appears and the
     * pull-to-refresh view returns to NORMAL.
     */
    @Override
    protected void refresh() {
        refreshing = true;

        loadedCount = 0;
        pageNo = 0;
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (dataList.size() == 0) {
                showNetError();
            } else {
                loadedCount = dataList.size();
                showToastRes(R.string.err_no_net);
                recyclerLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
            }
            return;
        }

        ((NearlestWorksLoader) presenter).loadFirstPage();
    }

    /**
     * The fetched user is only stored in the field, and failures are ignored.
     */
    @Override
    protected void loadData() {
        super.loadData();
        if (user == null){
            CertStatusInfoLogic.getInstance().getUserInfo(UserApi.getUserId(), "MyApplication", new CertStatusInfoLogic.UserInfoCallback() {
                @Override
                public void onSuccess(User user) {
                    NearlestFragment.this.user = user;
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * The adapter shares dataList, so addItems and clearItems change what it displays.
     */
    protected NearlestAdapter createNearlestAdapter() {
        NearlestAdapter adapter = new NearlestAdapter(this, dataList);
        if (user != null) {
            adapter.setUser(user);
        }
        return adapter;
    }

    /**
     * what 1 is the first-page result. An is_gen_his of -1 shows the empty state, 0 shows a
     * generating footer with NO_MORE and starts the guide check, and any other value requests the
     * next page of works.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {
        super.onLogicCallback(logicResult,what);
        switch (what) {
            case 1:
                info = (NearlestInfo) logicResult.getReturnObject();

                ((NearlestAdapter) adapter).setInfo(info);
                adapter.notifyDataSetChanged();
                int state = info.getIs_gen_his();
                switch (state){
                    case -1:
                        showEmpty();
                        break;
                    case 0:
                        if (recyclerLayout.getLoadMoreView() != null) {
                            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                        }
                        ((NearlestAdapter)adapter).setHasFooter(true);
                        ((NearlestAdapter)adapter).setGenerating(true);
                        adapter.notifyDataSetChanged();
                        handleCloudDiskState(false,0);
                        break;
                    default:
                        ((NearlestWorksLoader) presenter).loadPage(pageSize, pageNo + 1);
                        break;
                }
                break;
        }
    }

    /**
     * The decision uses lastLoadCount, not loadItems. Example: a batch of one day that was merged
     * into the last shown day leaves loadItems empty, but lastLoadCount is 1, so the state stays
     * NORMAL.
     */
    @Override
    protected void updateLoadMoreState(ArrayList loadItems) {
        if (recyclerLayout.getLoadMoreView() != null) {
            if (lastLoadCount == 0) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    @Override
    protected void addItems(ArrayList loadItems) {
        // Example: the list ends with a day holding 2 publishes and the batch starts with the same
        // date holding 3; the last item grows to 5, the batch's first entry is removed, and only
        // the rest is appended.
        lastLoadCount = loadItems.size();
        // Merge the first loaded day into the last shown day when both are the same date
        if (loadItems.size() > 0 && dataList.size() > 0 && com.zaltatro.framework.component.utils.DateUtil.isSameData(((NearlestWorks)loadItems.get(0)).getDateTime()*1000L, ((NearlestWorks) dataList.get(dataList.size() - 1)).getDateTime()*1000L)){
            for (int i = 0;i < ((NearlestWorks)loadItems.get(0)).getPublishs().size();i++){
                ((NearlestWorks) dataList.get(dataList.size() - 1)).addPublish((NearlestWorks.Publish) ((NearlestWorks)loadItems.get(0)).getPublishs().get(i));
            }
            loadItems.remove(0);
        }

        if (loadItems.size() > 0){
            dataList.addAll(loadItems);
        }
    }

    /**
     * Once any item exists, the footer and generating flags are cleared and the upload button is
     * shown; an empty list leaves them unchanged.
     */
    @Override
    protected void onDataChanged() {
        if (dataList != null && dataList.size() > 0){
            ((NearlestAdapter)adapter).setHasFooter(false);
            ((NearlestAdapter)adapter).setGenerating(false);

            uploadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without info, the base empty view is shown. With info, the header stays visible: load-more
     * is set to NO_MORE, the upload button is hidden and the footer is shown.
     */
    @Override
    protected void showEmpty() {
        if (info == null){
            super.showEmpty();
        }else{
            if (recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
            uploadView.setVisibility(View.GONE);
            ((NearlestAdapter)adapter).setHasFooter(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tells the adapter to stop its animations, if it was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            ((NearlestAdapter) adapter).setStopAnim(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_cloud_disk_nearlest;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
