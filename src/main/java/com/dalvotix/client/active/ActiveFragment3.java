/*
 * Lazy-loaded competition list backed by ActiveListJsonTask, plus an apply button that starts
 * competition creation. initViews finds the button, initListeners creates the loading dialog, and
 * initAdapter attaches the click handler that uses both. A logged-in tap sends a
 * CompetitionSearchRequest signed with the user's login sign. Its callback closes the dialog and,
 * by task code, shows a toast, shows a TipsDialog, or opens FarmTopicActivity on the creation
 * page. The list itself pages like the other fragments.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.ActiveAdapter;
import com.dalvotix.client.active.logic.ActiveListJsonTask;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.comment.CompetitionSearchRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.TipsDialog;

public class ActiveFragment3 extends TDataListFragmentLazyLoading {

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter4();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected ActiveListJsonTask resetRefreshState() {
        return new ActiveListJsonTask(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // initAdapter sets a click listener on this view, so it must be found before that runs.
        applyView = rootView.findViewById(R.id.to_apply);


    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Shared by the apply click handler, which shows it, and the request callback, which
        // cancels it.
        loadingDialog = new MessageLoadingDialog(getActivity());
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported on every tap, before the login check, so logged-out taps are counted
                // too.
                ActivityStatistics.reportCreateActivity();

                // Logged-out users go to login and no request is sent.
                if (!MyApplication.getMyApplication().isLogin) {
                    toLogin();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    new CompetitionSearchRequest("SelfCompetitionFragment", new BaseLogic.LogicCallback() {
                        @Override
                        public void onLogicCallback(LogicResult result, int task) {
                            // Cancelled first for every task code, including ones the switch does
                            // not handle.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.cancel();
                            }
                            switch (task) {
                                // Both codes only surface the server message, skipping the toast
                                // when it is null or empty.
                                case 32501:
                                case 32502:
                                    String message = result.getMessage();
                                    if (!TextUtils.isEmpty(message)) {
                                        showToast(message);
                                    }
                                    break;
                                // The server message becomes the dialog title, with a fixed body
                                // and only an exit button. If the message is empty no dialog
                                // appears, though returnCode is still stored.
                                case 2:
                                    message = result.getMessage();
                                    returnCode = result.getReturnCode();
                                    if (!TextUtils.isEmpty(message)) {
                                        createDialog = new TipsDialog(getActivity());
                                        createDialog.setMessage("创建比赛");
                                        createDialog.setDataEmptyVisible(true);
                                        createDialog.showMessage();
                                        createDialog.setTitle(message)
                                                .hideButtons(true).setExitText("我知道了");
                                        createDialog.show();
                                    }
                                    break;
                                // Both branches open FarmTopicActivity with the same Topic, built
                                // from "-1", the title "创建大赛" and the creation page URL, and
                                // passed as the "topic" extra.
                                case 1:
                                    returnCode = result.getReturnCode();
                                    if (15014 == returnCode) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), FarmTopicActivity.class);
                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://app.example/subject/activity_tpl/modify.html", null, (long) -1, null));
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), FarmTopicActivity.class);
                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://app.example/subject/activity_tpl/modify.html", null, (long) -1, null));
                                        startActivity(intent);
                                    }
                                    break;
                            }
                        }
                    }).searchKeyword(UserApi.getLoginSign(getActivity()));
                }
            }
        });
    }


    /**
     * Same 1-based paging as the other list fragments: 40 loaded at pageSize 20 requests page 3.
     * The cast holds because createPresenter returns an ActiveListJsonTask.
     */
    @Override
    protected void requestData() {
        //数据请求
        ((ActiveListJsonTask) presenter).load(loadedCount / pageSize + 1, pageSize);
    }

    protected ActiveAdapter createAdapter4() {
        return new ActiveAdapter(getActivity(), dataList, this);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_active;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    private View applyView;
    private MessageLoadingDialog loadingDialog;
    /**
     * Replaced with a new TipsDialog each time task 2 arrives with a non-empty message.
     */
    private TipsDialog createDialog;
    /**
     * Holds the return code from the latest task 1 or 2 result.
     */
    private int returnCode;
}
