/*
 * Shows the fan ranking screen for one user: a header with that user's photo, badge, background
 * and name, two pager tabs each holding a DokiFansTopTenFragment (index 0 the day board, index 1
 * the total board), and a footer with the viewer's own place and value. One request through
 * DokiTaskLogic.loadDokiInfo returns a DokiFansTopTen, which onLogicCallback passes to both
 * fragments and to updateRankInfo. The board is kept in topTen so that switching tabs can redraw
 * the footer without a new request. The ScrollableLayout is pointed at the current fragment's list
 * whenever the page changes, and ErrViewUtil's error views retry the same request.
 */
package com.dalvotix.client.doki.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.doki.entity.DokiFansTopTen;
import com.dalvotix.client.doki.fragments.DokiFansTopTenFragment;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.ui.adapter.TabPagerController;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DikiFansTopTenActivity extends SingBaseCompatActivity implements View.OnClickListener {
    public static final int FROM_VISITOR = 1;
    /**
     * Holds the two board fragments in the order the pager shows them; both handleTopTenResult and
     * the page listener read them by index.
     */
    private TabPagerController<TDataListFragment> fragmentTabs;
    private User user;
    private int fromSource = 0;
    private FrescoDraweeView headImg, fansHeadImg, topBackImg;
    private ImageView bigVImg, rightButton, userVImg, liveImg;
    private TextView nameTv, descTv, valueTv, liveTv, onlineStatusTv;
    private LinearLayout loadingLayout, liveLayout, bottomLayout;
    private RelativeLayout titleLayout;
    private ErrViewUtil errViewUtil;
    /**
     * Last board returned by the server; null until the first type 2 callback, and onPageSelected2
     * redraws the footer only once it is set.
     */
    private DokiFansTopTen topTen;

    private ScrollableLayout scrollLayout;
    private MagicIndicator magicIndicator;
    /**
     * The order of these titles must match the order in which initViews adds the fragments: day
     * first, then total.
     */
    private String[] tabTitles = {" 日榜 ", " 总榜 "};

    /**
     * getDokiFansTopTen casts the base class's logic field to DokiTaskLogic, so whatever is
     * returned here must be that type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected DokiTaskLogic loginOneKey() {
        return new DokiTaskLogic(TAG, this);
    }

    /**
     * Reads the User whose boards are shown from the user extra; without it user stays null and
     * initViews stops after the title.
     */
    @Override
    protected void readIntentData(Intent it) {
        if (it == null || it.getExtras() == null) {
            return;
        }
        user = (User) it.getExtras().getSerializable("user");
        fromSource = it.getExtras().getInt("from");
    }

    @Override
    protected void initClass() {
        errViewUtil = new ErrViewUtil(this);
        // All three retry callbacks do the same thing: when the device is offline they only show a
        // toast, otherwise they send the request again, swap the error view back to the content,
        // and show the loading layout.
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                if (!ToolUtils.checkNetwork(DikiFansTopTenActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getDokiFansTopTen();
                errViewUtil.showContent();
                loadingLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onNetOrServerErrClick() {
                if (!ToolUtils.checkNetwork(DikiFansTopTenActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getDokiFansTopTen();
                errViewUtil.showContent();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoDataClick() {
                if (!ToolUtils.checkNetwork(DikiFansTopTenActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getDokiFansTopTen();
                errViewUtil.showContent();
                loadingLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * findLayerViews runs first so the title bar views exist before initViews uses them.
     */
    @Override
    protected void findViews() {
        findLayerViews();
        titleLayout = findViewById(R.id.client_common_title_rl);
        headImg = findViewById(R.id.head_img);
        userVImg = findViewById(R.id.user_v);
        scrollLayout = (ScrollableLayout) findViewById(R.id.sl_root);
        topBackImg = findViewById(R.id.top_back_img);
        fansHeadImg = findViewById(R.id.doki_fans_head_img);
        bigVImg = findViewById(R.id.big_v);
        nameTv = findViewById(R.id.name_tv);
        descTv = findViewById(R.id.doki_fans_desc_tv);
        valueTv = findViewById(R.id.doki_fans_value_tv);

        onlineStatusTv = findViewById(R.id.online_status);
        liveLayout = findViewById(R.id.liveLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        bottomLayout = findViewById(R.id.bottom_layout);
        liveImg = findViewById(R.id.liveIV);
        liveTv = findViewById(R.id.liveTV);

        magicIndicator = findViewById(R.id.magic_indicator);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Binds the indicator to the ViewPager using the two tab titles, so tapping a title and
        // swiping the pager stay in step.
        MagicIndicatorHelper.init(24, 14, this, magicIndicator, viewPager, Arrays.asList(tabTitles));

    }

    /**
     * Overrides the base lookup to also fetch the right button. The back button closes the screen,
     * and the right button calls goPhoneLogin, which opens a dialog with the doki_fans_rules_tips
     * text and no action buttons.
     */
    @Override
    protected void findLayerViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        rightButton = (ImageView) findViewById(R.id.right_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPhoneLogin();
            }
        });
    }

    @Override
    protected void initViews() {
        // Clears fragments left over from an earlier instance before new ones are added to the
        // pager.
        removeAllFragments();
        titleView.setText("亲粉榜");
        backButton.setVisibility(View.VISIBLE);
        titleLayout.setBackgroundColor(Color.TRANSPARENT);
        if (user == null) {
            return;
        }
        headImg.setImageURI(user.getPhoto());
        HonorPicLoader.loadHonorPic(user.getBigv(), bigVImg);
        User.MusicianSttleInfo info = user.getMusicianSttleInfo();
        // The musician avatar is used as the header background only when the settle info has an
        // area; otherwise the user's UBG image is used.
        if (info != null && info.getArea() != null) {
            topBackImg.setImageURI(info.getAvatar());
        } else {
            topBackImg.setImageURI(user.getUBG());
        }
        nameTv.setText(user.getName());


        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.client_common_title_layout),null);

        // Index 0 gets fansType 1 and index 1 gets fansType 2, matching tabTitles; showTopTen in
        // each fragment uses that value to choose the day or the total list.
        fragmentTabs = new TabPagerController<>(this);
        fragmentTabs.setTabMode(2);
        fragmentTabs.addFragment(DokiFansTopTenFragment.newInstance(user.getId(), 1));
        fragmentTabs.addFragment(DokiFansTopTenFragment.newInstance(user.getId(), 2));

        fragmentTabs.setPageChangeListener(new TabPagerController.PageChangeListener() {
            @Override
            public void onPageScrolled2(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected2(int position) {
                // Each page holds a DokiFansTopTenFragment, which implements
                // ScrollableViewProvider, so the cast holds and the outer layout scrolls the list
                // on the newly selected page.
                scrollLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider) fragmentTabs.getFragments().get(position));
                // Before the first result there is nothing to show, so the footer keeps whatever
                // it had.
                if (topTen != null) {
                    updateRankInfo(position);
                }
            }

            @Override
            public void onPageScrollStateChanged2(int i) {

            }
        });
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {
        // The fragments exist from initViews, but their lists are set up only when the pager lays
        // them out; a result that comes first is kept by showTopTen until then.
        getDokiFansTopTen();
        fragmentTabs.setup();
        // The screen opens on the total board. handleTopTenResult fills the footer for whichever
        // page is current when the result arrives.
        fragmentTabs.selectPage(1);
        scrollLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider) fragmentTabs.getFragments().get(fragmentTabs.getViewPager().getCurrentItem()));

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_doki_fans_top_ten;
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
    public void onClick(View v) {

    }

    private void goPhoneLogin() {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setTitle("规则");
        dialog.setExitText("知道了");
        dialog.setMessage(getResources().getString(R.string.doki_fans_rules_tips));
        dialog.hideButtons(true);
        dialog.show();
    }

    /**
     * Shows the loading layout and asks for the board of the displayed user; the answer comes back
     * in onLogicCallback.
     */
    public void getDokiFansTopTen() {
        loadingLayout.setVisibility(View.VISIBLE);
        ((DokiTaskLogic) logic).loadDokiInfo(user.getId());
    }

    /**
     * Loading is hidden for every callback type. Type 2 carries the board, types 3 and 7 show the
     * server message as a toast, type 6 shows the network error view, type 5 shows the server
     * error view, and any other type changes nothing else.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int type) {
        loadingLayout.setVisibility(View.GONE);
        switch (type) {
            case 2:
                handleTopTenResult(logicResult);
                break;
            case 3:
            case 7:
                ToastUtils.show(DikiFansTopTenActivity.this, logicResult.getMessage());
                break;
            case 6:
                errViewUtil.showNetErr();
                break;
            case 5:
                errViewUtil.showServerErr();
                break;
        }
    }

    /**
     * Stores the board first so that later page changes can redraw the footer, then fills the
     * footer for the page now on screen, then hands the same board to both fragments.
     */
    private void handleTopTenResult(LogicResult logicResult) {
        // An exception at any step, such as a failed cast of the return object, is only printed
        // and stops the steps after it.
        try {
            topTen = (DokiFansTopTen) logicResult.getReturnObject();
            updateRankInfo(fragmentTabs.getViewPager().getCurrentItem());
            ((DokiFansTopTenFragment) fragmentTabs.getFragments().get(0)).showTopTen(topTen);
            ((DokiFansTopTenFragment) fragmentTabs.getFragments().get(1)).showTopTen(topTen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the footer for the given page: position 0 uses the day figures, and any other position
     * uses the total figures. When the user is logged out, the footer shows a login prompt, hides
     * the value, and opens login on click.
     */
    private void updateRankInfo(int position) {
        //登录状态展示处理
        if (!MyApplication.getInstance().isLogin) {
            descTv.setText("登录查看你为TA贡献的应援值排名");
            valueTv.setVisibility(View.GONE);
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLogin();
                }
            });
        } else {
            // Made visible here and hidden again below when the viewer has no value on the chosen
            // board.
            valueTv.setVisibility(View.VISIBLE);
            //设置头像
            UserSign sign = ToolUtils.loadObjectFromFile(DikiFansTopTenActivity.this, "signsx.data");
            // The viewer's avatar and badge come from a UserSign object loaded from a local file,
            // not from the server result; when it is missing, the previous images stay.
            if (sign != null && sign.getUser() != null) {
                fansHeadImg.setImageURI(sign.getUser().getPhoto());
                HonorPicLoader.loadHonorPic(sign.getUser().getBigv(), userVImg);
            }
            //设置描述和应援值
            if (position == 0) {
                // Three cases: a value of 0 or less shows the not-ranked text and hides the value;
                // a positive value with rank "0" shows the not-ranked text but keeps the value;
                // otherwise both are shown. For example, day value 120 with day rank "3" gives
                // 日榜NO.3 and 累计贡献应援值120.
                if (topTen.getDayValue() > 0) {
                    if (TextUtils.equals("0", topTen.getDayRank())) {
                        descTv.setText("暂未上榜");
                        valueTv.setText(String.format("累计贡献应援值%s", String.valueOf(topTen.getDayValue())));
                    } else {
                        descTv.setText(String.format("日榜NO.%s", topTen.getDayRank()));
                        valueTv.setText(String.format("累计贡献应援值%s", String.valueOf(topTen.getDayValue())));
                    }
                } else {
                    descTv.setText("暂未上榜");
                    valueTv.setVisibility(View.GONE);
                }
            } else {
                // Same three cases as the day branch, using the total value and total rank and the
                // 总榜 prefix.
                if (topTen.getTotalValue() > 0) {
                    if (TextUtils.equals("0", topTen.getTotalRank())) {
                        descTv.setText("暂未上榜");
                        valueTv.setText(String.format("累计贡献应援值%s", String.valueOf(topTen.getTotalValue())));
                    } else {
                        descTv.setText(String.format("总榜NO.%s", topTen.getTotalRank()));
                        valueTv.setText(String.format("累计贡献应援值%s", String.valueOf(topTen.getTotalValue())));
                    }
                } else {
                    descTv.setText("暂未上榜");
                    valueTv.setVisibility(View.GONE);
                }
            }
        }
    }
}
