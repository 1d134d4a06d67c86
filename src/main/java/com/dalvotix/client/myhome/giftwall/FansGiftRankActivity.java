/*
 * Shows a user's fan gift ranking as two ViewPager tabs, one for gift value and one for gift
 * count, each backed by a FansGiftRankFragment built for the same user and time range. A bottom
 * card shows the viewer's own place on the current tab, using a GiftWallFans result that
 * onLogicCallback caches per list type and that updateRankView redraws whenever the tab or the
 * data changes. A time popup changes timeType (week, month or total) for both fragments at once. A
 * GiftWallPanel lets the viewer send gifts, and logging in, or a NamedText event, makes both lists
 * refresh. The tab index (0 value, 1 count), listType (1 value, 2 count) and the first argument of
 * FansGiftRankFragment.newInstance all line up, so changing the tab order means changing all three
 * together.
 */
package com.dalvotix.client.myhome.giftwall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.giftwall.logic.GiftWallFansListLoader;
import com.dalvotix.client.myhome.giftwall.fragment.FansGiftRankFragment;
import com.dalvotix.client.myhome.giftwall.view.GiftTimeFilterPopup;
import com.dalvotix.client.myhome.giftwall.view.GiftWallPanel;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.event.NamedText;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class FansGiftRankActivity extends SingBaseCompatActivity {

    /**
     * Stays 0 when the intent carries no user, and that 0 is then passed to both fragments.
     */
    private int userId;
    private User user;
    /**
     * Index 0 is the value list and index 1 is the count list; getTab, the tracking calls and the
     * page listener all index this array by ViewPager position.
     */
    private String[] tabTitles = new String[]{"礼物价值榜", "礼物数量榜"};
    private MagicIndicator magicIndicator;
    private TextView changeRankTv;
    private ViewPager viewPager;
    private View bgView;
    private View shadowView;
    private FrescoDraweeView nonePhoto;
    private TextView noneTv;
    private Group noneRankGroup;
    private ImageView rankIcon;
    private BoldTextView rankTv;
    private FrescoDraweeView photo;
    private ImageView userV;
    private TextView nameTv;
    private TextView sendTv;//送礼按钮
    private TextView priceTv;//排名所持有的数量
    private ImageView rankIv;
    private Group rankGroup;
    private ImageView jdIv;//排名所持有的礼物类型icon
    private TextView giveTv;
    private GiftTimeFilterPopup timeFilterPopup;
    /**
     * 1 is week, 2 is month, 3 is total. readIntentData overwrites this from the "type" extra, and
     * if the extra is missing it stays 3.
     */
    private int timeType = 3;
    private ArrayList<FansGiftRankFragment> fragments;
    /**
     * Initial page from the "index" extra; beginAction ignores it unless it is 0 or 1.
     */
    private int index;
    private View sendGiftLayout;
    private GiftWallPanel giftWallPanel;
    private View aniLayout;
    private View giftSendLayout;
    private View maskSendView;
    private int listType = 1;//1价值榜 2数量榜
    /**
     * Cached result for the viewer's own entry on the value list; it stays null until
     * onLogicCallback receives data with arg1 == 1, and until then updateRankView draws nothing
     * for this tab.
     */
    private GiftWallFans myValueRank;
    private GiftWallFans myCountRank;//我的数量榜
    private TextView jdTv;

    @Override
    protected BaseLogic creatLogic() {

        // The returned GiftWallFansListLoader is built with this activity as its second argument;
        // onLogicCallback below reads request codes 1 and 2 and arg1 from the LogicResult values
        // it receives.
        return loginOneKey();
    }

    protected GiftWallFansListLoader loginOneKey() {
        return new GiftWallFansListLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {

        user = (User) intent.getSerializableExtra("com.dalvotix.client.userInfo");
        if (user != null) {
            userId = user.getId();
        }
        index = intent.getIntExtra("index",0);
        // The current field value is used as the default, so a missing "type" extra keeps the
        // total range (3).
        timeType = intent.getIntExtra("type",timeType);
    }

    @Override
    protected void initClass() {
        // Created empty here and filled in setAdapter; refreshLists, setToType and beginAction all
        // work over its current size.
        fragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        magicIndicator =  findViewById(R.id.magic_indicator);
        changeRankTv =  findViewById(R.id.change_rank);
        viewPager = findViewById(R.id.viewPager);
        bgView =  findViewById(R.id.bgView);
        shadowView =  findViewById(R.id.shadowView);
        nonePhoto = findViewById(R.id.none_photo);
        noneTv = findViewById(R.id.none_tv);
        noneRankGroup =  findViewById(R.id.noneRankGroup);
        rankIcon =  findViewById(R.id.rank_icon);
        rankTv =  findViewById(R.id.rank_tv);
        photo =  findViewById(R.id.photo);
        userV =  findViewById(R.id.user_v);
        nameTv =  findViewById(R.id.name_tv);
        priceTv =  findViewById(R.id.price);
        rankGroup =  findViewById(R.id.rankGroup);
        sendTv =  findViewById(R.id.sendTv);
        rankIv =  findViewById(R.id.rank_iv);
        jdIv =  findViewById(R.id.jd_iv);
        jdTv =  findViewById(R.id.jd_tv);
        sendGiftLayout =  findViewById(R.id.send_gift_layout);
        aniLayout =  findViewById(R.id.ani_layout);
        giftSendLayout =  findViewById(R.id.giftSendLayout);
        maskSendView =  findViewById(R.id.maskSendView);
        giveTv =  findViewById(R.id.give_tv);

    }

    @Override
    protected void initViews() {
        // A null user falls back to the generic title without a name.
        if (user != null)
            titleView.setText( String.format("%s的粉丝礼物榜",user.getName()));
        else
            titleView.setText("粉丝礼物榜");

        sendTv.setSelected(true);

        MagicIndicatorHelper.baseInitRed(18, 16, DisplayUtil.dip2px(getContext(), 8), 26, 0, this, magicIndicator, viewPager, Arrays.asList(tabTitles), null, true,4,null);

        updateTimeLabel();

        rankGroup.setVisibility(View.GONE);
        jdIv.setVisibility(View.GONE);

        // A logged-out viewer sees the placeholder group as a login prompt; noneTv and nonePhoto
        // then send clicks to toLogin.
        if (!MyApplication.getInstance().isLogin) {
            nonePhoto.setImageResId(R.drawable.me_6980);
            nonePhoto.setBackgroundColor(0);
            noneTv.setText("你还没登录哦~点击登录");
            noneRankGroup.setVisibility(View.VISIBLE);
        } else {
            noneRankGroup.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.gift_mask_iv).setVisibility(View.INVISIBLE);
        // 158 dp is the short bottom card used when no own rank is shown; updateRankView raises it
        // to 178 once a rank is displayed.
        setBottomHeight(158);
        giftSendLayout.setVisibility(View.GONE);

        // The panel must exist before addListeners, which calls giftWallPanel.setListener without
        // a null check.
        giftWallPanel = new GiftWallPanel(sendGiftLayout, aniLayout, this, user);
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), null, null);
        StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.transparent), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshIfEmpty is called on every resume, but only after initViews has created the
        // panel.
        if (giftWallPanel != null) giftWallPanel.refreshIfEmpty();
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        // Both fragments get the same userId and starting timeType; the first argument (1 value, 2
        // count) must match the tab order in tabTitles.
        fragments.add(FansGiftRankFragment.newInstance(1, userId, timeType));
        fragments.add(FansGiftRankFragment.newInstance(2, userId, timeType));
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void addListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position 0 maps to the value list and any other position to the count list; the
                // bottom card is redrawn at once from the cached result for that list.
                if (i == 0) {//价值榜
                    listType = 1;
                } else {//数量榜
                    listType = 2;
                }
                updateRankView();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.change_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole change_layout area forwards to changeRankTv, so both open the same
                // popup.
                changeRankTv.performClick();
            }
        });
          changeRankTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built once and reused; each showAt passes the current timeType so
                // the current choice is marked.
                if (timeFilterPopup == null) {
                    timeFilterPopup = new GiftTimeFilterPopup(FansGiftRankActivity.this, new GiftTimeFilterPopup.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(int position) {
                            // Loading is turned back on for both fragments before setToType pushes
                            // the new range to them.
                            for (int i = 0; i < fragments.size(); i++) {
                                fragments.get(i).setLoadEnabled(true);
                            }
                            setToType(position);
                        }
                    });
                }
                timeFilterPopup.showAt(changeRankTv, timeType);
            }
        });
        // A second, separate page listener only tracks which tab was chosen; it runs independently
        // of the listType update above.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                GiftWallUmsTracker.trackTypeClick(tabTitles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftWallUmsTracker.trackGiftDetailClick();
                // The gift panel opens only for a logged-in viewer; otherwise the click goes to
                // login, but the detail click is tracked either way.
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                } else {
                    showSendGift();
                }
            }
        });
        maskSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides only the outer giftSendLayout; maskSendView and sendGiftLayout keep their
                // visibility until hideSendGift or showSendGift changes them.
                giftSendLayout.setVisibility(View.GONE);
            }
        });
        giftWallPanel.setListener(new GiftWallPanel.GiftPanelListener() {

            @Override
            public void onGiftSent() {
                // After a gift is sent, the mask and inner panel are hidden through hideSendGift.
                hideSendGift();
            }

            @Override
            public void onGiftHidden() {
                giftSendLayout.setVisibility(View.GONE);
            }
        });
        noneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when already logged in, so the placeholder only acts as a login
                // link.
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();

                }
            }
        });
        nonePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noneTv.performClick();
            }
        });

    }

    /**
     * Public entry for changing the time range. It pushes the new range to every fragment, tracks
     * it with the current tab title, and updates the label. For example, setToType(2) tracks "月榜"
     * with the tab shown and sets the label to "月榜". A value outside 1 to 3 still reaches the
     * fragments but is tracked with an empty label and leaves the label text unchanged.
     */
    public void setToType(int type) {
        timeType = type;
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setRankType(timeType);
        }
        String from;
        if (timeType == 1) {
            from = "周榜";
        } else if (timeType == 2) {
            from = "月榜";
        } else if (timeType == 3) {
            from = "总榜";
        } else {
            from = "";
        }
        GiftWallUmsTracker.trackStyleClick(from, tabTitles[viewPager.getCurrentItem()]);
        updateTimeLabel();
    }

    @Override
    protected void beginAction() {
        // Bounds check against the two fragments; false jumps to the page without a scroll
        // animation.
        if (index >= 0 && index < fragments.size()) {
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        // After login both lists reload and the gift panel refreshes, since they may have been
        // filled for a logged-out viewer.
        refreshLists();
        if (giftWallPanel != null) giftWallPanel.refreshPanel();
    }

    protected void refreshLists() {

        for (int i = 0; i < fragments.size(); i++) {

            fragments.get(i).refreshList();
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        switch (requestCode) {
            // Request 1 delivers the viewer's own entry; arg1 == 1 stores it as the value result
            // and any other arg1 as the count result. A null return object is ignored and keeps
            // the previous cache.
            case 1:
                GiftWallFans returnObject = (GiftWallFans) result.getReturnObject();
                if (returnObject != null) {
                    if (result.getArg1()==1) {//价值榜
                        myValueRank = returnObject;
                    } else {//数量榜
                        myCountRank = returnObject;
                    }
                    updateRankView();
                }
                break;
            case 2:
                // Request 2 hides both the placeholder and the rank card and all rank badges, but
                // only for a logged-in viewer; a logged-out viewer keeps the login prompt.
                if (MyApplication.getInstance().isLogin) {
                    noneRankGroup.setVisibility(View.GONE);
                    rankGroup.setVisibility(View.GONE);
                    userV.setVisibility(View.INVISIBLE);
                    rankIcon.setVisibility(View.INVISIBLE);
                    rankTv.setVisibility(View.INVISIBLE);
                    rankIv.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open gift layout and consumes the key; only when it is not visible
        // does back reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && giftSendLayout.getVisibility() == View.VISIBLE) {
            //拦截物理返回键
            giftSendLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateTimeLabel() {
        // Any value other than 1, 2 or 3 leaves the previous label text in place.
        switch (timeType) {
            case 1:
                changeRankTv.setText("周榜");
                break;
            case 2:
                changeRankTv.setText("月榜");
                break;
            case 3:
                changeRankTv.setText("总榜");
                break;
            default:
                break;
        }
    }

    private void updateRankView() {
        // Uses the result for the tab on screen; a null result returns early so the card keeps
        // whatever it showed before.
        GiftWallFans rank = listType == 1 ? myValueRank : myCountRank;//根据榜单类型取对应数据
        if (rank==null) return;
        // The value tab counts as unranked when gd_sum is 0 or less, and the count tab when num is
        // 0 or less. In that case the placeholder is shown instead of the card.
        if (listType==1?rank.getGd_sum()<=0:rank.getNum()<=0) {//价值榜没上榜需取礼物金豆数量，数量榜需取礼物数量
            updateEmptyState(rank);
            return;
        }
        rankGroup.setVisibility(View.VISIBLE);
        noneRankGroup.setVisibility(View.GONE);
        setBottomHeight(178);

        //先判断是第几排名（1，2，3，未上榜）
        switch (rank.getRank()) {
            // Rank 0 shows the "未上榜" text in normal 12 dp with no medal. Ranks 1 to 3 hide the
            // text and show the matching medal pair. Any other rank shows its number in italic 16
            // dp, for example rank 7 shows "7".
            case 0:
                rankTv.setText("未上榜");
                rankTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                rankTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rankTv.setVisibility(View.VISIBLE);
                rankIv.setVisibility(View.GONE);
                rankIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                rankTv.setVisibility(View.INVISIBLE);
                rankIcon.setVisibility(View.VISIBLE);
                rankIv.setVisibility(View.VISIBLE);
                rankIcon.setImageResource(R.drawable.list_top1);
                rankIv.setImageResource(R.drawable.list_no_1);
                break;
            case 2:
                rankTv.setVisibility(View.INVISIBLE);
                rankIcon.setVisibility(View.VISIBLE);
                rankIv.setVisibility(View.VISIBLE);
                rankIcon.setImageResource(R.drawable.list_top2);
                rankIv.setImageResource(R.drawable.list_no_2);
                break;
            case 3:
                rankTv.setVisibility(View.INVISIBLE);
                rankIcon.setVisibility(View.VISIBLE);
                rankIv.setVisibility(View.VISIBLE);
                rankIcon.setImageResource(R.drawable.list_top3);
                rankIv.setImageResource(R.drawable.list_no_3);
                break;
            default:
                rankTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                rankTv.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                rankTv.setText(String.valueOf(rank.getRank()));
                rankTv.setVisibility(View.VISIBLE);
                rankIv.setVisibility(View.GONE);
                rankIcon.setVisibility(View.INVISIBLE);
                break;
        }

        // The value tab shows gd_sum as a float passed through subZeroAndDot, with the 金豆 icon and
        // label. The count tab shows the integer num with "个" and hides the icon and "give" text.
        if (listType == 1) {//价值榜
            jdIv.setVisibility(View.VISIBLE);
            giveTv.setVisibility(View.VISIBLE);
            priceTv.setText(ToolUtils.subZeroAndDot(String.valueOf((float) rank.getGd_sum())));
            jdIv.setImageResource(R.drawable.jindou_6980);//金豆icon
            jdTv.setTextColor(Color.parseColor("#ffffce1a"));
            jdTv.setText("金豆");
        } else {
            jdIv.setVisibility(View.GONE);
            giveTv.setVisibility(View.GONE);
            priceTv.setText(String.valueOf(rank.getNum()));
            jdTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c35));
            jdTv.setText("个");
        }

        // Reset to invisible before HonorPicLoader gets the bigV value, so a badge from an earlier
        // entry does not stay on screen.
        userV.setVisibility(View.INVISIBLE);

        nameTv.setText(rank.getNickName());
        HonorPicLoader.loadHonorPic(rank.getBigV(), userV);

        photo.setImageURI(ToolUtils.getPhoto(rank.getImg(), 100, 100));
    }

    private void updateEmptyState(GiftWallFans rank) {
        // Does nothing for a logged-out viewer, so the login prompt set in initViews stays.
        if (MyApplication.getInstance().isLogin) {
            noneRankGroup.setVisibility(View.VISIBLE);
            rankGroup.setVisibility(View.GONE);
            String msg;
            String typeStr = "";
            // Only week and month get a prefix; total and any other value give an empty prefix.
            switch (timeType) {
                case 1:
                    typeStr = "本周";
                    break;
                case 2:
                    typeStr = "本月";
                    break;
                default:
                    typeStr = "";
                    break;
            }
            // A value-tab entry with dd_sum above 0 gets the shorter message. Otherwise the longer
            // message is used, with "金豆" inserted on the value tab and nothing on the count tab.
            // For example, timeType 2 on the count tab gives "本月你还没为TA送出礼物，不在榜单之内".
            if (listType == 1 && rank.getDd_sum() > 0) {//价值榜
                msg = "%s你还没为TA送出金豆礼物";
                this.noneTv.setText(String.format(msg, typeStr));
            } else {
                msg = "%s你还没为TA送出%s礼物，不在榜单之内";
                this.noneTv.setText(String.format(msg, typeStr,listType==1?"金豆":""));
            }
            jdIv.setVisibility(View.GONE);
            userV.setVisibility(View.INVISIBLE);
            rankIcon.setVisibility(View.INVISIBLE);
            rankTv.setVisibility(View.INVISIBLE);
            rankIv.setVisibility(View.INVISIBLE);
            jdIv.setVisibility(View.INVISIBLE);
            giveTv.setVisibility(View.INVISIBLE);
            nonePhoto.setImageURI(ToolUtils.getPhoto(rank.getImg(), 100, 100));
            setBottomHeight(158);
        }
    }

    private void setBottomHeight(int dip) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) shadowView.getLayoutParams();
        // The shadow's bottom margin is set 16 dp lower than the background height.
        // setBottomHeight(178) gives a 178 dp background and a shadow margin of dip2px(178) −
        // dip2px(16) pixels, about 162 dp.
        params.bottomMargin = DisplayUtil.dip2px(this,dip) - DisplayUtil.dip2px(this,16);
        shadowView.setLayoutParams(params);
        params = (ConstraintLayout.LayoutParams) bgView.getLayoutParams();
        params.height = DisplayUtil.dip2px(this,dip);
        bgView.setLayoutParams(params);
    }

    private void showSendGift() {
        // The panel is loaded and preselected with the page's current timeType before the three
        // layers are made visible.
        giftWallPanel.loadGifts(timeType);
        giftWallPanel.setSelectedType(timeType);
        maskSendView.setVisibility(View.VISIBLE);
        sendGiftLayout.setVisibility(View.VISIBLE);
        giftSendLayout.setVisibility(View.VISIBLE);
    }

    private void hideSendGift() {
        maskSendView.setVisibility(View.GONE);
        sendGiftLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the title of the tab on screen.
     */
    public String getTab() {
        return tabTitles[viewPager.getCurrentItem()];
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_fans_rank_gift;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        // Returning true turns on the observer set up by the base class; onEventMainThread below
        // is the handler that receives NamedText.
        return true;
    }


    public void onEventMainThread(NamedText namedText) {
        // The null check covers an event arriving before findViews has run. Both lists are
        // refreshed 500 ms after the event, on the pager's thread.
        if (viewPager != null)
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {

                    refreshLists();
                }
            }, 500);
    }
}
