/*
 * Shows a paged list of self-built competitions and a button for creating one. On start it sends a
 * creation check with the login sign through the same CompetitionSearchRequest that loads list
 * pages. The answer lands in onLogicCallback, which stores joinState, resultMessage and
 * returnCode. The apply button's click handler reads those three fields later, so what a tap does
 * depends on whether that answer has arrived yet. List pages are requested with an empty keyword,
 * twenty items at a time, and showNoData swaps the search title for a tappable help text.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.SelfCompetitionSearchActivity;
import com.dalvotix.client.interaction.adapter.CompetitionSearchAdapter;
import com.dalvotix.client.interaction.comment.CompetitionSearchRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.TipsDialog;

/**
 * Des: 自建比赛，部分代码相比于SelfCompetitionFragment可能有变动
 */
public class SelfCompetitionActivity extends TDataListActivity {
    private View applyButton;   //申请加入自建比赛
    /**
     * Holds the what code of the last creation check. It is 0 until a callback arrives, 1 when
     * creation is allowed, or one of the two constants below.
     */
    private int joinState;
    /**
     * Message from the last creation check, shown in the dialog or the toast on the next tap.
     */
    private String resultMessage;
    private RelativeLayout titleLayout;
    private TextView noDataText;
    public static final int CALLBACK_GET_IS_JOIN_ACTIVITY_FAIL=2;
    public static final int CALLBACK_GET_IS_JOIN_ACTIVITY_ERROR=3;
    private TipsDialog resultDialog; //申请加入自建比赛失败后弹出弹窗
    /**
     * Set only by what codes 1 and 2; the 32501 and 32502 cases leave the earlier value, or 0, in
     * place.
     */
    private int returnCode;

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new CompetitionSearchRequest, so this and provideListLogic never hand out
        // the same instance.
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * Builds a new request with this activity as its callback. Both logic providers go through
     * here, and the cast in beginAction and toGetDataList relies on it.
     */
    protected CompetitionSearchRequest reloadAfterLogin() {
        return new CompetitionSearchRequest(TAG,this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_self_competitions;
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Twenty items per page, set after the base setup; toGetDataList derives the page number
        // from this same size.
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        applyButton = findViewById(R.id.to_apply);
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        noDataText = (TextView) findViewById(R.id.tv_data_is_zero);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("自建比赛");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showNoData(){
        // Replaces the stock empty state: it marks load-more as finished, hides and disables the
        // base empty view, keeps the flipper on its first child, shows the help text and hides the
        // search title.
        showLoadingState();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        noDataView.setVisibility(View.GONE);
        noDataView.setEnabled(false);
        viewFlipper.setDisplayedChild(0);
        noDataText.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The help text opens the describe page in FarmTopicActivity, passed as a Topic with id
        // "-1".
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SelfCompetitionActivity.this,FarmTopicActivity.class);
                intent.putExtra("topic",new Topic("-1", "什么是创建比赛", "https://music.example/subject/activity_tpl/describe.html", null, -1L, null));
                startActivity(intent);
            }
        });
        // Tapping the title bar opens the separate search screen instead of filtering this list.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SelfCompetitionActivity.this, SelfCompetitionSearchActivity.class);
                startActivity(intent);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed check ends the tap here. The dialog appears only if a message came
                // back, and the user is never sent to login or to the creation page.
                if (joinState==CALLBACK_GET_IS_JOIN_ACTIVITY_FAIL) {// 报名失败加个弹窗提示
                    if (!TextUtils.isEmpty(resultMessage)) {
                        resultDialog = new TipsDialog(SelfCompetitionActivity.this);
                        resultDialog.setMessage("创建比赛");
                        resultDialog.setDataEmptyVisible(true);
                        resultDialog.showMessage();
                        resultDialog.setTitle(resultMessage).hideButtons(true).setTitleGravity(Gravity.LEFT).setExitText("我知道了");
                        resultDialog.show();
                    }
                    return;
                } else if (joinState==CALLBACK_GET_IS_JOIN_ACTIVITY_ERROR) {// 自建比赛状态检测报错，弹toast
                    if (!TextUtils.isEmpty(resultMessage)) {
                        showToast(resultMessage);
                    }
                }
                // Users who are not logged in are sent to login first. Once logged in, the
                // creation page opens in FarmTopicActivity.
                if (!MyApplication.getMyApplication().isLogin) {
                    toLogin();
                } else {
                    if (returnCode==15014) {
                        Intent intent = new Intent();
                        intent.setClass(SelfCompetitionActivity.this, FarmTopicActivity.class);
                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html", null, -1L, null));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SelfCompetitionActivity.this, FarmTopicActivity.class);
                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html", null, -1L, null));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 初始化开始行为，并进行第一次访问
     */
    @Override
    protected void beginAction() {
        // After the base start-up, sends the creation check with the login sign, and its answer
        // comes back through onLogicCallback. The cast needs logic to be the
        // CompetitionSearchRequest built by creatLogic.
        super.beginAction();
        ((CompetitionSearchRequest) logic).searchKeyword(UserApi.getLoginSign(this));
    }

    /**
     * Turns the zero-based item offset into a one-based page number. Offset 0 gives page 1, and
     * offset 40 with pageSize 20 gives 40/20+1 = 3. The request is sent with an empty keyword.
     */
    @Override
    protected void toGetDataList() {
        ((CompetitionSearchRequest) logic).search("",offset/pageSize+1,pageSize);
    }

    /**
     * The adapter shares the base class's items list and gets this activity as its third argument.
     */
    protected CompetitionSearchAdapter  checkLogin(){
        return new CompetitionSearchAdapter(this, items, this);
    }
    @Override
    public void onLogicCallback(LogicResult ret, int what) {
        // The superclass sees every result first. Only what codes 1, 2, 32501 and 32502 update the
        // stored check state, and any other code changes nothing here.
        super.onLogicCallback(ret,what);
        switch (what) {
            case 1:// 可以创建比赛，开启创建比赛的流程
                joinState = 1;
                resultMessage = ret.getMessage();
                returnCode = ret.getReturnCode();
                break;
            case 2:// 不可以创建自建比赛，报名失败
                joinState = CALLBACK_GET_IS_JOIN_ACTIVITY_FAIL;
                resultMessage = ret.getMessage();
                returnCode = ret.getReturnCode();
                break;
            case 32501:// 比赛报名未开始或截止
            case 32502:// 比赛报名未开始或截止
                joinState = CALLBACK_GET_IS_JOIN_ACTIVITY_ERROR;
                resultMessage = ret.getMessage();
                break;
        }
    }
}
