/*
 * Runs the header of a user's profile page as seen by a visitor. It looks up the header views from
 * the top layout, fills them from a User in bindUser, and reacts to taps, scrolling and
 * logic-layer results. The fragment is held weakly and is the route for navigation, login, follow
 * and blacklist requests, and source-path info. Most click handlers return early until bindUser
 * has stored a user. A follow request disables the follow button until onLogicCallback delivers a
 * follow result that enables it again.
 */
package com.dalvotix.client.myhome.visitor.module;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.common.widget.NewScrollableLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.doki.entity.FansGradeEntity;
import com.dalvotix.client.doki.entity.event.LevelUpEvent;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.FansListActivity;
import com.dalvotix.client.myhome.FkZpActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.giftwall.MyGiftWallActivity;
import com.dalvotix.client.myhome.giftwall.VisitorGiftWallActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.fragments.VisitorFragment;
import com.dalvotix.client.myhome.visitor.menu.VisitorMorePopup;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.myhome.visitor.ui.VisitorAboutActivity;
import com.dalvotix.client.setting.AlterUserInfoActivity;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.MusicIdentityIconUtil;
import com.dalvotix.client.util.SignUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.MedalLevelViewForVisitor;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.dalvotix.client.widget.StickyNavLayout.OnScrollChangedListener;
import com.dalvotix.client.widget.StickyNavLayout.ZoomImageView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Implements PathInfo so it can pass itself as the path source when starting the gift wall.
 * Implements OnScrollChangedListener to fade the title bar as the header scrolls.
 */
public class NewHeadViewModule implements PathInfo, OnScrollChangedListener {

    private final String TAG = "NewHeadViewModule";
    protected ImageView backButton;
    protected RectAnimationParentView helpButton;
    /**
     * A weak reference, so the module does not keep the fragment alive. Every navigation, dialog
     * and request call reaches the fragment through get().
     */
    private WeakReference<VisitorFragment> fragmentRef;
    private ZoomImageView topBackImage;
    private View titleBar;
    private RelativeLayout userLayout;
    private FrescoDraweeView headImage;
    private FrescoDraweeView avatarView;
    private LinearLayout identityLayout;
    private MusicIdentityIconUtil musicIdentityIcon;
    private View nameLayout;
    //返回按钮和标题
    private TextView titleText;
    private View backView;
    private User user;
    //关注和编辑
    private LinearLayout careButton;
    private TextView careText;
    private ImageView careIcon;
    private TextView nameText;
    //记录滚动状态
    private int scrollState = -1;
    private View memoView;
    private View addVisitLayout;
    private RelativeLayout giftLayout;
    private TextView careNumText;
    private TextView fanNumText;
    private ImageView bigVIcon;
    private MedalLevelViewForVisitor medalView;
    VisitorMorePopup morePopup;
    private LogoutDialog confirmDialog;
    private ImageView moreIcon2;
    private ImageView moreIcon;
    HorizontalShareDialog shareHelper;
    private View careLayout;
    private View fanLayout;
    private RelativeLayout seatLayout;
    private ImageView giftIcon;
    private int userId;
    private NewScrollableLayout rootLayout;
    private MagicIndicator magicIndicator;
    private RelativeLayout wallFansLayout;
    private TextView giftListText;
    private ImageView signDayImage;
    private TextView signDayText;
    /**
     * Set by setBlacklisted and by logic results 10001, 10003 and 10005. It picks the dialog text
     * and action in the more menu and is passed to the popup before it shows.
     */
    private boolean blacklisted;
    /**
     * Records the theme applyTitleTheme last applied, so repeated scroll ticks on the same side of
     * the threshold do no work.
     */
    private boolean titleBarDark;
    private RelativeLayout signDaysLayout;
    private TextView ipFromText;
    private View gradeMoreView;
    /**
     * The lowest alpha onScrollChanged writes in its middle branch when the computed ratio is not
     * positive.
     */
    private float minAlpha = 0.2f;

    /**
     * All views are bound right away, so topView must contain every id looked up in bindViews. The
     * fragment must already have an activity, because the more popup is built from it. userId gets
     * its real value in bindUser.
     */
    public NewHeadViewModule(VisitorFragment activity, View topView) {
        this.fragmentRef = new WeakReference(activity);
        this.userId = userId;
        bindViews(topView);
    }

    //绑定布局
    private void bindViews(View topView) {
        // The identity icon helper wraps the same identityLayout container that the identityLayout
        // field below refers to.
        musicIdentityIcon = new MusicIdentityIconUtil(topView.findViewById(R.id.identityLayout));
        //返回按钮和标题
        titleText = (TextView) topView.findViewById(R.id.client_layer_title_text);
        backView = topView.findViewById(R.id.backview);
        topBackImage = (ZoomImageView) topView.findViewById(R.id.id_stickynavlayout_top_back_img);
        //用户信息
        headImage = (FrescoDraweeView) topView.findViewById(R.id.head_img);
        //会员铭牌
        medalView = (MedalLevelViewForVisitor) topView.findViewById(R.id.grade_iv);
        seatLayout = (RelativeLayout) topView.findViewById(R.id.seatView);
        userLayout = (RelativeLayout) topView.findViewById(R.id.userLayout);
        // avatarView and headImage resolve the same id, so both fields point at one view.
        // headImage receives the photo and avatarView receives the preview click listener.
        avatarView = (FrescoDraweeView) topView.findViewById(R.id.head_img);
        bigVIcon = (ImageView) topView.findViewById(R.id.big_v);
        //名称和关注按钮
        nameLayout = topView.findViewById(R.id.nameLayout);
        identityLayout = (LinearLayout) topView.findViewById(R.id.identityLayout);
        //关注和粉丝
        careNumText = (TextView) topView.findViewById(R.id.care_num_tv);
        fanNumText = (TextView) topView.findViewById(R.id.fan_num_tv);
        giftLayout = (RelativeLayout) topView.findViewById(R.id.giftLayout);
        giftIcon = (ImageView) topView.findViewById(R.id.giftIcon);
        memoView = topView.findViewById(R.id.moreMemo);
        careLayout = topView.findViewById(R.id.careLayout);
        fanLayout = topView.findViewById(R.id.fanLayout);
        moreIcon = (ImageView) topView.findViewById(R.id.more_iv);
        moreIcon2 = (ImageView) topView.findViewById(R.id.more_iv2);
        wallFansLayout = (RelativeLayout) topView.findViewById(R.id.wall_fans_list);
        giftListText = (TextView) topView.findViewById(R.id.gift_list_tv);//送礼物人数
        signDaysLayout = (RelativeLayout) topView.findViewById(R.id.sign_days_layout);//签到
        signDayImage = (ImageView) topView.findViewById(R.id.sign_day_img);
        signDayText = (TextView) topView.findViewById(R.id.sign_day_tv);

        gradeMoreView=topView.findViewById(R.id.gradeMore);
        // These four lookups search inside nameLayout, so the follow button, name and follow label
        // must be its descendants.
        careButton = (LinearLayout) nameLayout.findViewById(R.id.care_Layout);
        nameText = (TextView) nameLayout.findViewById(R.id.name_tv);
        careText = (TextView) nameLayout.findViewById(R.id.care_tv);
        careIcon = (ImageView) nameLayout.findViewById(R.id.care_iv);
        ipFromText=(TextView)topView.findViewById(R.id.tv_ip_from);
        //默认隐藏标题栏背景和标题
        backView.setAlpha(0f);
        titleText.setAlpha(0f);
        memoView.setVisibility(View.INVISIBLE);
        // The popup is built and updated once here, and showMoreMenu reuses it for every tap,
        // replacing only its listener and blacklist flag.
        morePopup = new VisitorMorePopup(fragmentRef.get().getActivity());
        morePopup.buildView();
        morePopup.update();

        rootLayout =(NewScrollableLayout)topView.findViewById(R.id.sl_root);
        magicIndicator =(MagicIndicator)topView.findViewById(R.id.magic_indicator);
        backButton = (ImageView) topView.findViewById(R.id.client_layer_back_button);
        helpButton = (RectAnimationParentView) topView.findViewById(R.id.client_layer_help_button);
        titleBar = topView.findViewById(R.id.client_common_title_rl);
        addVisitLayout=topView.findViewById(R.id.addvisitLayout);

        titleText.getPaint().setFakeBoldText(true);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);

        // moreIcon2 opens the more menu and moreIcon opens sharing. moreIcon2 stays hidden until
        // bindUser decides whether it applies to this profile.
        moreIcon2.setImageResource(R.drawable.more_6990);
        moreIcon.setImageResource(R.drawable.visitor_share_6990);
        moreIcon2.setVisibility(View.INVISIBLE);
        // 绑定事件监听
        bindListeners();
    }

    /**
     * A null user is ignored and leaves the previous display in place. Otherwise the user and
     * userId are stored first, because isSelf, openGiftWall, openFansList and onFollowSync all
     * read them.
     */
    public void bindUser(final User user) {
        if (user == null) return;
        this.user = user;
        this.userId = user.getId();
        nameText.setText(user.getName());
        identityLayout.setVisibility(View.VISIBLE);


        //加载图片
        headImage.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));
        topBackImage.setImageURI(user.getUBG());

        titleText.setText(user.getName());
        // The more menu, with share, blacklist and report, shows for other users' profiles and for
        // logged-out viewers. It is hidden only on your own profile while logged in.
        if (MyApplication.getInstance().isLogin && userId == UserApi.getUserId()) {
            moreIcon2.setVisibility(View.INVISIBLE);
        } else {
            moreIcon2.setVisibility(View.VISIBLE);
        }
        // 签到
        SignUtil.signDays(user.getSignDays(), signDaysLayout, signDayImage, signDayText, 1);
        // The grade entry shows only when the tag exists with a level above zero. Its listener is
        // attached again on each bind and captures the user passed in.
        if (user.getTag()!=null&&user.getTag().getLevel()>0){
            gradeMoreView.setVisibility(View.VISIBLE);
            gradeMoreView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toMyFansGradeActivity(gradeMoreView.getContext(), user);
                }
            });
        }else {
            gradeMoreView.setVisibility(View.GONE);
        }
        // 备注
        showMemo(user);

        musicIdentityIcon.toVisibleAll(user);
        // Only bigv values 1 and 2 load an honor picture into bigVIcon; any other value hides it.
        if(user.getBigv() == 1 || user.getBigv() == 2){
           HonorPicLoader.loadHonorPic(user.getBigv(),bigVIcon);
        }else {
           bigVIcon.setVisibility(View.GONE);
        }

        fanNumText.setText(ToolUtils.getVisitorFormatNumber(user.getTotalFans()));
        careNumText.setText(ToolUtils.getVisitorFormatNumber(user.getTotalFriend()));

        //关注按钮状态
        if (user.getId() != UserApi.getUserId()) {
            if (MyApplication.getInstance().isLogin) {
                updateFollowState(user.getIsFollow());
            } else {
                updateFollowState(0);
            }
        } else {
            updateFollowState(0);
        }

        // The medal needs a tag, a non-empty icon and a level above zero. The tag ID is also
        // stored as the view's tag.
        if (user.getTag() != null && !TextUtils.isEmpty(user.getTag().getI()) && user.getTag().getLevel() > 0) {
            medalView.setVisibility(View.VISIBLE);
            medalView.setTag(user.getTag().getID());
            medalView.setMedal(user.getTag().getLevel(), user.getTag().getI(), user.getTag().getID());
        } else {
            medalView.setVisibility(View.GONE);
        }

        // A medal click is wired only on your own profile while logged in. It opens the medal
        // level page for the ID held by medalView.
        if (MyApplication.getInstance().isLogin && user.getId() == UserApi.getUserId()) {
            medalView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MyHomeReport.reportFanMedal();
                    if (user == null || user.getTag() == null) {
                        return;
                    }
                    ActivityUtils.toMyMedalLevelPage(v.getContext(), medalView.getUserId());
                }
            });
        }


    }

    /**
     * A delta of exactly 1 adds one fan, and any other value subtracts one. For example, 10 fans
     * with delta 1 gives 11, and with delta -1 or 0 gives 9. The call does nothing before
     * bindUser.
     */
    public void updateFansCount(int delta) {
        if (user != null) {
            long oldValue = user.getTotalFans();
            user.setTotalFans(delta == 1 ? oldValue + 1 : oldValue - 1);
            fanNumText.setText(ToolUtils.getVisitorFormatNumber(user.getTotalFans()));
        }
    }


    /**
     * Every click handler here runs through DebouncedClickListener.onDebouncedClick. The fan and
     * follow lists share openFansList and differ only in the type string.
     */
    private void bindListeners() {
        giftLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openGiftWall();
                MyHomeReport.reportGuestGiftWall();
            }
        });

        fanLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The type string is passed to FansListActivity as the "Type" extra and also
                // chooses which stats event is reported.
                openFansList("listfanss");
            }
        });

        careLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openFansList("listfriends");
            }
        });

        moreIcon2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showMoreMenu(v);
            }
        });

        moreIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareProfile();
            }
        });

        avatarView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                VisitorSongStats.reportSongShare();
                showAvatarPreview();
            }
        });

        memoView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(user == null){
                    return;
                }
                VisitorSongStats.reportSongLike();
                // Opens the about page with the whole User as an extra. The transition uses no
                // enter animation and a fade-out exit.
                Intent intent = new Intent(fragmentRef.get().getActivity(), VisitorAboutActivity.class);
                intent.putExtra("user", user);
                fragmentRef.get().getActivity().startActivity(intent);
                fragmentRef.get().getActivity().overridePendingTransition(0, R.anim.visitor_fade_out);
            }
        });
        careButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onFollowClick();
            }
        });

        // The 226dp threshold is converted to pixels once. For example, at density 3 it is 678px,
        // and scrolling to or beyond it switches the title bar to the dark theme.
        final int hasMemo=DisplayUtil.dip2px(fragmentRef.get().getActivity(), 226);
        rootLayout.setOnScrollListener(new NewScrollableLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int scrollY, int maxY, int difference) {
                // Title alpha follows the scroll fraction; for example, scrollY 300 of maxY 600
                // gives 0.5.
                titleText.setAlpha((float)scrollY/(float)maxY);
                if(scrollY>=hasMemo){
                    applyTitleTheme(true);
                }else {
                    applyTitleTheme(false);
                }
            }

            @Override
            public void onScrollFling(MotionEvent event, int x, int y, int difference) {

            }
        });

        addVisitLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
               openFkZpList();
            }
        });
    }

    /**
     * The parameter is the target dark state. When it already matches titleBarDark the method
     * returns, so skin lookups and status bar calls run only on transitions. The dark theme uses
     * skin colors c4, c1 and t1. The light theme uses a transparent bar, a translucent status bar,
     * tint t4 and a drawable behind the indicator.
     */
    private void applyTitleTheme(boolean force) {
        if (titleBarDark==force) return;
        if(force){
           int textColor= SkinManager.getInstance().getInteger(R.color.b_color_t1);
           titleBar.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
            StatusBarUtils.setStatusBarColor(fragmentRef.get().getActivity(),SkinManager.getInstance().getInteger(R.color.b_color_c1));
            moreIcon.setColorFilter(textColor);
            moreIcon2.setColorFilter(textColor);
            backButton.setColorFilter(textColor);
            titleText.setTextColor(textColor);
            helpButton.setAnimationColor(textColor);
            magicIndicator.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        }else {
            int textColor= SkinManager.getInstance().getInteger(R.color.b_color_t4);
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            StatusBarHelper.setTranslucentStatusBar(fragmentRef.get().getActivity(), fragmentRef.get().getActivity().getWindow(), null, null);
            moreIcon.setColorFilter(textColor);
            moreIcon2.setColorFilter(textColor);
            backButton.setColorFilter(textColor);
            titleText.setTextColor(textColor);
            helpButton.setAnimationColor(textColor);
            magicIndicator.setBackgroundResource(R.drawable.shape_circle_gift_bottom_card_bg);
        }
        // Stored only after all views are updated, so the early return reflects what is on screen.
        titleBarDark=force;
    }

    //关注
    private void onFollowClick() {
        if (MyApplication.getInstance().isLogin == false) {
            //未登录跳转到登入页面
            fragmentRef.get().toLogin();
            return;
        }
        if (isSelf()) {
            //如果是自己的界面，编辑信息
            openEditProfile();
            return;
        }
        // Unfollowing asks for confirmation first. The button is disabled only after confirming,
        // and the follow result in onLogicCallback enables it again.
        if (careIcon.getVisibility() == View.VISIBLE) {
            //显示确认对话框
            LogoutDialog dialog = new LogoutDialog(fragmentRef.get().getActivity());
            dialog.setTitle("");
            dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    careButton.setEnabled(false);
                    fragmentRef.get().sendComment("deletefollow");
                }
            });
            dialog.show();
        } else {
            // Following is sent without a dialog, and the button is disabled at once to block
            // repeat requests until the result arrives.
            fragmentRef.get().sendComment("follow");
            careButton.setEnabled(false);

            UmengEventReporter.reportConcern("个人主页-头部");
            MyHomeReport.reportGuestFollow();
        }
    }


    //显示预览头像弹框
    private void showAvatarPreview() {
        if (user == null || TextUtils.isEmpty(user.getPhoto())) {
            return;
        }
        Intent intent = new Intent(fragmentRef.get().getActivity(), ImagePagerActivity.class);
        ArrayList<String> avatars = new ArrayList<>();
        avatars.add(user.getPhoto());
        intent.putExtra("image_urls", avatars);
        intent.putExtra("image_index", 1);
        fragmentRef.get().startActivity(intent);
    }

    /**
     * The own-wall or visitor-wall choice uses the same test as isSelf. The user is serialized
     * into the bundle, and the activity starts through SourcePathHelper with this module as
     * PathInfo, so getSourcePath appends this class name.
     */
    private void openGiftWall() {
        Intent intent = new Intent();
        if (MyApplication.getInstance().isLogin && userId == UserApi.getUserId()) {
            intent.setClass(fragmentRef.get().getActivity(), MyGiftWallActivity.class);
        } else {
            intent.setClass(fragmentRef.get().getActivity(), VisitorGiftWallActivity.class);
        }
        intent.putExtra("", userId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", user);
        intent.putExtras(bundle);
        SourcePathHelper.startActivityWithPath(intent, this, fragmentRef.get().getActivity());
    }

    //编辑个人信息
    private void openEditProfile() {
        if (user != null) {
            VisitorSongStats.reportSongCollect();
            fragmentRef.get().startActivity(new Intent(fragmentRef.get().getActivity(), AlterUserInfoActivity.class));
        }
    }

    //打开关注、粉丝列表
    private void openFansList(final String type) {
        if (type == "listfanss") {
            VisitorSongStats.reportSongRemove();
        } else {
            VisitorSongStats.reportSongAddList();
        }
        if (user != null) {
            if (!user.isSf()) {
                ToolUtils.showToast(fragmentRef.get().getActivity(), String.format("由于该用户隐私设置，%s列表无法查看", type.equals("listfanss") ? "" : ""));
                return;
            }
            Intent intent = new Intent(fragmentRef.get().getActivity(), FansListActivity.class);
            intent.putExtra("Type", type);
            intent.putExtra("", userId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("User", user);
            intent.putExtras(bundle);
            intent.putExtra("isHome", false);
            fragmentRef.get().startActivity(intent);

        }
    }

    /**
     * Opens the list with userId and a type_home flag of 1, only once a user is bound.
     */
    private void openFkZpList() {

        if (user != null) {
            Intent intent = new Intent(fragmentRef.get().getActivity(), FkZpActivity.class);
            intent.putExtra("", userId);
            intent.putExtra("com.dalvotix.client.type_home", 1);
            fragmentRef.get().startActivity(intent);
            VisitorSongStats.reportSongPlayAll();
        }
    }

    //显示更多菜单
    private void showMoreMenu(View parent) {
        if(user == null){
            return;
        }
        if (morePopup != null) {
            morePopup.setListener(new VisitorMorePopup.ActionListener() {
                @Override
                public void onShare() {//share
                    VisitorSongStats.reportSongType("");
                    shareProfile();
                }

                @Override
                public void onUncare() {//blacklist
                    VisitorSongStats.reportSongType("");
                    if (!MyApplication.getInstance().isLogin) {
                        fragmentRef.get().toLogin();
                    } else {
                        // The confirm dialog is created lazily once and reused; its title and
                        // confirm listener are replaced on every tap.
                        if (confirmDialog == null) {
                            confirmDialog = new LogoutDialog(fragmentRef.get().getActivity());
                        }
                        // When already blacklisted, confirming calls followUser on the fragment.
                        // Otherwise confirming calls unfollowUser. The logic result then updates
                        // blacklisted.
                        if (blacklisted) {
                            confirmDialog.setTitle("确定将该用户从黑名单中移除？");
                            confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    fragmentRef.get().followUser(user);
                                }
                            });
                        } else {
                            confirmDialog.setTitle("加入黑名单后，您将不会收到对方任何消息");
                            confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    fragmentRef.get().unfollowUser(user);
                                }
                            });
                        }
                        confirmDialog.show();
                    }
                }

                @Override
                public void onReport() {//report
                    // The user id is passed for both id parameters, with the user report type.
                    ReportHelper.reportUser(fragmentRef.get().getContext(), userId, userId, ReportHelper.TYPE_USER);
                }
            });
            morePopup.setBlacklisted(blacklisted);
            morePopup.showAsDropDown(parent);
        }
    }

    //分享个人信息主页
    private void shareProfile() {
        if (user != null) {
            user.shareWebpageType = 2;
            if (shareHelper == null) {
                shareHelper = new HorizontalShareDialog(fragmentRef.get().getActivity(), user);
            }
            shareHelper.setShareListener(new ShareListener() {
                @Override
                public void onCancel(int shareItem, ShareCancel shareCancel) {

                }

                @Override
                public void onComplete(int shareItem, ShareCompleteInfo shareCompleteInfo) {

                }

                @Override
                public void onError(int shareItem, ShareError shareError) {

                }

                @Override
                public void onStart(int shareItem) {
                    String item = "";
                    // The share item code becomes a label for the report. Any code not listed
                    // reports an empty string.
                    switch (shareItem) {
                        case 102:
                            item = "SHARE_ITEM_WINXIN";
                            break;
                        case 103:
                            item = "SHARE_ITEM_WINXIN_FRIEND";
                            break;
                        case 106:
                            item = "SHARE_ITEM_SINA";
                            break;
                        case 104:
                            item = "SHARE_ITEM_QQ";
                            break;
                        case 105:
                            item = "SHARE_ITEM_QZONE";
                            break;
                        case 107:
                            item = "SHARE_ITEM_COPY";
                            break;
                    }
                    MyHomeReport.reportHomepageShare(item);
                }
            });
            shareHelper.show();
        }
    }

    /**
     * Called from outside to seed the blacklist state that the more menu reads.
     */
    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
    }

    /**
     * The medal changes only when it is visible and the user's tag ID equals the upgraded ID. It
     * then takes the new level number and image.
     */
    public void onLevelUp(LevelUpEvent event) {
        if (medalView.getVisibility() == View.VISIBLE && user != null && user.getTag().getID() == event.getDokiSignStatus().getUpgrade().getID()) {
            medalView.setTag(user.getTag().getID());
            medalView.setMedal(event.getDokiSignStatus().getUpgrade().getLevelNumber(), event.getDokiSignStatus().getUpgrade().getLevelImg(), event.getDokiSignStatus().getUpgrade().getID());
        }
    }

    //关注状态事件
    public void onFollowSync(IntStringHolder holder) {
        if (!TextUtils.isEmpty(holder.message) && holder.message.equals(userId + "")) {
            updateFollowState(holder.code);
        }
    }

    /**
     * The state is stored as the button's tag. Your own profile always shows the edit icon. State
     * 0 shows the text label, and any other value shows the followed icon with an 8dp left margin
     * and a background shape.
     */
    public void updateFollowState(int followState) {
        careButton.setTag(followState);
        if (isSelf()) {
            careText.setVisibility(View.GONE);
            careIcon.setVisibility(View.VISIBLE);
            careIcon.setImageResource(R.drawable.edit_6990);
            ((ViewGroup.MarginLayoutParams) careIcon.getLayoutParams()).leftMargin = DisplayUtil.dip2px(careButton.getContext(), 0);
            careIcon.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.transparent));
            return;
        }
        //0未关注，其余为已关注
        if (followState == 0) {
            careText.setVisibility(View.VISIBLE);
            careIcon.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) careIcon.getLayoutParams()).leftMargin = DisplayUtil.dip2px(careButton.getContext(), 0);
            careIcon.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.transparent));
        } else {
            ((ViewGroup.MarginLayoutParams) careIcon.getLayoutParams()).leftMargin = DisplayUtil.dip2px(careButton.getContext(), 8);
            careIcon.setBackgroundResource(R.drawable.shape_config_follow_bg);
            careIcon.setImageResource(R.drawable.followed_6990);
            careText.setVisibility(View.GONE);
            careIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both conditions are needed; when logged out, no profile counts as your own.
     */
    private boolean isSelf() {
        return MyApplication.getInstance().isLogin && userId == UserApi.getUserId();
    }

    /**
     * Replaces the medal level and image but leaves visibility as it is; hideGrade is the only
     * method here that hides it separately.
     */
    public void updateGrade(FansGradeEntity fansGradeEntity) {
        medalView.setTag(fansGradeEntity.getID());
        medalView.setMedal(fansGradeEntity.getLevel(), fansGradeEntity.getLevelImg(), fansGradeEntity.getID());
    }

    public void hideGrade() {
        medalView.setVisibility(View.GONE);
    }
    //备注
    private void showMemo(User user) {
        memoView.setVisibility(View.VISIBLE);
    }

    //逻辑层回调，按类型分发
    public void onLogicCallback(LogicResult result, int type) {
        switch (type) {
            case 5:
                onNoResult(result);
                break;
            case 16:
                //IP属地
                if (result.isSuccess() && !TextUtils.isEmpty(result.getStr1()) && ConfigManager.shouldShowIpRegion()) {
                    ipFromText.setVisibility(View.VISIBLE);
                    ipFromText.setText("" + result.getStr1());
                } else {
                    ipFromText.setVisibility(View.GONE);
                }
                break;
            case 10067:
                bindGiftWallFans(result);
                break;
            case 40002:
                ToastUtils.show(fragmentRef.get().getActivity(), result.getMessage());
                break;
            // Types 10001 and 10003 set blacklisted to true and false, and 10005 sets it from arg1
            // equal to 1.
            case 10001:
                blacklisted = true;
                ToolUtils.showToast(fragmentRef.get().getContext(), "");
                break;
            case 10002:
            case 10004:
            case 10006:
                ToolUtils.showToast(fragmentRef.get().getActivity(), result.getMessage());
                break;
            case 10003:
                ToolUtils.showToast(fragmentRef.get().getContext(), "");
                blacklisted = false;
                break;
            case 10005:
                blacklisted = result.getArg1() == 1;
                break;
            // Both follow result types enable the button again, and a state of 2 is shown as 1.
            // Only 1000021 broadcasts on EventBus and shows a toast. For example, a return object
            // of 2 shows followed and posts code 1 with the userId string.
            case 100002:
            case 1000021:
                careButton.setEnabled(true);
                if (result.getReturnObject() instanceof Integer) {
                    int followState = (Integer) result.getReturnObject();
                    //相互关注按已关注显示
                    if (followState == 2) {
                        followState = 1;
                    }
                    updateFollowState(followState);
                    if (type == 1000021) {
                        EventBus.getDefault().post(new IntStringHolder(followState, String.valueOf(userId)));
                        if (followState == 1) {
                            ToolUtils.showToast(fragmentRef.get().getActivity(), "");
                            VisitorSongStats.reportFollowResult("1");
                        } else if (followState == 0) {
                            ToolUtils.showToast(fragmentRef.get().getActivity(), "取消关注成功");
                            VisitorSongStats.reportFollowResult("2");
                        }
                    }
                }
                break;
            // The error path enables the button and shows the server message. Return code 36012
            // forces the followed state and 36013 forces not followed, and each is broadcast;
            // other codes leave the state as it is.
            case 1000022:
                careButton.setEnabled(true);
                ToolUtils.showToast(fragmentRef.get().getActivity(), result.getMessage());
                if (result.getReturnCode() == 36012) {
                    updateFollowState(1);
                    EventBus.getDefault().post(new IntStringHolder(1, String.valueOf(userId)));
                } else if (result.getReturnCode() == 36013) {
                    updateFollowState(0);
                    EventBus.getDefault().post(new IntStringHolder(0, String.valueOf(userId)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The return object is cast to GiftWallFansParse. At most three avatars are shown. They are
     * added from the highest index down to 0, so index 0 is added last and draws on top. Each one
     * is offset by index times 30dp; for example, index 2 sits at 60dp.
     */
    private void bindGiftWallFans(LogicResult result) {
        if (result != null && result.getReturnObject() != null) {
            GiftWallFansParse giftWallFansParse = (GiftWallFansParse) result.getReturnObject();
            ArrayList<GiftWallFans> giftWallFanses = giftWallFansParse.getGiftWallFanses();
            wallFansLayout.removeAllViews();
            int count = giftWallFanses.size() > 3 ? 3 : giftWallFanses.size();
            for (int index = count - 1; index >= 0; index--) {
                View fansUserItem = LayoutInflater.from(fragmentRef.get().getActivity()).inflate(R.layout.item_layout_wall_fans_for_visitor, wallFansLayout, false);

                TextView rankTextView = (TextView) fansUserItem.findViewById(R.id.user_v);
                if (index == 0) {
                    rankTextView.setText("1");
                    rankTextView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.play_danmu_support_list_1));
                } else if (index == 1) {
                    rankTextView.setText("2");
                    rankTextView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.play_danmu_support_list_2));
                } else {
                    rankTextView.setText("3");
                    rankTextView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.play_danmu_support_list_3));
                }
                FrescoDraweeView headView = (FrescoDraweeView) fansUserItem.findViewById(R.id.img);
                headView.setImageURI(giftWallFanses.get(index).getImg());

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fansUserItem.getLayoutParams();
                layoutParams.leftMargin = ToolUtils.dip2px(MyApplication.getContext(), index * 30);
                fansUserItem.setLayoutParams(layoutParams);

                wallFansLayout.addView(fansUserItem);
            }
            giftListText.setVisibility(View.VISIBLE);
            giftListText.setText(String.format("", ToolUtils.getFormatNumber(giftWallFansParse.sum)));
        }
    }

    /**
     * Past the bottom, alpha is fixed at 1. At or above the top, it is fixed at 0. In between it
     * follows the ratio. The fixed writes run only when scrollState changes.
     */
    @Override
    public void onScrollChanged(int y, int maxY) {
        KGLog.d("onScroll y :"+y+"  maxY :"+maxY);
        if (maxY - y <= 0) {
            if (scrollState != 1) {
                titleText.setAlpha(1f);
                backView.setAlpha(1f);
                scrollState = 1;
            }
        } else {
            if (y > 0) {
                if (scrollState != 3) {
                    scrollState = 3;
                }
                // For example, y 150 with maxY 600 gives 0.25 for both the back view and the
                // title.
                float alpha = computeScrollRatio(y, maxY);
                backView.setAlpha(alpha <= 0 ? minAlpha : alpha);
                titleText.setAlpha(alpha <= 0 ? minAlpha : alpha);
            } else {
                if (scrollState != 2) {
                    scrollState = 2;
                    backView.setAlpha(0f);
                    titleText.setAlpha(0f);
                }
            }
        }

    }


    /**
     * Returns 1 once y reaches pullDistance; below that it returns y divided by pullDistance.
     */
    private float computeScrollRatio(float y, float pullDistance) {
        float percent = 1f;
        if (y < pullDistance) {
            percent = Float.valueOf(y) / Float.valueOf(pullDistance);
        }
        return percent;
    }

    /**
     * The fragment's path joined with "-" and this class's simple name, for example ending in
     * "-NewHeadViewModule".
     */
    @Override
    public String getSourcePath() {
        return fragmentRef.get().getSourcePath() + "-" + this.getClass().getSimpleName();
    }

    @Override
    public String getOtherName() {
        return fragmentRef.get().getOtherName();
    }

    @Override
    public String getPrePath() {
        return fragmentRef.get().getPrePath();
    }

    // -------- 回调（空实现）--------

    private void onNoResult(LogicResult result) {
    }
}
