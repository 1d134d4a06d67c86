/*
 * Runs the VIP purchase screen: a two-page ViewPager of tier cards on top, and below it two
 * purchase panels in vipItems, each over one child of vipLayout, with one shown at a time. A
 * VipInfoLoader, created as the activity logic, is asked for prices on every resume and for
 * details after the first user result. Its results come back in onLogicCallback keyed by task
 * number and are sent to the panels, the error view or the user binding. A page change updates the
 * pager margins, the indicator dots and the visible panel together. The needCard extra adds
 * promotion-card text and turns off the scroll divider toggle.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.coolshot.file.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.community.widget.NestedScrollView;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.analytics.UmsStatLogger;
import com.dalvotix.client.myhome.loader.VipInfoLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.ui.fragments.BuyVipTopItemFragment;
import com.dalvotix.client.myhome.vip.VipBuyPanel;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class BuyVipActivity extends SingBaseCompatActivity implements ViewPager.OnPageChangeListener {

    private ErrViewUtil errViewUtil;
    private ViewPager viewPager;
    private List<BuyVipTopItemFragment> fragments = new ArrayList<>();
    private ViewGroup.MarginLayoutParams pagerParams;
    private BuyVipTopItemFragment firstFragment;
    private BuyVipTopItemFragment secondFragment;
    private ArrayList<VipBuyPanel> vipItems;
    private User currentUser;
    private View loadingView;
    private UserCache userCache;
    private TextView tgkView;
    private TextView instructionsView;
    private LinearLayout indicatorLayout;
    private ViewGroup vipLayout;
    private View lineView;
    private NestedScrollView scrollLayout;
    private boolean needCard;

    @Override
    protected BaseLogic creatLogic() {
        // The result is stored as the base class logic field, which later code casts back to
        // VipInfoLoader to call loadVipPrices and loadDetail.
        return loginOneKey();
    }

    protected VipInfoLoader loginOneKey() {
        return new VipInfoLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Defaults to false when the extra is absent; when true, bindUser shows promotion-card
        // text and addListeners skips the divider scroll listener.
        needCard = intent.getBooleanExtra("needCard", false);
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
    protected int createContetntView() {
        return R.layout.activity_buy_vip;
    }

    @Override
    protected void initClass() {
        // Created here because findViews adds the two panels to this list, so it must exist before
        // findViews runs.
        vipItems = new ArrayList<>();
        errViewUtil = new ErrViewUtil(this);
        userCache = new UserCache(this, "client_user_cache8");
    }

    @Override
    protected void findViews() {
        findLayerViews();
        bindViews();
        // Panel index matches child index: vipItems.get(0) wraps the first vipLayout child and
        // get(1) the second, the same indices onLogicCallback and updatePageViews rely on.
        vipItems.add(new VipBuyPanel(1, vipLayout.getChildAt(0), this));
        vipItems.add(new VipBuyPanel(2, vipLayout.getChildAt(1), this));
    }

    private void bindViews() {
        instructionsView = findViewById(R.id.tv_instructions);
        viewPager = findViewById(R.id.vp);
        loadingView = findViewById(R.id.loadingLayout);
        tgkView = findViewById(R.id.tv_tgk);
        indicatorLayout = this.findViewById(R.id.indicatorLayout);
        vipLayout = this.findViewById(R.id.vipLayout);
        lineView = findViewById(R.id.line_view);
        scrollLayout = findViewById(R.id.scrollLayout);
    }

    @Override
    protected void initViews() {
        // Kept so onPageScrolled can rewrite the margins on this same object and apply it again.
        pagerParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("会员中心");
        helpButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        firstFragment = BuyVipTopItemFragment.newInstance(1);
        secondFragment = BuyVipTopItemFragment.newInstance(2);
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
        // With a limit of two, both pages of this two-page pager stay alive instead of being
        // destroyed when off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        int marginH = ToolUtils.dip2px(this, 4);
        int indicatorSize = ToolUtils.dip2px(this, 6);
        // One indicator per fragment, 6 dp high and wrap-content wide with 4 dp side margins;
        // updateIndicator later replaces these params with fixed widths.
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.b_shape_vip_indicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, indicatorSize);
            layoutParams.leftMargin = marginH;
            layoutParams.rightMargin = marginH;
            // the view id holds the page index the indicator jumps to
            imageView.setId(i);
            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    viewPager.setCurrentItem(v.getId());
                }
            });
            indicatorLayout.addView(imageView, layoutParams);
        }
    }

    /**
     * The dot at the selected position is marked selected and made twice as wide as it is high (12
     * dp by 6 dp); every other dot becomes a 6 dp square. A position outside the child range
     * leaves all dots unselected and square.
     */
    private void updateIndicator(int position) {
        int marginH = ToolUtils.dip2px(this, 4);
        int indicatorSize = ToolUtils.dip2px(this, 6);
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            if (i == position) {
                indicatorLayout.getChildAt(i).setSelected(true);
                layoutParams = new LinearLayout.LayoutParams(indicatorSize * 2, indicatorSize);
            } else {
                indicatorLayout.getChildAt(i).setSelected(false);
                layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            }
            layoutParams.leftMargin = marginH;
            layoutParams.rightMargin = marginH;
            indicatorLayout.getChildAt(i).setLayoutParams(layoutParams);
        }

    }

    @Override
    protected void addListeners() {
        // Both the no-network and server-error retry actions route to onNoDataClick, so all three
        // retries share one path.
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                onNoDataClick();
            }

            @Override
            public void onNetOrServerErrClick() {
                onNoDataClick();
            }

            @Override
            public void onNoDataClick() {
                // Without a network only a toast is shown and the error view stays; otherwise the
                // loading layer is shown again while prices reload.
                if (!ToolUtils.checkNetwork(BuyVipActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                ((VipInfoLoader) logic).loadVipPrices();
            }
        });
        findViewById(R.id.kfTv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UmsStatLogger.reportClick7009();
                // Opens the customer-service topic page in FarmTopicActivity, passing the Topic in
                // the intent under the key topic.
                Topic topic = new Topic("", "联系客服", "https://feedback.example/topic/feedback/#/feedback", "", -1L, "");
                Intent intent = new Intent();
                intent.setClass(BuyVipActivity.this, FarmTopicActivity.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
            }
        });
        // The divider toggle is registered only when needCard is false; the line then shows while
        // scrolled to the top (y of 0 or less) and hides once the content has scrolled.
        if (!needCard) {
            scrollLayout.setScrollViewListener(new NestedScrollView.ScrollListener() {
                @Override
                public void onScrolled(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                    if (y <= 0) {
                        lineView.setVisibility(View.VISIBLE);
                    } else {
                        lineView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        UmsStatLogger.reportClick7011();
    }

    @Override
    protected void openPlayPage() {
        super.openPlayPage();
        UmsStatLogger.reportClick7010();
    }

    @Override
    protected void onResume() {
        // Prices are requested on every resume, not only at first start, so coming back to the
        // screen refreshes them.
        super.onResume();
        ((VipInfoLoader) logic).loadVipPrices();
    }

    /**
     * Card text applies only in needCard mode: getVG values 2 and 3 get either the remaining card
     * count or a used-up message, and any other value gets an upsell line. Both fragments are then
     * given the same user.
     */
    private void bindUser(User user) {
        if (needCard) {
            tgkView.setVisibility(View.VISIBLE);
            if (user.getVG() == 2) {
                if (user.getCardNumber() == 0) {
                    tgkView.setText("您本月推广卡已用完,升级白金VIP每月享更多推广卡");
                } else {
                    tgkView.setText("您本月还有" + user.getCardNumber() + "张推广卡,可在网站推广作品");
                }
            } else if (user.getVG() == 3) {
                if (user.getCardNumber() == 0) {
                    tgkView.setText("您本月推广卡已用完,下个月再推荐吧");
                } else {
                    tgkView.setText("您本月还有" + user.getCardNumber() + "张推广卡,可在网站推广作品");
                }
            } else {
                tgkView.setText("充VIP得推荐卡,让更多人听到你的作品");
            }

        }
        if (firstFragment != null) {
            firstFragment.bindUser(user);
        }
        if (secondFragment != null) {
            secondFragment.bindUser(user);
        }
    }

    /**
     * setCurrentItem only reports onPageSelected when the page changes, so moving to page 1 lets
     * onPageSelected update the panels, indicator and exposure event, while staying on page 0
     * needs those done here directly. Does nothing until a user has arrived through task 10.
     */
    private void selectVipPage() {
        if (currentUser == null) {
            return;
        }
        if (currentUser.getVVIP() > 0) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(0, false);
            updatePageViews(0);
            UmsStatLogger.reportExposure7001();
        }
    }


    @Override
    public void onLogicCallback(LogicResult result, int task) {
        // Task numbers come from VipInfoLoader: 3 and 5 go to the first panel and 4 to the second,
        // while 6 hides the loading layer, feeds the second panel and then picks the starting
        // page.
        switch (task) {
            case 1:
                errViewUtil.showContent();
                SpannableStringBuilder spanText = new SpannableStringBuilder("开通说明：\n");
                // When the server gives a message, its label prefix is removed and it becomes item
                // 1, with the contact line as item 2; with no message the contact line alone is
                // item 1.
                if (!TextUtils.isEmpty(result.getMessage())) {
                    spanText.append("1、" + result.getMessage().replaceAll("使用说明：", ""));
                    spanText.append("\n2、若开通或使用过程中遇到问题，可联系客服邮箱：support@service.example。");
                } else {
                    spanText.append("1、若开通或使用过程中遇到问题，可联系客服邮箱：support@service.example。");
                }
                instructionsView.setText(spanText);
                break;
            case 2:
                showToast(result.getMessage());
                errViewUtil.showServerErr(result.getMessage());
                break;
            case 3:
                vipItems.get(0).onLogicCallback(result, task);
                break;
            case 4:
                vipItems.get(1).onLogicCallback(result, task);
                break;
            case 5:
                vipItems.get(0).onLogicCallback(result, task);
                break;
            case 6:
                loadingView.setVisibility(View.GONE);
                vipItems.get(1).onLogicCallback(result, task);
                selectVipPage();
                break;
            case 7:
                errViewUtil.showNetErr();
                loadingView.setVisibility(View.GONE);
                break;
            case 8:
                errViewUtil.showServerErr(result.getMessage());
                loadingView.setVisibility(View.GONE);
                break;
            case 10:
                vipItems.get(0).onLogicCallback(result, task);
                vipItems.get(1).onLogicCallback(result, task);
                // Only a User result changes state here; any other return object still reaches
                // both panels above but nothing else.
                Object object = result.getReturnObject();
                if (object instanceof User) {
                    // the first user result also starts loading the details
                    if (currentUser == null) {
                        loadingView.setVisibility(View.VISIBLE);
                        ((VipInfoLoader) logic).loadDetail();
                    }
                    // The assignment must follow the null check; if it came first, loadDetail
                    // would never be called.
                    currentUser = (User) object;
                    bindUser(currentUser);
                    vipItems.get(0).refreshBuyText(currentUser);
                    vipItems.get(1).refreshBuyText(currentUser);
                    userCache.saveUser(currentUser);
                }
                break;
            case 11:
                // Task 11 rebinds the stored user and resets the visible panel and indicator to
                // page 0 without moving the pager itself.
                bindUser(currentUser);
                updatePageViews(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // shift the pager margins along with the scroll offset
        pagerParams.leftMargin = (int) (DisplayUtil.dip2px(this, 11) + (DisplayUtil.dip2px(this, 14) * (i + v)));
        // With i plus v as the scroll position, the two margins trade 14 dp: at page 0 they are 11
        // dp left and 25 dp right, halfway they are 18 and 18, and at page 1 they are 25 and 11.
        pagerParams.rightMargin = (int) (DisplayUtil.dip2px(this, 25) - (DisplayUtil.dip2px(this, 14) * (i + v)));
        Logger.debug("onPageScrolled:", "leftMargin:" + pagerParams.leftMargin);
        Logger.debug("onPageScrolled:", "rightMargin:" + pagerParams.rightMargin);
        viewPager.setLayoutParams(pagerParams);
    }

    @Override
    public void onPageSelected(int i) {
        // Each page reports its own exposure event; other positions report nothing but still
        // update the views.
        switch (i) {
            case 0:
                UmsStatLogger.reportExposure7001();
                break;
            case 1:
                UmsStatLogger.reportExposure7002();
                break;
            default:
                break;
        }
        updatePageViews(i);
    }

    /**
     * Only positions 0 and 1 switch which vipLayout child is visible; the indicator is updated for
     * any position.
     */
    private void updatePageViews(int position) {
        switch (position) {
            case 0:
                vipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                vipLayout.getChildAt(1).setVisibility(View.GONE);
                break;
            case 1:
                vipLayout.getChildAt(0).setVisibility(View.GONE);
                vipLayout.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
