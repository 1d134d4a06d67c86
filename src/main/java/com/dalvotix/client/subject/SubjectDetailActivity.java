/*
 * Shows one topic's detail screen. It reads the topic id and an optional header image from the
 * launching intent, then builds two SubjectTabFragment pages in a ViewPager that stays in step
 * with two radio buttons. It requests data through a SubjectListRequest whose type follows the
 * current page. Results come back through onLogicCallback: type 2 carries the detail, which fills
 * the header and intro and is pushed to both fragments, and type 5 carries a list that
 * dispatchTabResult routes to one fragment. Pull-to-refresh is turned on only by
 * updateRefreshEnabled, when the scroll helper reports the top.
 */
package com.dalvotix.client.subject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.interaction.SendDynamicDialog;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.subject.report.SubjectReporter;
import com.dalvotix.client.subject.request.SubjectListRequest;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;

/**
 * 话题详情页面
 */
public class SubjectDetailActivity extends SingBaseCompatActivity {
    /**
     * Intent extra key for the topic id. Its value is read as a string and parsed to an int in
     * readIntentData.
     */
    public static final String SUBJECTID = "subjectId";
    private VpSwipeRefreshLayout swipeRefreshLayout;//下拉刷新控制
    private ViewGroup loadingLayout;//加载提示
    private ErrViewUtil errView;//加载错误提示
    private ImageView applyBtn;//申请话题按钮
    private FrescoDraweeView headImage, virtualImage;//话题头图、虚拟头图
    private View expandLayout;//“收起”按钮父布局
    private TextView titleText, personText, expandText;//话题标题，话题阅读量、“收起”按钮文字
    private ImageView moreBtn, coverImage, expandIcon;//更多按钮、遮罩图、“收起”图标
    private RadioButton newRadio, heatRadio;//最新，最热切换按钮
    private RadioGroup radioGroup;//切换按钮父布局
    private ReplysView introView;//话题介绍控件
    private ViewPager viewPager;//页面分隔控件
    private ScrollableLayout scrollLayout;//话题下方显示内容控件
    private ArrayList<SubjectTabFragment> fragments;//最新、最热页面fragment

    private SubjectDetail subjectDetail;//话题详情实体类
    private SendDynamicDialog applyDialog;//发布话题dialog
    private int subjectId;//话题id
    private String subjectImg;//话题头图链接
    private boolean expanded;//话题是否展开
    /**
     * Serves both as the collapsed line limit on introView and as the divisor when measuring line
     * height in the expand animation.
     */
    private int maxLines = 3;//话题介绍展开折叠时最大显示行数
    /**
     * Holds the intro text shown last. showSubjectDetail compares against it so that a refresh
     * with the same intro does not re-render it, and onDestroy resets it to empty.
     */
    private String intro = "";
    private boolean tracked = false;//话题标题是否已上报

    public static final String SUBJECT_IMG = "subject_Img";

    public static final int STATE_LOADING = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_ERROR = 2;


    @Override
    protected BaseLogic creatLogic() {
        // The returned object becomes the logic that getSubjectDetail casts back to
        // SubjectListRequest, so both must stay the same type.
        return loginOneKey();
    }
    protected SubjectListRequest loginOneKey() {
        return new SubjectListRequest(TAG, this);
    }


    @Override
    protected void readIntentData(Intent intent) {
        // Both extras are optional. Without an id, subjectId stays 0 and the fragments start with
        // topic id 0. A non-numeric id string makes parseInt throw NumberFormatException.
        if (intent != null && intent.getExtras() != null) {
            String subjectStr = intent.getStringExtra(SUBJECTID);
            if (!TextUtils.isEmpty(subjectStr)) {
                subjectId = Integer.parseInt(subjectStr);
            }
            String imgStr = intent.getStringExtra(SUBJECT_IMG);
            if (!TextUtils.isEmpty(imgStr)) {
                subjectImg = imgStr;
            }
        }
    }

    @Override
    protected void initClass() {
        errView = new ErrViewUtil(this);
    }

    private void setHeadImage(String headUrl) {
        headImage.setCustomImgUrl(headUrl);
        // Loads the same URL into the second view through loadResizedImage. The scroll listener
        // drives that view's alpha.
        virtualImage.loadResizedImage(headUrl, 25);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_subject_detail;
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
    protected void findViews() {
        findLayerViews();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        newRadio = (RadioButton) findViewById(R.id.btu_new);
        heatRadio = (RadioButton) findViewById(R.id.btu_heat);
        expandIcon = (ImageView) findViewById(R.id.expand_view);
        moreBtn = (ImageView) findViewById(R.id.two_btn);
        expandLayout = findViewById(R.id.layout_expand_view);
        expandText = (TextView) findViewById(R.id.tv_expand);
        introView = (ReplysView) findViewById(R.id.content);
        titleText = (TextView) findViewById(R.id.subject_title_tv);
        personText = (TextView) findViewById(R.id.subject_person_tv);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        applyBtn = (ImageView) findViewById(R.id.to_apply);
        scrollLayout = (ScrollableLayout) findViewById(R.id.sl_root);
        virtualImage = (FrescoDraweeView) findViewById(R.id.virtual);
        coverImage = (ImageView) findViewById(R.id.coverIv);
        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);
    }

    @Override
    protected void initViews() {
        removeAllFragments();
        fragments = new ArrayList<>();
        moreBtn.setImageResource(R.drawable.more_icon);
        // Page 0 gets type 1 and page 1 gets type 0. getSubjectDetail and dispatchTabResult rely
        // on this same pairing of page index and type.
        SubjectTabFragment fragment = new SubjectTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        fragment.setArguments(bundle);
        fragment.setTopicId(subjectId);
        fragments.add(fragment);

        fragment = new SubjectTabFragment();
        bundle = new Bundle();
        bundle.putInt("type", 0);
        fragment.setArguments(bundle);
        fragment.setTopicId(subjectId);
        fragments.add(fragment);

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
        // A limit equal to the page count keeps both fragments alive, so dispatchTabResult can
        // feed either one while the other is on screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The screen opens on page 1, so the first request from beginAction uses that page's type,
        // 0.
        viewPager.setCurrentItem(1);

        coverImage.setAlpha(0.3f);
        titleView.setText("");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setColorSchemeColors(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // The spinner stops 350 px below the top without scaling.
        swipeRefreshLayout.setProgressViewEndTarget(false, 350);
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.title), null);
        // With a translucent status bar, the header is the 160dp height minus the status bar
        // height. For example, at density 3 with a 72 px bar it is 480 - 72 = 408 px. The title
        // block also gets fixed top and side margins.
        if (StatusBarHelper.isStatusBar()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(getApplicationContext(), 160) - ToolUtils.getStatusBarHeight(getApplicationContext()));
            findViewById(R.id.header).setLayoutParams(layoutParams);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = ToolUtils.dip2px(getApplicationContext(), 40);
            params.leftMargin = params.rightMargin = ToolUtils.dip2px(getApplicationContext(), 20);
            findViewById(R.id.subject_title_layout).setLayoutParams(params);
        }
    }

    @Override
    protected void addListeners() {
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog needs a loaded detail, so nothing opens before the first type 2
                // callback.
                if (subjectDetail == null)
                    return;
                // goPasswordLogin starts login and returns false when the user is not logged in,
                // so the dialog only opens for a logged-in user.
                if (goPasswordLogin()) {
                    UmsEventReporter.reportWholePublish(4);
                    // The dialog is created once and reused. Each show hands it the latest detail.
                    if (applyDialog == null) {
                        applyDialog = new SendDynamicDialog(SubjectDetailActivity.this, 4);
                    }
                    applyDialog.setSubject(subjectDetail);
                    applyDialog.show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubjectReporter.reportMore();
                // Opens the list in FOR_LOOK mode. Picking a topic there posts RelationEvent 8,
                // which onEventMainThread answers by closing this page.
                ActivityUtils.toSubjectList((ContextProvider) SubjectDetailActivity.this, SubjectListActivity.FOR_LOOK);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Mirrors swipes onto the radio buttons. The radio listeners move the pager in the
                // other direction.
                switch (i) {
                    case 0:
                        newRadio.setChecked(true);
                        SubjectReporter.reportNew();
                        break;
                    case 1:
                        heatRadio.setChecked(true);
                        SubjectReporter.reportHot();
                        break;
                }
                // Until a detail arrives, the fragment keeps the id given in initViews.
                if (subjectDetail != null) {
                    fragments.get(i).setTopicId(subjectDetail.getID());
                    fragments.get(i).setSubjectDetail(subjectDetail);
                }
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        scrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int currentY, int maxY) {
                KGLog.d("StyleSongsActivity", "currentY:" + currentY + "   maxY:" + maxY);
                // Alpha runs from 0 at the top to 1 at maxY. For example, currentY 150 of maxY 300
                // gives 0.5.
                virtualImage.setAlpha((float) currentY / (float) maxY);
                if (swipeRefreshLayout.isRefreshing()) {
                    // 如果是正在刷新，什么都不做
                } else {
                    if (currentY == 0) {
                        // 如果是完全展开，进行刷新控制
                        updateRefreshEnabled();
                    } else {
                        // 其它位置，禁用刷新
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });

        newRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        heatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        //介绍展开折叠
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips first, so the branches below describe the target state, not the
                // current one.
                expanded = !expanded;
                introView.clearAnimation();
                final int height = introView.getHeight();
                // Line height comes from the current height. When expanding, the view shows
                // maxLines lines now; when collapsing, it shows all lines. Expanding 10 lines from
                // 90 px gives 90/3 = 30 px per line and a delta of 30*10 - 90 = 210. Collapsing
                // back gives 300/10 = 30 px and a delta of 30*3 - 300 = -210.
                final int lineHeight = height / (expanded ? maxLines : introView.getLineCount());
                final int delta; //要变化的高度
                if (expanded) {
                    //要变化为所有行的高度
                    delta = lineHeight * introView.getLineCount() - height;
                    // The icon turns 180 degrees about its centre, and fillAfter keeps it turned
                    // once the animation ends.
                    RotateAnimation animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    expandIcon.startAnimation(animation);
                    expandText.setText("收起");
                } else {
                    //要变化为maxLines行的高度
                    delta = lineHeight * maxLines - height;
                    RotateAnimation animation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    expandIcon.startAnimation(animation);
                    expandText.setText("更多");
                }
                // The height moves linearly with interpolated time from height to height + delta
                // over 350 ms. TextView.setHeight replaces the maxLines limit set in
                // showSubjectDetail with an exact pixel height, which lets the full text show.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        introView.setHeight((int) (height + delta * interpolatedTime));
                    }
                };
                animation.setDuration(350);
                introView.startAnimation(animation);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No request is sent here, so the spinner has to be stopped now; no callback will
                // stop it later.
                if (!ToolUtils.checkNetwork(SubjectDetailActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    stopRefresh();
                    return;
                }
                // true skips the loading layout, since the swipe spinner is already showing.
                getSubjectDetail(true);
            }
        });

        //错误&无数据提示点击刷新
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                if (!ToolUtils.checkNetwork(SubjectDetailActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                // The retry shows the loading layout and the content view in place of the error
                // view.
                getSubjectDetail(false);
                errView.showContent();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetOrServerErrClick() {
                if (!ToolUtils.checkNetwork(SubjectDetailActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getSubjectDetail(false);
                errView.showContent();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoDataClick() {
                if (!ToolUtils.checkNetwork(SubjectDetailActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getSubjectDetail(false);
                errView.showContent();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void beginAction() {
        if (!TextUtils.isEmpty(subjectImg)) {
            setHeadImage(subjectImg);
        }
        // The scroll helper needs the current page's fragment as provider before any scroll or
        // refresh check runs.
        scrollLayout.getHelper().setProvider(fragments.get(viewPager.getCurrentItem()));
        // An offline start shows the no-network view, hides loading and sends no request.
        if (!ToolUtils.checkNetwork(this)) {
            errView.showNoWifi();
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        getSubjectDetail(false);
    }

    /**
     * Only the list type passed to loadTopics depends on the page. Page 0 sends 1 and page 1 sends
     * 0, matching each fragment's type argument.
     */
    public void getSubjectDetail(boolean fromRefresh) {
        // Pull-to-refresh passes true, because its spinner takes the place of the loading layout.
        if (!fromRefresh) {
            loadingLayout.setVisibility(View.VISIBLE);
            errView.showContent();
        }
        switch (viewPager.getCurrentItem()) {
            case 0:
                ((SubjectListRequest) logic).loadTopics(1, subjectId);
                break;
            case 1:
                ((SubjectListRequest) logic).loadTopics(0, subjectId);
                break;
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        // Types 2 and 5 carry data. Types 3, 32501 and 32502 stop refreshing, and all but type 3
        // with an existing detail also hide loading and the expand control through goPhoneLogin.
        switch (type) {
            case 2://成功获取
                subjectDetail = (SubjectDetail) result.getReturnObject();
                showSubjectDetail(subjectDetail);
                break;
            case 5://动态列表返回
                // getArg1 gives the list type, 0 or 1, which picks the target fragment.
                dispatchTabResult((ArrayList<Dynamic>) result.getReturnObject(), result.getArg1(), result);
                break;
            case 3://失败
                stopRefresh();
                // A failure before any detail has loaded leaves the empty view with refresh
                // disabled. Once a detail exists, the old content stays and only a non-empty
                // message is toasted.
                if (subjectDetail == null) {
                    errView.showNoData(result.getMessage());
                    goPhoneLogin();
                    swipeRefreshLayout.setEnabled(false);
                    return;
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 32501://服务器异常
                errView.showServerErr();
                goPhoneLogin();
                stopRefresh();
                break;
            case 32502://客户端网络错误
                goPhoneLogin();
                stopRefresh();
                // A fresh connectivity check decides between the no-network view and the
                // network-error view.
                if (!ToolUtils.checkNetwork(this)) {
                    errView.showNoWifi();
                    return;
                }
                errView.showNetErr();
                break;
        }
    }


    /**
     * Hides the loading layout and the expand control after a failed load.
     */
    private void goPhoneLogin() {
        loadingLayout.setVisibility(View.GONE);
        expandLayout.setVisibility(View.GONE);
    }


    /**
     * result不为空时，对应刷新各个fragment中的数据，否则显示暂无最新动态/最热动态
     */
    private void dispatchTabResult(ArrayList<Dynamic> result, int type, LogicResult logicResult) {
        // Both fragments get startLoad before one of them gets the result. The startLoad flag is
        // true only for fragment 0 when type 0 is dispatched, whether or not the list has data. A
        // non-empty list resets the target fragment and passes code 32500. A null or empty list
        // passes code 32503 without a reset.
        if (result != null && !result.isEmpty()) {
            switch (type) {
                case 0://最热动态列表
                    fragments.get(1).startLoad(false);
                    fragments.get(0).startLoad(true);
                    // Type 0 data goes to fragment 1 and type 1 data to fragment 0, the pairing
                    // set in initViews.
                    fragments.get(1).resetData();
                    fragments.get(1).onLogicCallback(logicResult, 32500);
                    break;
                case 1://最新动态列表
                    fragments.get(1).startLoad(false);
                    fragments.get(0).startLoad(false);
                    fragments.get(0).resetData();
                    fragments.get(0).onLogicCallback(logicResult, 32500);
                    break;
            }
        } else {
            switch (type) {
                case 0://最热动态列表为空
                    // Moves to page 0 without animation. This goes through onPageSelected, so the
                    // radio button, the scroll provider and the refresh state follow.
                    selectFirstTab();
                    fragments.get(0).startLoad(true);
                    fragments.get(1).startLoad(false);
                    fragments.get(1).onLogicCallback(logicResult, 32503);
                    break;
                case 1://最新动态列表为空
                    fragments.get(0).startLoad(false);
                    fragments.get(1).startLoad(false);
                    fragments.get(0).onLogicCallback(logicResult, 32503);
                    break;
            }
        }
    }


    /**
     * 显示话题详情，并同步给各个fragment
     */
    private void showSubjectDetail(SubjectDetail subject) {
        // Runs even for a null subject, so the error view and the spinner are cleared either way.
        errView.showContent();
        stopRefresh();
        if (subject != null) {
            // The title is reported once per activity instance, not on every refresh.
            if (tracked == false) {
                SubjectReporter.reportEvent(subject.getTitle());
                tracked = true;
            }
            // A title "abc" shows as "#abc#".
            titleText.setText(String.format("#%s#", subject.getTitle()));
            personText.setText(String.format("-  阅读量 :%s -", subject.getPv()));
            if (TextUtils.isEmpty(subject.getIntro())) {
                introView.setVisibility(View.GONE);
                expandLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else if (!(TextUtils.isEmpty(intro) || TextUtils.isEmpty(subject.getIntro())) && intro.equals(subject.getIntro())) {
                loadingLayout.setVisibility(View.GONE);
            } else {
                intro = subject.getIntro();
                introView.setVisibility(View.VISIBLE);
                introView.setText("简介：" + subject.getIntro());
                // Line count is known only after layout, so the check is posted and retried every
                // 100 ms while it is still 0. The loading layout stays visible until then.
                introView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (introView.getLineCount() == 0) {
                            introView.postDelayed(this, 100);
                        } else {
                            introView.setMaxLines(maxLines);
                            if (introView.getLineCount() > maxLines) {
                                // The expand control appears only when the text has more lines
                                // than maxLines.
                                expandLayout.setVisibility(View.VISIBLE);
                            } else {
                                expandLayout.setVisibility(View.GONE);
                            }
                            loadingLayout.setVisibility(View.GONE);
                            expandText.setText("更多");
                            // Resets the toggle to collapsed to match the maxLines limit just
                            // applied.
                            expanded = false;
                        }
                    }
                });
            }
            // Both fragments get the id from the server's detail, replacing the id parsed from the
            // intent.
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).setTopicId(subject.getID());
                fragments.get(i).setSubjectDetail(subject);
            }
            // The detail's image replaces the one passed in the intent.
            setHeadImage(subject.getImg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        intro = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns whether the user is logged in, and starts login when not.
     */
    private boolean goPasswordLogin() {
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return false;
        }
        return true;
    }

    public void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void selectFirstTab() {
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 从话题列表进入新的话题详情时关闭当前页面
     */
    public void onEventMainThread(RelationEvent event) {
        // On type 8, which SubjectListActivity posts before opening another detail, this page
        // closes.
        if (event.type == 8) {
            finish();
        }
    }

    private void selectTab(int index) {
        // Runs on every page change, so refresh permission always follows the visible fragment's
        // scroll position.
        scrollLayout.getHelper().setProvider(fragments.get(index));
        // 选中tab后，根据helper控制刷新是否允许使用
        updateRefreshEnabled();
    }

    private void updateRefreshEnabled() {
        if (scrollLayout.getHelper().isAtTop()) {
            // 允许刷新，并允许scrollLayout的拦截
            swipeRefreshLayout.setEnabled(true);
            // The flag is set on scrollLayout and passed up to its parents, stopping them from
            // intercepting the rest of the current gesture.
            scrollLayout.requestDisallowInterceptTouchEvent(true);
        } else {
            // 不允许刷新
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With RESULT_OK, request 1001 carries the picked image paths, which open the post screen
        // together with the current detail. A null intent is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1001:
                KGLog.d("多选图集返回...");
                if (data == null) return;
                ArrayList<String> paths = data.getStringArrayListExtra("RESULT_IMG_PATH");
                ActivityUtils.toPostSubject(this,subjectDetail, paths);
                break;
            }
        }
    }
}
