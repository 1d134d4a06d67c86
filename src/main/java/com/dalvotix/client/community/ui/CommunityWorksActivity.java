/*
 * Shows one community's works page: a header image that can be pulled to zoom, a blurred copy of
 * the image, the community's description and counts, and a two-tab pager holding a song fragment
 * and a recording fragment. readIntentData must find a block id and a CmyInfoListDetailEntity in
 * the extras, or it shows a toast and finishes. initViews then builds both fragments from that
 * block id, fills the header text and sizes the header views. The ZoomScrollableLayout drives two
 * effects: scrolling fades in the blurred image, and pulling past the top enlarges the header
 * through the zoom listener, after which replyImage animates it back on release.
 */
package com.dalvotix.client.community.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.ZoomScrollableLayout;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.fragments.CommunityWorksFragment_Music;
import com.dalvotix.client.community.fragments.CommunityWorksFragment_Record;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.StickyNavLayout.ZoomImageView;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 类描述：圈作品页面
 */

public class CommunityWorksActivity extends SingBaseCompatActivity{

    private ZoomImageView topBackImg;
    private View blurBgView;
    private FrescoDraweeView blurBgImg;
    private ZoomScrollableLayout rootLayout;
    private View seatView;
    private int screenWidth;
    /**
     * Header height in pixels: the status bar height plus 160dp, set in initViews. The header
     * images, the blur overlay and the spacer are sized from it.
     */
    private int headerHeight;
    /**
     * Title bar height plus status bar height. The spacer view's resting height is headerHeight
     * minus this value.
     */
    private int titleBarHeight;
    private TextView descTv;
    private ViewPager viewPager;
    private ImageView moreIv;
    private TextView careNumTv;
    private TextView noteNumTv;
    private MagicIndicator magicIndicator;
    /**
     * Tab order must match the fragments list: index 0 is songs and index 1 is recordings.
     */
    private String[] tabTitles = {" 歌曲 "," 录音 "};
    private CommunityWorksFragment_Music musicFragment;
    private CommunityWorksFragment_Record recordFragment;
    /**
     * Pager pages in tab order. Each entry must implement ScrollableViewProvider, because the
     * scroll helper casts them to it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * -1 means no block id was passed; readIntentData closes the page while it is still -1.
     */
    private int blockId = -1;
    private CmyInfoListDetailEntity infoDetail;

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createWorksLogic();
    }

    protected TemplateListLoader createWorksLogic() {
        return null;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void readIntentData(Intent intent) {
        readPlayIntentData();
        if (intent!=null&&null!=intent.getExtras()) {
            // A missing key yields -1, which the check below treats as invalid input.
            blockId = intent.getExtras().getInt("CommunityBlockId",-1);
            infoDetail = (CmyInfoListDetailEntity) intent.getExtras().getSerializable("CommunityInfoListDetail");
        }
        // Both values are required. initViews also returns early when infoDetail is null, so a
        // page with bad extras binds nothing.
        if(blockId==-1||infoDetail==null){
            ToolUtils.showToast(this,"参数有误!!");
            finish();
        }

    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (ViewPager)  findViewById(R.id.viewpager);
        moreIv = (ImageView) findViewById(R.id.more_iv);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        topBackImg = (ZoomImageView)  findViewById(R.id.id_stickynavlayout_top_back_img);
        rootLayout = (ZoomScrollableLayout)  findViewById(R.id.sl_root);
        seatView = findViewById(R.id.seatView);
        blurBgImg = (FrescoDraweeView) findViewById(R.id.blur_bg_img);
        blurBgView = findViewById(R.id.blur_bg_view);
        descTv = (TextView) findViewById(R.id.desc_tv);
        careNumTv = (TextView) findViewById(R.id.cmy_care_num_tv);
        noteNumTv = (TextView) findViewById(R.id.cmy_note_num_tv);

    }

    @Override
    protected void initViews() {

        removeAllFragments();
        if(infoDetail==null) return ;

        // Screen width and the heights below must be set before goPhoneLogin runs, because it
        // sizes every header view from them.
        screenWidth = ToolUtils.getWidth(MyApplication.getContext());
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // Example: with a 72 px status bar and 160dp converting to 480 px, headerHeight is 552.
        headerHeight = statusBarHeight + DisplayUtil.dip2px(this, 160);
        titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.b_size_title_bar) + statusBarHeight;

        if (StatusBarHelper.isStatusBar()){
            StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.client_common_title_layout), null);
        }


        musicFragment = CommunityWorksFragment_Music.newInstance(blockId,getPlayPage(),getPlaySource());
        recordFragment = CommunityWorksFragment_Record.newInstance(blockId);

        fragments.add(musicFragment);
        fragments.add(recordFragment);
        // With only two pages, this keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(),fragments));

        MagicIndicatorHelper.init(24,14,this,magicIndicator,viewPager, Arrays.asList(tabTitles));
        moreIv.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("圈内作品");

        topBackImg.setImageURI(infoDetail.getImage());
        blurBgImg.loadResizedImage(infoDetail.getImage(),10);
        descTv.setText(infoDetail.getDescription());
        // Joins the attend count and the member name with 个, for example 120 and a member name
        // give 120个 followed by that name.
        careNumTv.setText(String.format("%s个%s",infoDetail.getAttend_cnt(),infoDetail.getMember_name()));
        noteNumTv.setText(String.format("%s个帖子",infoDetail.getPost_cnt()));
        rootLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int currentY, int maxY) {
                // The alpha is the scroll fraction. At currentY 150 of maxY 300 the blurred image
                // is half visible, and it is fully opaque once fully scrolled.
                blurBgImg.setAlpha((float)currentY / maxY);
            }
        });
        // The first page supplies the scrollable view until the pager reports scrolling.
        rootLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider)fragments.get(0));
        // Sizes the header to rest size and registers the pull-to-zoom listener. It depends on the
        // sizes computed above.
        goPhoneLogin();
        // Reports tab 0 here because ViewPager does not call onPageSelected for the page shown at
        // start.
        CommunityStats.reportCircleWorks(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hands scroll control to the fragment at the position the pager reports, so the
                // layout checks the list that is on screen.
                rootLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider)fragments.get(position));
            }

            @Override
            public void onPageSelected(int position) {
                if(position==0){
                    CommunityStats.reportCircleWorks(0);
                }else{
                    CommunityStats.reportCircleWorks(1);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private ViewGroup.LayoutParams sizeLayoutParams(View view){
        // Reuses the view's existing params object and overwrites its size with the full header
        // size. The view must already have layout params from its layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = headerHeight;
        params.width = screenWidth;
        return params;
    }
    private void goPhoneLogin() {
        blurBgImg.setLayoutParams(sizeLayoutParams(blurBgImg));
        blurBgView.setLayoutParams(sizeLayoutParams(blurBgView));
        topBackImg.setLayoutParams(sizeLayoutParams(topBackImg));
        ViewGroup.LayoutParams params = seatView.getLayoutParams();
        // The spacer rests at the header height minus the title bar, for example 552 - 216 = 336
        // px.
        params.height = headerHeight-titleBarHeight;
        seatView.setLayoutParams(params);

        // Local copies give the anonymous listener the sizes fixed at registration time.
        int a = screenWidth;
        int b = headerHeight;
        //下拉放大,放开回弹动画
        ZoomScrollableLayout.ZoomListener zoomListener = new ZoomScrollableLayout.ZoomListener() {
            @Override
            public void open(int top) {//top:偏移量

                // The pull offset is added to both width and height. A 60 px pull on a 1080x552
                // header gives 1140x612.
                ViewGroup.LayoutParams imgParams = topBackImg.getLayoutParams();
                imgParams.width = a + top;
                imgParams.height = b + top;
                topBackImg.setLayoutParams(imgParams);
                // After this call blurBgView holds the same params object as topBackImg, so later
                // changes to that object resize both views.
                blurBgView.setLayoutParams(imgParams);

                ViewGroup.LayoutParams seatParams = seatView.getLayoutParams();
                seatParams.width = a;
                // The spacer grows by the same offset, so the content below moves down in step
                // with the image.
                seatParams.height = b-titleBarHeight+top;
                seatView.setLayoutParams(seatParams);

            }

            @Override
            public void close() {
                // On release, the enlarged header springs back to rest size.
                replyImage();//回弹动画
            }
        };

        //给自定义的当前页面的控件设置伸缩监听
        rootLayout.setOnZoomScrollListener(zoomListener);
    }
    //回弹动画

    public void replyImage() {

        // Animates the header and spacer over 200 ms from the size the pull left them at back to
        // rest size, moving each dimension in a straight line.
        final ViewGroup.LayoutParams imgParams = topBackImg.getLayoutParams();
        final ViewGroup.LayoutParams scrollParams = seatView.getLayoutParams();

        // Start sizes are captured once, so every frame works from the same starting values.
        final float w = topBackImg.getLayoutParams().width;// 图片当前宽度
        final float h = topBackImg.getLayoutParams().height;// 图片当前高度

        final float sh = scrollParams.height;//seatView当前高度



        // The animated value runs from 0 to 1 and is used as the fraction of the way back to rest
        // size.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration(200);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();

                //图片控件动画
                imgParams.width = (int) (w - (w - screenWidth) * cVal);
                // Example: with a start width of 1140 and a screen width of 1080, a fraction of
                // 0.5 gives 1110, and 1 gives exactly 1080.
                imgParams.height = (int) (h - (h - headerHeight) * cVal);

                topBackImg.setLayoutParams(imgParams);
                // Both views share imgParams, so the blur overlay keeps the image's size on every
                // frame.
                blurBgView.setLayoutParams(imgParams);

                //空的seatView控件动画
                int to = headerHeight - titleBarHeight;
                scrollParams.width = screenWidth;
                // The spacer eases from its pulled height to headerHeight minus titleBarHeight,
                // for example from 396 to 336 px, reaching 366 halfway.
                scrollParams.height = (int) (sh - (sh - to) * cVal);
                seatView.setLayoutParams(scrollParams);

            }
        });

        anim.start();

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_works;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {

    }
}
