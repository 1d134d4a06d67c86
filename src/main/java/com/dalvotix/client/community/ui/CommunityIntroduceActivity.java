/*
 * Shows a community's introduction page. The community entity comes from the launching Intent and
 * fills a header that can be zoomed. A PostListRequest logic object loads the rest, and its result
 * builds a single CommunityIntroduceFragment inside a view pager. The resting sizes computed in
 * initClass are shared by open and close, which stretch the header while the scroll layout is
 * over-pulled and then animate it back. Loading and error states go through loadingLayout and
 * ErrViewUtil, whose retry buttons call beginAction again. circleInfo must be read before
 * initClass, initViews and beginAction use it.
 */
package com.dalvotix.client.community.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.SwipeRefreshViewPager;
import com.zaltatro.common.widget.ZoomScrollableLayout;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.active.BindCircleMusicianActivity;
import com.dalvotix.client.community.active.entity.event.BindCircleSubmit;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.CommunityManageEntity;
import com.dalvotix.client.community.fragments.CommunityIntroduceFragment;
import com.dalvotix.client.community.list.PostListRequest;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * Registers itself as the ZoomListener of scrollableLayout in addListeners, so the layout drives
 * open and close.
 */
public class CommunityIntroduceActivity extends SingBaseCompatActivity implements ZoomScrollableLayout.ZoomListener{
    public static final String KEY_BIG_TXT = "key_big_txt";
    public static final String KEY_B_MAX = "key_b_max";
    public static final String KEY_ENTITY = "key_entity";
    public static final String KEY_LIST = "key_list";
    public static final String KEY_SMALL_TXT = "key_small_txt";
    public static final String KEY_S_MAX = "key_s_max";
    private ArrayList<CommunityIntroduceFragment> fragments;
    /**
     * Resting sizes in pixels: the header width and the heights of imageLayout and headLayout that
     * close animates back to.
     */
    private  int baseWidth, headerHeight, collapsedHeight;
    private CmyInfoListDetailEntity circleInfo;
    int statusBarHeight;
    private ZoomScrollableLayout scrollableLayout;
    private SwipeRefreshViewPager viewPager;
    private TextView applyButton;
    private View titleLayout;
    private FrescoDraweeView imageView;
    private TextView nameText, followCountText, postCountText, communityIdText;
    private RelativeLayout imageLayout,loadingLayout,frontLayout,headLayout;
    private FrescoDraweeView headImage,virtualImage;
    private View coverView;
    private ImageView moreIcon;
    private ErrViewUtil errViewUtil;
    private HorizontalShareDialog shareDialog;

    @Override
    protected BaseLogic creatLogic() {
        // beginAction casts logic to PostListRequest, so any override of loginOneKey must still
        // return that type.
        return loginOneKey();
    }
    protected PostListRequest loginOneKey() {
        return new PostListRequest(TAG,this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_introduce;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }
    @Override
    protected void readIntentData(Intent data) {
        // finish does not stop the remaining setup hooks, which is why initClass, initViews,
        // beginAction and showFragments each guard against a null circleInfo.
        circleInfo = (CmyInfoListDetailEntity) data.getSerializableExtra(KEY_ENTITY);
        if (circleInfo==null){
            showToast("参数错误");
            finish();
        }
    }
    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
        baseWidth = ScreenMetrics.screenWidth;
        statusBarHeight= getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // Both heights start from a 160dp header. For example, at density 2 with a 50px status bar
        // and a 96px title bar, headerHeight is 320+50=370 and collapsedHeight is 320-96=224.
        headerHeight = DisplayUtil.dip2px(this,160)+statusBarHeight;
        collapsedHeight = DisplayUtil.dip2px(this,160)-getResources().getDimensionPixelSize(R.dimen.b_size_title_bar);
        if (circleInfo != null) {
            // Integer.parseInt throws NumberFormatException if the id is not numeric.
            CommunityManager.getInstance().loadUsers(Integer.parseInt(circleInfo.getId()));
        }
    }

    @Override
    protected void findViews() {
        viewPager = (SwipeRefreshViewPager) findViewById(R.id.viewPager);
        scrollableLayout = (ZoomScrollableLayout) findViewById(R.id.scrollableLayout);
        titleLayout=findViewById(R.id.client_common_title_layout);
        imageView = (FrescoDraweeView) findViewById(R.id.image);
        nameText = (TextView) findViewById(R.id.nameTv);
        followCountText = (TextView) findViewById(R.id.followCountTv);
        postCountText = (TextView) findViewById(R.id.postCountTv);
        communityIdText = (TextView) findViewById(R.id.communityId);
        applyButton = (TextView) findViewById(R.id.apply_support);
        imageLayout=(RelativeLayout) findViewById(R.id.imageLayout);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        virtualImage = (FrescoDraweeView) findViewById(R.id.virtual);
        coverView = findViewById(R.id.coverIv);
        loadingLayout=(RelativeLayout) findViewById(R.id.loadingLayout);
        frontLayout=(RelativeLayout) findViewById(R.id.rl_find_front);
        headLayout=(RelativeLayout) findViewById(R.id.headLayout);
        moreIcon=(ImageView) findViewById(R.id.more_iv);
        findLayerViews();
    }

    @Override
    protected void initViews() {
        removeAllFragments();
        if(circleInfo!=null&&circleInfo.isApply_support()){
            // Statuses 0 and 3 show the button with its layout text, 2 shows it with the pending
            // label, and any other value hides it; where default sits among the cases has no
            // effect on matching.
            switch (circleInfo.getCircle_apply_status()){
                case 0:
                    applyButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    applyButton.setVisibility(View.GONE);
                    break;
                case 2:
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText("申请中");
                    break;
                case 3:
                    applyButton.setVisibility(View.VISIBLE);
                    break;
            }
        }else{
            applyButton.setVisibility(View.GONE);
        }
        titleView.setTextSize(20);
        titleView.getPaint().setFakeBoldText(true);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        errViewUtil=new ErrViewUtil(this);
        // Only when a translucent status bar is used are the two header layouts given the computed
        // heights, so the image extends under the status bar.
        if(StatusBarHelper.isStatusBar()){
            StatusBarHelper.setTranslucentStatusBar(this,getWindow(),titleLayout,null);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,collapsedHeight);
            headLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            imageLayout.setLayoutParams(params2);
        }
        // The title bar starts fully transparent and the title text starts at alpha 0; the scroll
        // listener fades the text in as the header collapses.
        titleLayout.setBackgroundColor(0);
        scrollableLayout.setSlide(false);
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        titleView.setAlpha(0);
        if (circleInfo!=null) {
            imageView.setImageURI(circleInfo.getImage());
            headImage.setImageURI(circleInfo.getImage());
            // virtualImage shows the same cover and starts visible, and the scroll listener then
            // sets its alpha together with the title.
            virtualImage.loadResizedImage(circleInfo.getImage(),25);
            nameText.setText(circleInfo.getTitle());
            titleView.setText(TextUtils.isEmpty(circleInfo.getTitle())?"圈子":circleInfo.getTitle());
            // Joins the follower count with the member name, e.g. 120 and a name N give "120个N".
            followCountText.setText(String.format("%s个%s", circleInfo.getAttend_cnt(), circleInfo.getMember_name()));
            postCountText.setText(String.format("%s个贴子", circleInfo.getPost_cnt()));
            communityIdText.setText(String.format("圈子号：%s", circleInfo.getId()));
        }
        moreIcon.setImageResource(R.drawable.cmy_omtrpdice_share_icon);
    }
    /**
     * Lowers only the locally held follower count by one and redraws the label; nothing is sent to
     * the server here.
     */
    public void subCareNum(){
        circleInfo.setAttend_cnt(circleInfo.getAttend_cnt() -1);
        followCountText.setText(String.format("%s个%s", circleInfo.getAttend_cnt(), circleInfo.getMember_name()));
    }
    public void onEventMainThread(BindCircleSubmit submit){
        // Marks the application as pending locally, so the next tap on applyButton shows the
        // under-review toast; the button text is not changed here.
        circleInfo.setCircle_apply_status(2);
    }
    @Override
    protected void addListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(circleInfo==null){
                    return;
                }
                // Users who are not logged in are sent to login before any stats are reported.
                if(!MyApplication.getInstance().isLogin){
                    toLogin();
                    return;
                }

                CommunityStats.reportCircleFansApply();

                // 0 and 3 start BindCircleMusicianActivity only for a member of this community, 1
                // does nothing, and 2 only shows a toast.
                switch (circleInfo.getCircle_apply_status()){
                    case 0:
                    case 3:
                        // Membership is checked against the user object that
                        // ToolUtils.loadObjectFromFile returns.
                        if(CommunityManager.getInstance().isMember(ToolUtils.loadObjectFromFile(CommunityIntroduceActivity.this,"").getUser(),Integer.parseInt(circleInfo.getId()))) {
                            Intent bindIntent = new Intent(CommunityIntroduceActivity.this, BindCircleMusicianActivity.class);
                            bindIntent.putExtra("block_id", circleInfo.getId());
                            startActivity(bindIntent);
                        }else{
                            showToast("请拜托管理员申请应援");
                        }
                        break;
                    case 1:

                        break;
                    case 2:
                        showToast("应援圈子已经在审核中了~");
                        break;

                }
            }
        });

        scrollableLayout.setOnZoomScrollListener(this);

        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int currentY, int duration) {
                // The float cast prevents integer division. For example, currentY 112 with a
                // duration of 224 gives alpha 0.5; without the cast the result would stay 0 until
                // the end.
                virtualImage.setAlpha((float) currentY/duration);
                titleView.setAlpha((float) currentY/duration);
            }
        });

        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                // Each of the three retry callbacks behaves the same way: it shows a no-network
                // toast when offline and otherwise reloads through beginAction.
                if (!ToolUtils.checkNetwork(CommunityIntroduceActivity.this)) {
                    ToolUtils.showToast(CommunityIntroduceActivity.this,R.string.err_no_net);
                } else {
                    beginAction();
                }
            }

            @Override
            public void onNetOrServerErrClick() {
                if (!ToolUtils.checkNetwork(CommunityIntroduceActivity.this)) {
                    ToolUtils.showToast(CommunityIntroduceActivity.this,R.string.err_no_net);
                } else {
                    beginAction();
                }
            }

            @Override
            public void onNoDataClick() {
                if (!ToolUtils.checkNetwork(CommunityIntroduceActivity.this)) {
                    ToolUtils.showToast(CommunityIntroduceActivity.this,R.string.err_no_net);
                } else {
                    beginAction();
                }
            }
        });
        backButton.setBackgroundColor(0);
        moreIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The dialog is built once with circleInfo and reused; its listener is replaced on
                // every tap.
                if (shareDialog == null)
                    shareDialog = new HorizontalShareDialog(CommunityIntroduceActivity.this,circleInfo);
                shareDialog.setShareListener(new ShareListener() {
                    @Override
                    public void onStart(int showNo) {
                        // Only the start of a share is reported. Completion, cancellation and
                        // errors are ignored.
                        CommunityStats.reportCircleShare(CommunityStats.getPageTypeIndex(showNo));
                    }

                    @Override
                    public void onComplete(int showNo, ShareCompleteInfo info) {

                    }

                    @Override
                    public void onCancel(int showNo, ShareCancel cancel) {

                    }

                    @Override
                    public void onError(int showNo, ShareError error) {

                    }
                });
                shareDialog.show();
            }
        });
    }

    @Override
    protected void beginAction() {
        // Shows the loading overlay and clears any error view before the request. The result
        // arrives in onLogicCallback.
        loadingLayout.setVisibility(View.VISIBLE);
        errViewUtil.showContent();
        if(circleInfo!=null) {
            ((PostListRequest) logic).loadRanking(circleInfo.getId());
        }
    }
    @Override
    public void open(int scrollY) {
        // Grows both layouts by the pull distance. For example, scrollY 100 on a 1080px screen
        // makes each layout 1180px wide, and imageLayout headerHeight+100 tall.
        ViewGroup.LayoutParams layoutParams=imageLayout.getLayoutParams();
        layoutParams.width=baseWidth+scrollY;
        layoutParams.height=headerHeight+scrollY;
        imageLayout.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2=headLayout.getLayoutParams();
        layoutParams2.width=baseWidth+scrollY;
        layoutParams2.height=collapsedHeight+scrollY;
        headLayout.setLayoutParams(layoutParams2);

    }
    @Override
    public void close() {
        // The starting sizes are captured once, so each animation frame interpolates from fixed
        // values rather than from sizes it has already shrunk.
        final ViewGroup.LayoutParams imageParams=imageLayout.getLayoutParams();
        final float beginWidth=(float)imageLayout.getLayoutParams().width;
        final float beginHeight=(float)imageLayout.getLayoutParams().height;
        final float beginHeight2=(float)headLayout.getLayoutParams().height;
        final float beginWidth2=(float)headLayout.getLayoutParams().width;
        final ViewGroup.LayoutParams headParams=headLayout.getLayoutParams();
        // Animates a ratio from 0 to 1 over 200ms, and each frame sets size = begin - (begin -
        // resting) * ratio. For example, a height of 655 returning to 555 is 605 at ratio 0.5.
        ValueAnimator animator= ObjectAnimator.ofFloat(0f,1f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                imageParams.width= (int) (beginWidth-(beginWidth-baseWidth)*ratio);
                imageParams.height= (int) (beginHeight-(beginHeight-headerHeight)*ratio);
                imageLayout.setLayoutParams(imageParams);
                headParams.width=(int) (beginWidth2-(beginWidth2-baseWidth)*ratio);
                headParams.height=(int) (beginHeight2-(beginHeight2-collapsedHeight)*ratio);
                headLayout.setLayoutParams(headParams);
            }
        });
        animator.start();
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        // arg1 and arg2 are passed through unchanged to the fragment.
        int notUser =result.getArg1();
        int notMaster =result.getArg2();
        String[]presetStr=null;
        if(!TextUtils.isEmpty(result.getStr1()))
            presetStr=result.getStr1().split("DDT");
        String bigText=null;
        String smallText=null;
        if(presetStr!=null&&presetStr.length>=2){
            bigText=presetStr[0];
            smallText=presetStr[1];
        }
        // 513 shows the returned list, 32503 shows an empty list, 32501 and 32504 show the server
        // message, and 32502 shows the network error view or, when offline, the no-wifi view.
        // Other codes change nothing, so the loading overlay stays up.
        switch (code) {
            case 513:
                showFragments((ArrayList<CommunityManageEntity>)result.getReturnObject(),notUser,notMaster,bigText,smallText);
                break;
            case 32503:
                showFragments(new ArrayList<CommunityManageEntity>(),notUser,notMaster,bigText,smallText);
                break;
            case 32501:
            case 32504:
                showServerError(result.getMessage());
                break;
            case 32502:
                goPasswordLogin();
                if (!ToolUtils.checkNetwork(CommunityIntroduceActivity.this)) {
                    goPhoneLogin();
                } else {
                    goPasswordLogin();
                }
                break;
        }
    }
    /**
     * 显示fragment
     *
     * @param info
     */
    protected void showFragments(ArrayList<CommunityManageEntity> info,int notUser,int notMaster,String bigText,String smallText) {
        // Sliding stays disabled from initViews until data arrives, so the header cannot be
        // scrolled over an empty pager.
        scrollableLayout.setSlide(true);
        errViewUtil.showContent();
        loadingLayout.setVisibility(View.GONE);
        if(circleInfo==null){
            return;
        }
        // Each call appends a fragment and installs a fresh adapter over the whole list. The
        // scroll helper always takes index 0, so the first fragment built stays the scroll
        // provider.
        fragments.add(CommunityIntroduceFragment.newInstance(circleInfo,info,notUser,notMaster,bigText,smallText));
        viewPager.setAdapter(new FragmentListPagerAdapter<>(
                getSupportFragmentManager(), fragments));
        scrollableLayout.getHelper().setProvider(fragments.get(0));
    }
    protected void showServerError(String err) {
        // Every error path hides the loading overlay so the error view is not covered.
        errViewUtil.showServerErr(err);
        loadingLayout.setVisibility(View.GONE);
    }
    protected void goPasswordLogin() {
        // Shows the generic network error view, whose retry calls beginAction.
        errViewUtil.showNetErr();
        loadingLayout.setVisibility(View.GONE);
    }
    protected void goPhoneLogin() {
        // Shows the no-wifi view. Its retry reloads only once a network check passes.
        errViewUtil.showNoWifi();
        loadingLayout.setVisibility(View.GONE);
    }
}
