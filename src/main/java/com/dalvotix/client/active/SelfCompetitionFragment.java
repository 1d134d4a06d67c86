/*
 * Fragment form of the self-built competition list: pages load through a CompetitionSearchRequest
 * with an empty keyword and twenty items per page. The creation check is not run up front. Each
 * tap on the apply button reports a statistic and requires login, then sends a new request with
 * its own callback while a loading dialog shows. That callback uses its what code to choose
 * between opening the creation page, showing a tips dialog and showing a toast. The help text and
 * the search title open their own pages directly.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.SelfCompetitionSearchActivity;
import com.dalvotix.client.interaction.adapter.CompetitionSearchAdapter;
import com.dalvotix.client.interaction.comment.CompetitionSearchRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.TipsDialog;

/**
 * Des: 自建比赛，部分代码相比于SelfCompetitionActivity可能有变动
 */
public class SelfCompetitionFragment extends TDataListFragmentLazyLoading {

    private View applyButton;   //申请加入自建比赛
    private ViewGroup titleLayout;
    private TipsDialog resultDialog; //申请加入自建比赛结果dialog
    /**
     * Created in initListeners and shown and cancelled around each creation check.
     */
    private MessageLoadingDialog loadingDialog;
    /**
     * Written only inside the apply callback, for what codes 1 and 2.
     */
    private int returnCode;


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSearchAdapter();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected String getEmptyText() {
        return "暂时木有自建比赛哟~";
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_self_competitions;
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Returns a new request on every call, so createPresenter and createLogic never share an
     * instance; requestData casts presenter back to this type.
     */
    protected CompetitionSearchRequest resetRefreshState() {
        return new CompetitionSearchRequest(tag ,this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Twenty items per page, set after the base state setup and used for the page math in
        // requestData.
        setPageSize(20);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        applyButton = v.findViewById(R.id.to_apply);
        titleLayout = (ViewGroup) v.findViewById(R.id.title);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The apply click handler uses this dialog without a null check, so it has to exist before
        // the first tap.
        loadingDialog = new MessageLoadingDialog(getActivity());
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Listeners are attached here, after initViews has found titleLayout and applyButton.
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FarmTopicActivity.class);
                intent.putExtra("topic",new Topic("-1", "什么是创建比赛", "https://music.example/subject/activity_tpl/describe.html", null, -1L, null));
                startActivity(intent);
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), SelfCompetitionSearchActivity.class);
                startActivity(intent);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reported on every tap before the login check, so taps by logged-out users are
                // counted too.
                ActivityStatistics.reportCreateActivity();
                if (!MyApplication.getMyApplication().isLogin) {
                    toLogin();
                } else {
                    // The guard avoids calling show on a dialog that is already visible. Each tap
                    // still sends its own request.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // The request has a fixed tag and an anonymous callback, so its results go to
                    // that callback and never reach this fragment's onLogicCallback.
                    new CompetitionSearchRequest("SelfCompetitionFragment", new BaseLogic.LogicCallback() {
                        @Override
                        public void onLogicCallback(LogicResult ret, int what) {
                            // Closed before the switch, so the dialog goes away for every what
                            // code, including codes the switch does not handle.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.cancel();
                            }
                            switch (what) {
                                case 1:// 可以创建比赛，开启创建比赛的流程
                                    returnCode = ret.getReturnCode();
                                    if (returnCode==15014) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), FarmTopicActivity.class);
                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html", null, -1L, null));
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), FarmTopicActivity.class);
                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html", null, -1L, null));
                                        startActivity(intent);
                                    }
                                    break;
                                case 2:// 不可以创建自建比赛，报名失败
                                    // The message is only read into a local here; nothing is kept
                                    // for a later tap.
                                    String resultMessage = ret.getMessage();
                                    returnCode = ret.getReturnCode();
                                    if (!TextUtils.isEmpty(resultMessage)) {
                                        resultDialog = new TipsDialog(getActivity());
                                        resultDialog.setMessage("创建比赛");
                                        resultDialog.setDataEmptyVisible(true);
                                        resultDialog.showMessage();
                                        resultDialog.setTitle(resultMessage).hideButtons(true).setExitText("我知道了");
                                        resultDialog.show();
                                    }
                                    break;
                                case 32501:// 比赛报名未开始或截止
                                case 32502:// 比赛报名未开始或截止
                                    // For these two codes the message is only toasted, and
                                    // returnCode is left as it was.
                                    String result = ret.getMessage();
                                    if (!TextUtils.isEmpty(result)) {
                                        showToast(result);
                                    }
                                    break;
                            }
                        }
                    }).searchKeyword(UserApi.getLoginSign(getActivity()));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
    }

    /**
     * Page number from the count already loaded: 0 gives page 1, and 20 with pageSize 20 gives
     * 20/20+1 = 2.
     */
    @Override
    protected void requestData() {
        ((CompetitionSearchRequest) presenter).search("",loadedCount /pageSize+1,pageSize);
    }

    /**
     * The adapter wraps the base class's dataList and gets this fragment as its third argument.
     */
    protected CompetitionSearchAdapter  createSearchAdapter(){
        return new CompetitionSearchAdapter(getActivity(), dataList, this);
    }
    /**
     * Only forwards to the superclass; the apply flow's results go to the anonymous callback above
     * instead.
     */
    @Override
    public void onLogicCallback(LogicResult ret, int what){
        super.onLogicCallback(ret,what);
    }

}
