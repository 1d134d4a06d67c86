/*
 * Shows another user's gift wall: a header with background, avatar, name and honor icon;
 * received-gift and giver counts for the period in giftType; and a GiftWallPanel that loads gifts
 * and handles sending. beginAction starts a GiftWallCountLoader request, and results return
 * through onLogicCallback, where flag 1, 2 or 3 switches the screen among content, empty and
 * error. showLoading covers the wait, and each show method makes one of the four state areas
 * visible and hides the rest. After layout, the scroll view jumps to the bottom; scrolling then
 * fades in the title bar over a fixed distance, unless the screen is too short and the header is
 * collapsed for good. Without a user extra the activity finishes and the view setup and requests
 * are skipped.
 */
package com.dalvotix.client.myhome.giftwall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.giftwall.logic.GiftWallCountLoader;
import com.dalvotix.client.myhome.giftwall.entity.GiftWallCount;
import com.dalvotix.client.myhome.giftwall.view.GiftWallPanel;
import com.dalvotix.client.myhome.giftwall.view.ListenScrollView;
import com.dalvotix.client.myhome.visitor.event.NamedText;
import com.dalvotix.client.util.ColorUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class VisitorGiftWallActivity extends SingBaseCompatActivity {
    private FrescoDraweeView bgImage;
    private FrescoDraweeView avatarImage;
    private TextView nameText;
    private TextView titleText1;
    private TextView titleText2;
    private TextView countGiftText;
    private TextView countPeopleText;
    private ListenScrollView scrollView;
    private LinearLayout scrollContent;//包裹ScrollView里面的布局
    private View headView;
    private View titleBar;
    private View loadLayout;
    private ImageView vipIcon;
    private View failLayout;
    private TextView errTipText;

    private Group countGroup;
    private Group headGroup;
    private View emptyView;
    private TextView emptyText;

    private View sendGiftLayout;
    private View aniLayout;
    /**
     * Set in addListeners to 73 dp in pixels. onScrolled does nothing while it is 0 or less.
     */
    private int scrollThreshold;//头部阈值滑动距离
    /**
     * Full display height from getRealMetrics on API 17 and above, which ignores system
     * decorations, otherwise ToolUtils.getHeight. checkLayoutHeight compares the space below the
     * title bar against it.
     */
    private int screenHeight;
    private User user;
    /**
     * The last count delivered with flag 1.
     */
    private GiftWallCount giftCount;

    /**
     * Created in initViews only when user is set, which is why OnLoginSuccess, onResume and
     * onLogicCallback null-check it.
     */
    private GiftWallPanel giftAnimator;
    /**
     * Values 1, 2 and 3 are week, month and total. updateCountTitles and showEmpty switch on these
     * literals, so the constants must keep these values.
     */
    private int giftType = TYPE_DEFAULT;//表示获取哪种类型的礼物， 1:本周，2：本月，3：总共

    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;
    public static final int TYPE_ALL = 3;
    /**
     * Default is the total period, so titles, the empty text and the first requests use the "all"
     * wording and counts.
     */
    public static final int TYPE_DEFAULT = TYPE_ALL;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected GiftWallCountLoader loginOneKey() {
        return new GiftWallCountLoader(TAG, this);
    }

    /**
     * A null intent or a missing user extra finishes the activity; initViews and beginAction
     * skip their work while user is null.
     */
    @Override
    protected void readIntentData(Intent data) {
        if (data != null) {
            user = (User) data.getSerializableExtra("com.dalvotix.client.userInfo");
            if (user == null) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initClass() {
    }


    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        // After a login, the panel reloads so its contents reflect the now signed-in viewer.
        if (giftAnimator != null) {
            giftAnimator.refreshPanel();
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
        titleBar = findViewById(R.id.title);
        bgImage = (FrescoDraweeView) findViewById(R.id.iv_bg);
        headView = findViewById(R.id.head);
        vipIcon = (ImageView) findViewById(R.id.user_v);
        avatarImage = (FrescoDraweeView) findViewById(R.id.image);
        nameText = (TextView) findViewById(R.id.name);
        scrollView = (ListenScrollView) findViewById(R.id.scroll_view);
        scrollContent = (LinearLayout) findViewById(R.id.scroll_content);
        titleText1 = (TextView) findViewById(R.id.title1);
        titleText2 = (TextView) findViewById(R.id.title2);
        countGiftText = (TextView) findViewById(R.id.count1);
        countPeopleText = (TextView) findViewById(R.id.count2);
        countGroup = (Group) findViewById(R.id.group);
        headGroup = (Group) findViewById(R.id.group_head);
        emptyView = findViewById(R.id.empty_view);
        emptyText = (TextView) findViewById(R.id.empty_text);
        failLayout = findViewById(R.id.failLayout);
        loadLayout = findViewById(R.id.loadLayout);
        errTipText = (TextView) findViewById(R.id.err_tip);
        sendGiftLayout = findViewById(R.id.send_gift_layout);
        aniLayout = findViewById(R.id.ani_layout);
        // Makes the status bar translucent and transparent so the header image draws beneath it
        // until scrolling tints it.
        StatusBarHelper.setTranslucentStatusBar(this, this.getWindow(), null, null);
        StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.transparent), !NightModeUtils.isNightMode(this));
    }

    @Override
    protected void initViews() {
        if (user == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            screenHeight = metrics.heightPixels;
        } else {
            screenHeight = ToolUtils.getHeight(this);
        }

        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        helpButton.setAnimationColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        titleView.setText(user.getName() + "的礼物墙");

        // The title bar and title start fully transparent; the scroll listener or
        // showCollapsedHeader makes them visible.
        titleView.setAlpha(0);
        titleBar.setAlpha(0);

        showUserInfo();
        updateCountTitles();

        // The panel gets the send-button layout, the animation layout, this activity and the user
        // whose wall is shown.
        giftAnimator = new GiftWallPanel(sendGiftLayout, aniLayout, this, user);

        // Must come after the views are filled, since it scrolls according to the measured content
        // height.
        initScrollPosition();
    }

    private void updateCountTitles() {
        switch (giftType) {
            case 1:
                titleText1.setText("本周收到");
                titleText2.setText("本周有");
                break;
            case 2:
                titleText1.setText("本月收到");
                titleText2.setText("本月有");
                break;
            case 3:
                titleText1.setText("总共收到");
                titleText2.setText("总共有");
                break;
            default:
                break;
        }
    }


    private void showUserInfo() {
        if (user == null) {
            return;
        }
        if (!user.getPhoto().equals("no photo")) {
            bgImage.setBigImageURI(user.getPhoto());
        } else {
            bgImage.setImageResId(R.drawable.gift_wall_user_bg_default);
        }
        HonorPicLoader.loadHonorPic(user.getBigv(), vipIcon);
        avatarImage.setBigImageURI(user.getPhoto());
        nameText.setText(user.getName() + "的礼物墙");

    }

    @Override
    protected void addListeners() {
        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData();
                showLoading();
            }
        });
        // Example: if dip2px returns 219 for 73 (density 3), Y=110 gives progress 110/219≈0.50, so
        // the bar is half opaque, the title hidden and the status bar white at 0.5 alpha. At Y≥219
        // all three are fully opaque.
        scrollThreshold = DisplayUtil.dip2px(getContext(), 73);
        scrollView.setOnScrollListener(new ListenScrollView.OnScrollListener() {
            @Override
            public void onScrolled(int Y) {
                KGLog.d("sssett", "scrollY: " + Y);
                KGLog.d("sssett", "scroll_content: " + scrollContent.getBottom());
                KGLog.d("sssett", "scroll_content: " + scrollContent.getHeight());
                KGLog.d("sssett", "height: " + ToolUtils.getHeight(getContext()));
                KGLog.d("sssett", "head.getTop(): " + headView.getTop());

                if (scrollThreshold <= 0) {
                    return;
                }
                // Overscroll can report negative offsets; clamping keeps progress at 0 or above.
                if (Y < 0) {
                    Y = 0;
                }
                if (Y >= scrollThreshold) {
                    titleBar.setAlpha(1);
                    titleView.setAlpha(1);
                    StatusBarUtils.setStatusBarColor(VisitorGiftWallActivity.this, ColorUtil.getAlphaColor(Color.WHITE, 1f), true);
                }else{
                    // Float division, so progress runs from 0 up to just under 1 inside the
                    // threshold.
                    float progress = Y * 1.0f / (scrollThreshold * 1.0f);
                    titleBar.setAlpha(progress);
                    titleView.setAlpha(0);
                    StatusBarUtils.setStatusBarColor(VisitorGiftWallActivity.this, ColorUtil.getAlphaColor(Color.WHITE, progress), true);
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        if (user == null) {
            return;
        }
        // Two requests start together: the count through the loader and the gift list through the
        // panel, both for the current giftType. showLoading holds until onLogicCallback answers
        // the count.
        requestData();
        giftAnimator.loadGifts(giftType);
        showLoading();
    }

    private void requestData() {
        ((GiftWallCountLoader) logic).requestCount(user.getId(), giftType);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int flag) {
        // Flag 1 carries a GiftWallCount, 2 means no gifts and 3 an error message. Flag 1 sets the
        // panel's send count from getSend, and flag 2 resets it to 0.
        switch (flag) {
            case 1:
                giftCount = (GiftWallCount) logicResult.getReturnObject();
                showCount(giftCount);
                if (giftAnimator != null)
                    giftAnimator.updateSendCountText(giftType, giftCount.getSend());
                showContent();
                break;
            case 3:
                // showError keeps the previous tip text when the message is empty.
                showError(logicResult.getMessage());
                break;
            case 2:
                showEmpty();
                if (giftAnimator != null)
                    giftAnimator.updateSendCountText(giftType, 0);
                break;
            default:
                break;
        }
    }

    private void initScrollPosition() {
        // Posted so heights are measured. It scrolls to the bottom: for example, content 2400 px
        // and view 1800 px gives scrollY 600. The inner post lets that scroll settle before
        // checkLayoutHeight reads view positions.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                KGLog.d("sssett", "scroll_content: " + scrollContent.getHeight());
                KGLog.d("sssett", "scroll_view: " + scrollView.getHeight());
                KGLog.d("sssett", "height: " + ToolUtils.getHeight(getContext()));
                scrollView.scrollTo(0, scrollContent.getHeight() - scrollView.getHeight());
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        checkLayoutHeight();
                    }
                });
            }
        });
    }

    // Collapses the header when the space below the title bar is too small
    private void checkLayoutHeight() {
        int ht = headView.getTop();
        int it = avatarImage.getTop();
        int tb = titleBar.getBottom();
        KGLog.d("sefet:", "ht:" + ht + "it:" + it + "  tb" + tb);
        KGLog.d("sefet:", "scroll_content:" + scrollContent.getTop() + "  scroll_view:" + scrollView.getTop());

        KGLog.d("sefet:", "heightPixel - tb:" + (screenHeight - tb) + "  DisplayUtil.dip2px(getContext(), 653):" + DisplayUtil.dip2px(getContext(), 653));
        // Example: screenHeight 2340 and title bar bottom 250 leave 2090 px. If 653 dp is 1959 px,
        // there is room, so the header and honor icon are shown; below that the header collapses.
        if (screenHeight - tb < DisplayUtil.dip2px(getContext(), 653)) {
            showCollapsedHeader();
        } else {
            vipIcon.setVisibility(View.VISIBLE);
            HonorPicLoader.loadHonorPic(user.getBigv(), vipIcon);
            headGroup.setVisibility(View.VISIBLE);
            headGroup.requestLayout();
        }
    }

    private void showCollapsedHeader() {
        // The scroll listener is removed so the fade cannot lower the opaque bar set below.
        // INVISIBLE hides the header and icon but keeps their space. The background's top margin
        // is set to the title bar height plus the status bar height so it starts below them, and
        // the cast requires a RelativeLayout parent.
        scrollView.setOnScrollListener(null);
        headGroup.setVisibility(View.INVISIBLE);
        headGroup.requestLayout();
        vipIcon.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams bp = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        bp.topMargin = (int) (getResources().getDimension(R.dimen.b_size_title_bar) + getResources().getDimension(R.dimen.status_bar_height));
        bgImage.setLayoutParams(bp);
        titleBar.setAlpha(1);
        titleView.setAlpha(1);
        StatusBarUtils.setStatusBarColor(VisitorGiftWallActivity.this, ColorUtil.getAlphaColor(Color.WHITE, 1f), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exposure is tracked on every resume, and the panel reloads only if it has no content.
        GiftWallUmsTracker.trackFoExposure(buildPrePath());
        StatisticsReporter.reportExposure28(buildPrePath());
        if (giftAnimator != null) {
            giftAnimator.refreshIfEmpty();
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_visitor_gift_wall;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    private void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
        countGroup.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        countGroup.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
    }

    private void showError(String tip) {
        countGroup.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(tip)) {
            errTipText.setText(tip);
        }
    }

    private void showEmpty() {
        countGroup.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        // Only week and month add a period prefix; the total type (3) leaves it empty.
        String type = "";
        switch (giftType) {
            case 1:
                type = "本周";
                break;
            case 2:
                type = "本月";
                break;
        }
        emptyText.setText(type + "暂无收礼，期待你的支持");
    }

    /**
     * Handles NamedText events by re-requesting the counts one second later. It does not call
     * showLoading, so the current state stays until the reply. The scrollView check skips events
     * that arrive before findViews.
     */
    public void onEventMainThread(NamedText event) {
        if (scrollView != null) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 1000);
        }
    }

    private void showCount(GiftWallCount count) {
        // Both numbers are shown as plain decimal strings.
        countGiftText.setText(String.valueOf(count.getGiftNumber()));
        countPeopleText.setText(String.valueOf(count.getPeopleNumber()));
    }
}
