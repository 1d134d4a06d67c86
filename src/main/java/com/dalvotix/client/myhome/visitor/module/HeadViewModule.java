/*
 * Drives the header of a profile visitor page. It binds the profile user's name, artwork,
 * popularity and online state to views, tracks whether the viewer follows that user, and reacts to
 * taps and scroll offsets. Network results arrive through handleResponse, keyed by numeric action
 * ids, and are routed to handlers that update the follow button, rank line, call-in counter, share
 * dialogs and the VisitorAidPanel. Requests are issued by calling back into the owning
 * SingerVisitorFragment, which is held through a weak reference. bindUser must run before follow,
 * share and task actions, because they read user and userId.
 */
package com.dalvotix.client.myhome.visitor.module;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.listener.ActivityListener;
import com.zaltatro.common.share.dialog.ShareActionDialog;
import com.zaltatro.common.share.callback.ShareCallback;
import com.zaltatro.common.share.callback.ShareCancelInfo;
import com.zaltatro.common.share.callback.ShareChannelCallback;
import com.zaltatro.common.share.callback.ShareChannelResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.doki.dialog.DokiShareDialog;
import com.dalvotix.client.doki.dialog.DokiShareRewardDialog;
import com.dalvotix.client.doki.dialog.UpgradeDialog;
import com.dalvotix.client.doki.entity.DokiShareEntity;
import com.dalvotix.client.doki.entity.DokiShareRewardEntity;
import com.dalvotix.client.doki.entity.DokiSignEntity;
import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.doki.entity.FansGradeEntity;
import com.dalvotix.client.doki.entity.UpgradeBean;
import com.dalvotix.client.doki.entity.event.LevelUpEvent;
import com.dalvotix.client.doki.ui.DokiSignActivity;
import com.dalvotix.client.live.event.FollowEvent;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.entity.DokiInfoEntity;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.fragments.SingerVisitorFragment;
import com.dalvotix.client.myhome.visitor.stats.VisitorFeedStats;
import com.dalvotix.client.myhome.visitor.ui.GiftWallActivity;
import com.dalvotix.client.myhome.visitor.ui.PopularDescDialog;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.StickyNavLayout.ScrollChangeListener;
import com.dalvotix.client.widget.StickyNavLayout.ZoomImageView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Serves as the click listener for every header control. It also acts as the ActivityListener
 * handed to SourcePathHelper when starting screens, and receives scroll offsets from the sticky
 * layout.
 */
public class HeadViewModule implements View.OnClickListener, ActivityListener, ScrollChangeListener {
    private ImageView rankNumIcon;
    private ImageView moreIcon;
    private TextView popularityText;
    private TextView rankNumText;
    private FollowTextView followText;
    private TextView aidButton;
    private TextView singerInfoText;

    private TextView nameText;
    private ZoomImageView backgroundImage;
    private View backView;
    private RelativeLayout titleLayout;
    private TextView titleText;// top title
    private ViewGroup dokiLayout;
    private ImageView carryOnBtn;
    private boolean collapsed = false;

    private View onlineLayout;
    private User user;
    private int userId;
    private boolean isReady = false;
    /**
     * -1 means the relation is not known yet, 0 means not following and 1 means following;
     * handleResponse folds a status of 2 into 1. getRelationType, updateCallVisibility and the
     * panel's source all read this value.
     */
    private int followStatus = -1;
    /**
     * Set to 1 by action 1015 (rank info), while rankLoaded is set by action 1012 (tasks).
     * checkAllLoaded hides loading only when both are 1, and resetLoadState clears both.
     */
    private int infoLoaded = 0;
    private int rankLoaded = 0;
    /**
     * Weak, so the header does not keep the fragment alive; get() can return null once the
     * fragment is collected, and some handlers check for that before use.
     */
    private WeakReference<SingerVisitorFragment> fragmentRef;


    public void onPageChanged(int page) {
    }

    /**
     * A fresh instance always starts with visitorCallback null, so the panel is always created
     * here, before initViews and before any result can be forwarded to it.
     */
    public HeadViewModule(SingerVisitorFragment fragment, View view) {
        // Must be assigned before initViews, which reads the fragment's resources through this
        // reference.
        fragmentRef= new WeakReference<SingerVisitorFragment>(fragment);
        if (visitorCallback == null) {
            visitorCallback = new VisitorAidPanel(fragment);
        }
        initViews(view);
    }


    /**
     * Looks up every header view from the inflated layout and routes their taps to onClick. The
     * title and its backing view start fully transparent and are faded in later by
     * onScrollChanged.
     */
    private void initViews(View view) {
        backView = view.findViewById(R.id.backview);
        titleText = ((TextView) view.findViewById(R.id.client_layer_title_text));
        titleLayout = (RelativeLayout) view.findViewById(R.id.client_common_title_rl);
        moreIcon = (ImageView) view.findViewById(R.id.more_iv);
        backgroundImage = (ZoomImageView) view.findViewById(R.id.id_stickynavlayout_top_back_img);
        dokiLayout = (ViewGroup) view.findViewById(R.id.doki_layout);
        popularityText = (TextView) view.findViewById(R.id.popularity_tv);
        rankNumText = (TextView) view.findViewById(R.id.aid_rank_num_tv);
        rankNumIcon = (ImageView) view.findViewById(R.id.aid_rank_num_iv);
        aidButton = ((TextView) view.findViewById(R.id.aid_btn));
        carryOnBtn = (ImageView) view.findViewById(R.id.carry_on_btn);
        nameText = (TextView) view.findViewById(R.id.name_tv);
        daCallLayout = view.findViewById(R.id.daCallLayout);
        daCallText = (TextView) view.findViewById(R.id.daCallTv);
        daCallMore = view.findViewById(R.id.daCallMore);
        singerInfoText = (TextView) view.findViewById(R.id.singerInfo);
        onlineLayout = view.findViewById(R.id.onlineLayout);
        followText = (FollowTextView) view.findViewById(R.id.care_tv);
        followText.setUpdate(false);
        // Both start at alpha 0 because the header begins expanded; onScrollChanged raises the
        // alpha as the page scrolls toward the collapsed state.
        backView.setAlpha(0.f);
        titleText.setAlpha(0.f);
        backView.setBackgroundColor(fragmentRef.get().getResources().getColor(R.color.title_bg));
        // The title bar itself stays transparent, so the visible bar colour comes only from
        // backView and fades with backView's alpha.
        titleLayout.setBackgroundColor(0);
        aidButton.setOnClickListener(this);
        carryOnBtn.setOnClickListener(this);
        popularityText.setOnClickListener(this);
        rankNumText.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        rankNumIcon.setOnClickListener(this);
        daCallLayout.setOnClickListener(this);
        // These ids are wired without keeping a field, because only onClick needs to recognise
        // them.
        view.findViewById(R.id.aid_num_iv).setOnClickListener(this);
        moreIcon.setImageResource(R.drawable.visitor_new_share);
        view.findViewById(R.id.popularity2_tv).setOnClickListener(this);
        view.findViewById(R.id.popularity2_iv).setOnClickListener(this);
        view.findViewById(R.id.giftLayout).setOnClickListener(this);
        view.findViewById(R.id.circleLayout).setOnClickListener(this);
        view.findViewById(R.id.toVisitor).setOnClickListener(this);
        followText.setOnClickListener(this);
    }


    /**
     * Single dispatch point for results the fragment passes on, keyed by action id. Follow results
     * re-enable the button that onFollowClick disabled, load results advance the two loading
     * flags, and share results drive the carry-on dialogs. Ids 40003 to 40008, and also 1013, show
     * an error state in the panel.
     */
    public void handleResponse(LogicResult result, int actionId) {
        switch (actionId) {
            case 1000021:
            // Both ids carry the new relation as an Integer. Only 1000021 also posts a FollowEvent
            // and shows a success toast with a click stat; 100002 only refreshes the header.
            case 100002:
                followText.setEnabled(true);
                if (result.getReturnObject() instanceof Integer) {
                    int status = (Integer) result.getReturnObject();
                    // 这里统一为两个状态，互相关注算关注
                    if (status == 2)
                        status = 1;
                    // Example: a returned 2 becomes 1, so mutual following shows the same button
                    // as plain following and getRelationType reports 1.
                    followStatus = status;
                    visitorCallback.setSource(followStatus);
                    updateCallVisibility();
                    updateFollowButton(followStatus);
                    if (actionId == 1000021) {
                        EventBus.getDefault().post(new FollowEvent(followStatus, userId + ""));
                        if (followStatus == 1) {
                            SingerVisitorFragment.customToast(fragmentRef.get().getActivity(), "关注成功( ^ U ^ )ノ~Y O");
                            VisitorFeedStats.clickItemType("1");
                        } else if (followStatus == 0) {
                            SingerVisitorFragment.customToast(fragmentRef.get().getActivity(), "取消关注成功");
                            VisitorFeedStats.clickItemType("2");
                        }
                    }
                    // Runs last because the call-in entry depends on the sign status and the user,
                    // and the new relation may change what the header should show.
                    refreshDaCall();
                }
                break;
            // Return code 36012 forces the followed state and 36013 forces the not-followed state,
            // and each broadcasts that state. Any other code only shows the server message.
            case 1000022:
                followText.setEnabled(true);
                SingerVisitorFragment.customToast(fragmentRef.get().getActivity(), result.getMessage());
                if (result.getReturnCode() == 36012) {
                    followStatus = 1;
                    updateFollowButton(followStatus);
                    EventBus.getDefault().post(new FollowEvent(1, userId + ""));
                } else if (result.getReturnCode() == 36013) {
                    followStatus = 0;
                    updateFollowButton(followStatus);
                    EventBus.getDefault().post(new FollowEvent(0, userId + ""));
                }
                break;
            case 1030:
                onSignResult(result);
                break;
            case 1039:
                onShareInfoLoaded(result);
                break;
            case 1036:
                onShareReward(result);
                break;

            case 1037:
                onRequestFailed(result);
                break;
            case 1040:
                // Closes the carry-on share dialog if it is currently showing; if it was never
                // created, nothing happens.
                if (dokiCarryOnDialog != null && dokiCarryOnDialog.isShowing()) {
                    dokiCarryOnDialog.dismiss();
                }
                break;
            case 1016:
            case 1025:
            case 1031:
                ToastUtils.show(fragmentRef.get().getActivity(), result.getMessage());
                break;

            case 1024:
                visitorCallback.showTopTenMarquee((ArrayList) result.getReturnObject());
                break;
            case 1018:
                visitorCallback.handleResult(result);
                break;
            // The task list arriving marks rankLoaded; together with 1015 this decides when the
            // loading view is hidden.
            case 1012:
                visitorCallback.setTasks((ArrayList) result.getReturnObject());
                rankLoaded = 1;
                checkAllLoaded();
                break;
            case 40003:
            case 40004:
            case 40005:
            case 40006:
            case 40007:
            case 40008:
                if (visitorCallback != null)
                    visitorCallback.showError(actionId);
                break;
            // Shows the server message, then maps to the same panel error as 40005.
            case 1013:
                ToolUtils.showToast(fragmentRef.get().getActivity(),result.getMessage());
                if (visitorCallback != null)
                    visitorCallback.showError(40005);
                break;
            // Rank info sets infoLoaded after the rank line is drawn. The arrival order of 1012
            // and 1015 does not matter, because checkAllLoaded acts on whichever one completes the
            // pair.
            case 1015:
                onRankLoaded(result);
                infoLoaded = 1;
                checkAllLoaded();
                break;
            case 1019:
                ToastUtils.show(fragmentRef.get().getActivity(), result.getMessage());
                break;
            case 10067:
                // Passes the fan total and the fan list to the gift wall. The failure id 10071
                // passes the total with a null list instead.
                if (result != null && result.getReturnObject() != null) {
                    GiftWallFansParse ret = (GiftWallFansParse) result.getReturnObject();
                    ArrayList<GiftWallFans> gifGiftWallFans = ret.getGiftWallFanses();
                    if (visitorCallback != null)
                        visitorCallback.showGiftWall(ret.sum, gifGiftWallFans);
                }
                break;
            case 10071:// 礼物墙失败
                GiftWallFansParse ret = (GiftWallFansParse) result.getReturnObject();
                if (visitorCallback != null)
                    visitorCallback.showGiftWall(ret.sum, null);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the failure message. The reward dialog is reset only while the fragment exists and its
     * activity is not finishing.
     */
    private void onRequestFailed(LogicResult result) {
        ToastUtils.show(fragmentRef.get().getActivity(), result.getMessage());
        if (dokiShareCallback != null && fragmentRef.get() != null && !fragmentRef.get().getActivity().isFinishing())
            dokiShareCallback.reset();
    }


    /**
     * Does nothing once the fragment is gone or its activity is finishing. Otherwise it clears the
     * first-time flag on the carry-on dialog's share entity and hands the reward result to the
     * dialog stored by onRewardSelected.
     */
    private void onShareReward(LogicResult msg) {
        if (fragmentRef.get() == null || fragmentRef.get().getActivity().isFinishing())
            return;
        if (dokiCarryOnDialog != null)
            dokiCarryOnDialog.getShareEntity().setIf_first(false);
        if (dokiShareCallback != null) {
            DokiShareRewardEntity ret = (DokiShareRewardEntity) msg.getReturnObject();
            dokiShareCallback.showReward(ret);
        }
    }

    /**
     * Completes the flow started in onCarryOnClick, which created dokiCarryOnDialog and put it in
     * a loading state before asking for share info. The header's rank text is copied into the
     * share entity after trimming, for example "NO.12".
     */
    private void onShareInfoLoaded(LogicResult ret) {
        DokiEventReporter.reportShareDialogShow();
        DokiShareEntity shareInfo = (DokiShareEntity) ret.getReturnObject();
        dokiCarryOnDialog.hideLoading();
        shareInfo.setDoki_rank(rankNumText.getText().toString().trim());
        dokiCarryOnDialog.setUser(user);
        dokiCarryOnDialog.setShareEntity(shareInfo);
        // The preference key is per account; for user id 42 it is
        // "first_in_doki_share_carry_on42". On the first visit (default true) the main content
        // shows and the flag is stored as false. On every later visit the share layout opens
        // directly.
        if (!PreferenceHelper.getBoolean(fragmentRef.get().getActivity(), "first_in_doki_share_carry_on"
                + UserApi.getUserId(), true))
            dokiCarryOnDialog.showShareLayout();
        else {
            dokiCarryOnDialog.showMainContent();
            PreferenceHelper.putBoolean(fragmentRef.get().getActivity(), "first_in_doki_share_carry_on"
                    + UserApi.getUserId(), false);
        }
        // The chosen reward dialog is stored before the reward is requested, so onShareReward and
        // onRequestFailed know which dialog to update.
        dokiCarryOnDialog.setResultCallback(new DokiShareRewardDialog.RewardSelectListener() {
            @Override
            public void onRewardSelected(DokiShareRewardDialog reward) {
                dokiShareCallback = reward;
                fragmentRef.get().requestShareReward();
            }
        });
    }

    /**
     * Returns 1 when a logged-in viewer is looking at their own profile, and followStatus
     * otherwise. Callers treat any value at or below 0 (unknown or not following) as not allowed
     * to call in or share.
     */
    public int getRelationType() {
        return user != null && MyApplication.getInstance().isLogin && user.getId() == UserApi.getUserId() ? 1
                : followStatus;
    }

    /**
     * Opens the sign screen with the sign entity, the profile user and a tag from daCallLayout,
     * then switches the header counter to the returned day count.
     */
    private void onSignResult(LogicResult ret) {
        DokiSignEntity signInfo = (DokiSignEntity) ret.getReturnObject();
        if (signInfo == null || fragmentRef == null || fragmentRef.get() == null)
            return;
        {
            Intent intent = new Intent(fragmentRef.get().getActivity(), DokiSignActivity.class);
            Bundle bundle = new Bundle();
            // The layout's tag is an Integer only after refreshDaCall has set it to 2. With no
            // tag, unboxing the null cast throws, and the catch falls back to tag 1.
            try {
                bundle.putInt("tag", (Integer) daCallLayout.getTag());
            } catch (Exception e) {
                if (KGLog.isDebug())
                    e.printStackTrace();
                bundle.putInt("tag", 1);
            }
            bundle.putSerializable("DOKI_SIGN_ENTITY", signInfo);
            bundle.putSerializable("DOKI_SIGN_USER", user);
            intent.putExtras(bundle);
            fragmentRef.get().startActivity(intent);
            showDaCallCount(signInfo.getDays());
        }
    }

    /**
     * 已打卡展示
     *
     * @param count
     */
    private void showDaCallCount(String count) {
        // For example, a count of "7" shows a seven-day call-in text. The more arrow is hidden and
        // the background alpha drops to 204 of 255, about 80%.
        daCallText.setText(String.format("已打call %s天 ", count));
        daCallMore.setVisibility(View.GONE);
        daCallLayout.getBackground().setAlpha(204);
    }

    /**
     * The entry appears only for a logged-in viewer, once the sign status has loaded, and only
     * when the profile user's getMC() is above 0. A signed state shows the day count; otherwise
     * the prompt text is shown and tag 2 is set for onSignResult. Nothing here hides the entry
     * again.
     */
    private void refreshDaCall() {
        if (MyApplication.getInstance().isLogin && signStatus != null) {
            if (user.getMC() > 0) {
                daCallLayout.setVisibility(View.VISIBLE);
                if (signStatus.getIsSign() > 0) {
                    showDaCallCount(String.valueOf(signStatus.getDays()));
                } else {
                    daCallText.setText("为TA打call ");
                    daCallLayout.setTag(2);
                }
            }
        }
    }

    /**
     * Null until onSignStatusLoaded runs; while it is null, refreshDaCall does nothing.
     */
    private DokiSignStatus signStatus;
    private View daCallLayout;
    private TextView daCallText;
    private View daCallMore;

    /**
     * Stores the sign status, refreshes the call-in entry and shows any server-sent message. It
     * then shows at most one UpgradeDialog. Type 2 is used when a complete upgrade (non-zero ID,
     * image and name) and its share info are both present. Otherwise type 1 is built from the
     * target-share info, and only when that info exists.
     */
    public void onSignStatusLoaded(LogicResult result) {
        signStatus = (DokiSignStatus) result.getReturnObject();
        refreshDaCall();

        if (!TextUtils.isEmpty(signStatus.getSend()))
            ToastUtils.show(fragmentRef.get().getActivity(), signStatus.getSend());

        // The ID is compared as text, so an upgrade whose ID is 0 counts as absent, just like a
        // missing level image or name.
        if (signStatus.getUpgrade() == null || signStatus.getUpgradeshare() == null || TextUtils.equals("0", String.valueOf(signStatus.getUpgrade().getID())) || TextUtils.isEmpty(signStatus.getUpgrade().getLevelImg())
                || TextUtils.isEmpty(signStatus.getUpgrade().getLevelName())) {
            if (signStatus != null && signStatus.getTaggetshare() != null) {
                UpgradeDialog dialog = new UpgradeDialog(fragmentRef.get().getActivity());
                dialog.setShowType(1);
                // The bean reuses the profile photo and name in place of level artwork, with level
                // number 0 and an empty level name. Without a bound user, only the QR code is
                // filled in.
                UpgradeBean upgradeBean = new UpgradeBean();
                upgradeBean.setQr_code(signStatus.getTaggetshare().getQr_code());
                if (user != null) {
                    upgradeBean.setLevelImg(user.getPhoto());
                    upgradeBean.setLevelName("");
                    upgradeBean.setNN(user.getName());
                    upgradeBean.setLevelNumber(0);
                    upgradeBean.setRankNum(signStatus.getTaggetshare().getNum());
                    upgradeBean.setTime(signStatus.getTaggetshare().getTime());
                    upgradeBean.setID(user.getId());
                    dialog.setUser(user);
                }
                dialog.setUpgrade(upgradeBean);
                dialog.show();
            }
        } else {
            UpgradeDialog dialog = new UpgradeDialog(fragmentRef.get().getActivity());
            dialog.setShowType(2);
            // The upgrade object gets its QR code from the separate upgrade share object before it
            // is handed to the dialog.
            signStatus.getUpgrade().setQr_code(signStatus.getUpgradeshare().getQr_code());
            dialog.setUpgrade(signStatus.getUpgrade());
            dialog.show();
        }
    }

    /**
     * resetLoadState clears both flags, so after it both results must arrive again before the
     * panel's loading view is hidden.
     */
    private void checkAllLoaded() {
        if (infoLoaded == 1 && rankLoaded == 1) {
            if (visitorCallback != null) {
                visitorCallback.setLoadingVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the doki info that openCircle reads later, renders the rank line, then updates the
     * carry-on visibility and the panel. A rank of "0" shows the not-ranked label and hides the
     * rank icon; any other rank shows "NO." followed by the value, with the icon.
     */
    private void onRankLoaded(LogicResult result) {
        dokiInfo = (DokiInfoEntity) result.getReturnObject();
        if (dokiInfo != null) {
            if (TextUtils.equals(dokiInfo.getRank(), "0")) {
                // 隐藏icon
                SpannableString spanString = new SpannableString("未上榜");
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.83f);
                // The whole not-ranked label is scaled to 83% of the view's text size.
                spanString.setSpan(sizeSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                rankNumText.setText(spanString);
                rankNumText.setVisibility(View.VISIBLE);
                rankNumIcon.setVisibility(View.GONE);
                // Replacement layout params anchor the label to the right of aid_num_iv and align
                // it to that view's bottom, with a 6dp left gap, because the rank icon is hidden
                // in this case.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.aid_num_iv);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.aid_num_iv);
                params.leftMargin = DisplayUtil.dip2px(fragmentRef.get().getContext(), 6);
                params.bottomMargin = 0;
                rankNumText.setLayoutParams(params);
            } else {
                SpannableString spanString = new SpannableString(String.format("NO.%s", dokiInfo.getRank()));
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.83f);
                // Only the first three characters, "NO.", shrink to 83%. For rank 12 the text is
                // "NO.12", and "12" stays full size.
                spanString.setSpan(sizeSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                rankNumText.setText(spanString);
                rankNumText.setVisibility(View.VISIBLE);
                rankNumIcon.setVisibility(View.VISIBLE);
            }
            aidButton.setText("冲榜");
            updateCallVisibility();
            if (visitorCallback != null) {
                visitorCallback.updateInfo(dokiInfo);
            }
        }
    }

    /**
     * Applies only when the profile's getMC() is above 0. A logged-in owner of the profile gets
     * the carry-on button shown. For other viewers, once the relation is known, a button that is
     * not visible is set to GONE, and a visible one is left as it is.
     */
    private void updateCallVisibility() {
        if (user != null && user.getMC() > 0) {
            if (MyApplication.getInstance().isLogin && user.getId() == UserApi.getUserId()) {
                carryOnBtn.setVisibility(View.VISIBLE);
            } else {
                if (followStatus != -1 && carryOnBtn.getVisibility() != View.VISIBLE)
                    carryOnBtn.setVisibility(View.GONE);
            }
        }
    }

    public void onLevelUp(LevelUpEvent event) {
    }

    public void onFansGradeChanged(FansGradeEntity entity) {
    }

    public void onReload() {
    }

    /**
     * Applies follow events posted anywhere, including this module's own broadcasts, but only when
     * the event's id string equals this profile's id; for example userId 42 matches "42".
     */
    public void onFollowChanged(FollowEvent event) {
        if (!TextUtils.isEmpty(event.userId) && event.userId.equals("" + userId)) {
            followStatus = event.status;
            updateFollowButton(event.status);
        }
    }

    /**
     * Stores the state in the view's tag, which onFollowClick reads to decide whether a tap means
     * unfollow. Any value other than 1, including -1, shows the follow style.
     */
    public void updateFollowButton(int isFollowed) {
        followText.setTag(isFollowed);
        if (isFollowed == 1) {
            followText.setText("已关注");
            followText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            followText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.item_visitor_follow_un_bg));
            followText.setCompoundDrawables(null, null, null, null);
        } else {
            followText.setText("关注");
            followText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            followText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.item_visitor_follow_bg));
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.add_follow_6930);
            // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
            // its minimum dimensions and then tinted with SRC_ATOP.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            drawable.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c4), PorterDuff.Mode.SRC_ATOP);
            followText.setCompoundDrawables(drawable, null, null, null);
        }
        followText.setVisibility(View.VISIBLE);
        followText.setAlpha(0.8f);
    }

    /**
     * Created once in showShareDialog and reused on later opens.
     */
    ShareActionDialog shareHelper;
    /**
     * Created lazily in onCarryOnClick and reused across taps; onShareInfoLoaded fills it with
     * content.
     */
    DokiShareDialog dokiCarryOnDialog;
    private VisitorAidPanel visitorCallback;
    /**
     * The reward dialog chosen in onRewardSelected; it stays null until a reward is picked.
     */
    DokiShareRewardDialog dokiShareCallback;
    /**
     * Set by onRankLoaded; openCircle does nothing while it is null.
     */
    DokiInfoEntity dokiInfo;

    /**
     * Passes the profile id and user to the gift wall screen. This module is passed as the
     * ActivityListener, so getSourcePath below supplies the source path.
     */
    public void openGiftWall() {
        Intent intent = new Intent(fragmentRef.get().getActivity(), GiftWallActivity.class);
        intent.putExtra("ID", userId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", user);
        intent.putExtras(bundle);
        SourcePathHelper.putPrePathAndStart(intent,this, fragmentRef.get().getActivity());
    }

    /**
     * Branches on the circle binding status. 1 opens the bound circle if its id is positive, 2
     * shows an under-review toast, and 0 and 3 open the circle web page for this user; any other
     * value does nothing.
     */
    public void openCircle() {
        if (dokiInfo != null) {
            switch (dokiInfo.getBlockBindStatus()) {
                case 1:
                    if (dokiInfo.getBlockId() > 0)
                        ActivityUtils.toCmyInfoListActivity(fragmentRef.get().getActivity(), "", dokiInfo.getBlockId(), "", 0,this);
                    break;
                case 2:
                    ToastUtils.show(fragmentRef.get().getActivity(), "应援圈子已经在审核中了~");
                    break;
                case 3:
                case 0:
                    if (user != null)
                        ActivityUtils.toCircleActiveH5(fragmentRef.get().getActivity(), user.getId());
                    break;
            }
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id, and several ids share one action; for example, both popularity
        // labels and the popularity icon open the popularity description.
        switch (v.getId()) {
            case R.id.popularity_tv:
            case R.id.popularity2_tv:
            case R.id.popularity2_iv:
                showPopularityDialog();

                break;
            case R.id.aid_rank_num_iv:
            case R.id.aid_rank_desc_tv:
            case R.id.aid_rank_arrow_img:
            case R.id.aid_rank_num_tv:
            case R.id.aid_num_iv:
                if (visitorCallback != null) {
                    visitorCallback.openCheering();
                }
                break;
            case R.id.aid_btn:// 冲宠排行
                VisitorFeedStats.clickShare();
                openDokiTask();
                break;
            case R.id.carry_on_btn:
                onCarryOnClick();
                break;
            case R.id.more_iv:
                showShareDialog();
                break;
            // Calling in requires login and a relation above 0. A viewer who is not following (0),
            // or whose relation is unknown (-1), gets a toast asking them to follow first.
            case R.id.daCallLayout:
            case R.id.tmpLayout:
                VisitorFeedStats.clickPlay();
                if (!MyApplication.getInstance().isLogin) {
                    fragmentRef.get().login();
                    return;
                }
                if (getRelationType() <= 0) {
                    ToastUtils.show(fragmentRef.get().getActivity(), "关注TA后才能打call哦");
                    return;
                }
                fragmentRef.get().openGiftPage();
                break;
            case R.id.giftLayout:
                openGiftWall();
                break;
            case R.id.circleLayout:
                if (!MyApplication.getInstance().isLogin) {
                    fragmentRef.get().toLogin();
                } else
                    openCircle();
                break;
            case R.id.care_tv:
                onFollowClick();
                break;
            case R.id.toVisitor:
                VisitorFeedStats.clickComment();
                Intent intent = new Intent(fragmentRef.get().getActivity(), VisitorActivity.class);
                intent.putExtra("com.dalvotix.client.userId", userId);
                intent.putExtra("key_type", 1);
                // Forwards the isDokiAidBtn flag from the hosting activity's intent, or false when
                // the flag is absent.
                Intent it = fragmentRef.get().getActivity().getIntent();
                if (it != null) {
                    boolean isDokiAidBtn = it.getBooleanExtra("isDokiAidBtn", false);
                    intent.putExtra("isDokiAidBtn", isDokiAidBtn);
                }
                SourcePathHelper.putPrePathAndStart(intent,this, fragmentRef.get().getActivity());
                break;
            case R.id.head_img:
                // Opens the avatar in the image pager as a one-item list, and only when a photo
                // URL exists.
                if (user != null && !TextUtils.isEmpty(user.getPhoto())) {
                    Intent intent2 = new Intent(fragmentRef.get().getActivity(), ImagePagerActivity.class);
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(user.getPhoto());
                    intent2.putExtra("image_urls", images);
                    intent2.putExtra("image_index", 1);
                    fragmentRef.get().startActivity(intent2);
                }
                break;
        }
    }

    @Override
    public String getSourcePath() {
        // Extends the fragment's path with this class's simple name; a fragment path "X" becomes
        // "X-HeadViewModule".
        return fragmentRef.get().getSourcePath()+"-"+this.getClass().getSimpleName();
    }

    @Override
    public String getOtherName() {
        return fragmentRef.get().getOtherName();
    }

    @Override
    public String getPrePath() {
        return fragmentRef.get().getPrePath();
    }

    /**
     * Checks network first, then login, then relation. Only a viewer who passes all three gets the
     * dialog shown in a loading state while the fragment requests share info, which arrives later
     * as action 1039.
     */
    private void onCarryOnClick() {
        VisitorFeedStats.clickLike();
        DokiEventReporter.reportCarryOnClick();
        if (!NetWorkUtil.isNetworkAvailable(fragmentRef.get().getActivity())) {
            ToastUtils.show(fragmentRef.get().getActivity(), fragmentRef.get().getActivity().getString(R.string.err_no_net));
        } else if (!MyApplication.getInstance().isLogin)
            fragmentRef.get().login();
        else {
            if (getRelationType() <= 0) {
                ToastUtils.show(fragmentRef.get().getActivity(), "关注TA后才能打榜分享哦");
                return;
            }
            if (dokiCarryOnDialog == null)
                dokiCarryOnDialog = new DokiShareDialog(fragmentRef.get().getActivity());
            dokiCarryOnDialog.showLoading();
            fragmentRef.get().requestShareInfo();
        }
    }

    private void showShareDialog() {
        // Requires a bound user. Its share type is set to 1 before the dialog is built, and the
        // callback is replaced on every open so that channel taps are reported.
        if (user == null)
            return;
        user.shareWebpageType = 1;
        if (shareHelper == null) {
            shareHelper = new ShareActionDialog(fragmentRef.get().getActivity(), user);
        }
        shareHelper.setCallback(new ShareCallback() {

            @Override
            public void onShareCallback(int type, ShareChannelCallback callback) {

            }

            @Override
            public void onShareResult(int channel, ShareChannelResult shareChannelResult) {

            }

            @Override
            public void onShareCancel(int channel, ShareCancelInfo info) {

            }

            @Override
            public void onShareItemClick(int channel) {
                String shareType = "";
                // Channel codes 102 to 107 map to fixed share labels; any other code reports an
                // empty string.
                switch (channel) {
                    case 102:
                        shareType = "SHARE_ITEM_WINXIN";
                        break;
                    case 103:
                        shareType = "SHARE_ITEM_WINXIN_FRIEND";
                        break;
                    case 104:
                        shareType = "SHARE_ITEM_QQ";
                        break;
                    case 105:
                        shareType = "SHARE_ITEM_QZONE";
                        break;
                    case 107:
                        shareType = "SHARE_ITEM_COPY";
                        break;
                    case 106:
                        shareType = "SHARE_ITEM_SINA";
                        break;
                    default:
                        break;

                }
                MyHomeReportUtils.reportShareChannel(shareType);
                VisitorFeedStats.clickShareChannel();
            }
        });
        shareHelper.show();

    }

    /**
     * Cleared before the task screen opens, so both load results must arrive again before the
     * loading view is hidden.
     */
    public void resetLoadState() {
        infoLoaded = 0;
        rankLoaded = 0;
    }

    /**
     * Checks login before network, the reverse of onCarryOnClick. On success it clears both load
     * flags and opens the task screen for the profile user, which must already be bound.
     */
    public void openDokiTask() {
        if (!MyApplication.getInstance().isLogin)
            fragmentRef.get().toLogin();
        else if (!NetWorkUtil.isNetworkAvailable(fragmentRef.get().getActivity())) {
            ToastUtils.show(fragmentRef.get().getActivity(), fragmentRef.get().getActivity().getString(R.string.err_no_net));
        } else {
            resetLoadState();
            ActivityUtils.toDokiTaskActivity(fragmentRef.get().getContext(), user.getId());
        }
    }

    private void showPopularityDialog() {
        VisitorFeedStats.clickPause();
        new PopularDescDialog(fragmentRef.get().getActivity()).show();
    }

    /**
     * The button is disabled while a follow request is in flight and re-enabled only by the follow
     * results in handleResponse, which blocks repeated taps. Unfollowing asks for confirmation
     * first, and the button is disabled only after the user confirms.
     */
    private void onFollowClick() {
        if (!MyApplication.getInstance().isLogin) {// 未登录 进入登录页面
            fragmentRef.get().toLogin();
        } else {
            // 已关注时先确认取消关注
            if (followText.getTag() != null && followText.getTag() instanceof Integer
                    && (Integer) followText.getTag() == 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(fragmentRef.get().getActivity());
                confirmDialog.setMessage("确认取消关注吗?");
                confirmDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        fragmentRef.get().postComment("deletefollow");
                        followText.setEnabled(false);
                    }
                });
                confirmDialog.show();
            } else {
                followText.setEnabled(false);
                fragmentRef.get().postComment("follow");
            }
        }
    }

    /**
     * Populates the header and ignores null. Musician profile data replaces the plain name and
     * photo only when its area list is non-empty; the name of its first identity entry becomes the
     * info line.
     */
    public void bindUser(com.dalvotix.client.model.User user) {
        if (user == null)
            return;
        this.user = user;
        userId = user.getId();
        if (visitorCallback != null)
            visitorCallback.setUser(user);
        popularityText.setText(ToolUtils.getVisitorFormatNumber(user.getTotalRQ()));
        User.MusicianSttleInfo musicianSttleInfo = user.getMusicianSttleInfo();
        if (musicianSttleInfo != null && musicianSttleInfo.getArea() != null
                && !musicianSttleInfo.getArea().isEmpty()) {
            titleText.setText(musicianSttleInfo.getName());
            nameText.setText(musicianSttleInfo.getName());
            if (musicianSttleInfo.getIdentity() != null && !musicianSttleInfo.getIdentity().isEmpty()) {
                singerInfoText.setText(((User.MusicianSttleInfo.NameCodeBean) musicianSttleInfo.getIdentity().get(0)).getName());
            }
            backgroundImage.setImageURI(musicianSttleInfo.getAvatar());
        } else {
            titleText.setText(user.getName());
            nameText.setText(user.getName());
            backgroundImage.setImageURI(user.getPhoto());
        }

        // The follow button is set only on other people's profiles. A logged-out viewer always
        // sees the not-followed style, while followStatus keeps its previous value.
        if (user.getId() != UserApi.getUserId()) {
            if (MyApplication.getInstance().isLogin) {
                followStatus = user.getIsFollow();
                visitorCallback.setSource(followStatus);
                updateFollowButton(followStatus);
            } else {
                updateFollowButton(0);
            }
        }

        if (MyApplication.getInstance().isLogin && userId != UserApi.getUserId()) {

        }
        if (user.getOnline() == 1) {
            onlineLayout.setVisibility(View.VISIBLE);
        } else {
            onlineLayout.setVisibility(View.GONE);
        }
        DokiEventReporter.reportHeadShow();

        // Doki info is requested only after user and userId are set, since the result handlers
        // read both.
        fragmentRef.get().requestDokiInfo();

        dokiLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Last phase applied by onScrollChanged: -1 none yet, 1 fully scrolled, 2 at the top, 3 in
     * between. Phases 1 and 2 write alpha only when first entered, so repeated scroll events in
     * the same phase change nothing.
     */
    private int scrollState = -1;

    /**
     * Floor applied when the computed in-between alpha is zero or negative.
     */
    private float minAlpha = 0.2f;

    /**
     * Y 从 0 - maxy 变化应该是 alpha 从0 - 1 变化
     * Y从 maxy -0 变化应该是 alpha从1 - 0 变化
     *
     * @param curY 当前滚动的y
     * @param maxY 滚动的最大y
     */
    @Override
    public void onScrollChanged(int curY, int maxY) {
        KGLog.d("onScroll y :" + curY + "  maxY :" + maxY);
        // With maxY 400, a curY of 400 or more sets both alphas to 1, a curY of 0 sets them to 0,
        // and a curY of 100 gives 0.25.
        if (maxY - curY <= 0) { //这里认为是全展开 或者滚动到底了
            if (scrollState != 1) {
                titleText.setAlpha(1.f);
                backView.setAlpha(1.f);
                scrollState = 1;
            }
        } else {
            //这里就是认为是折叠或者展开过度态
            if (curY > 0) {   //从展开 向 折叠
                if (scrollState != 3) {
                    scrollState = 3;
                }
                float alpha = (float) calcAlphaRatio(curY, maxY);
                backView.setAlpha(alpha <= 0.f ? minAlpha : alpha);
                titleText.setAlpha(alpha <= 0.f ? minAlpha : alpha);
            } else {     //从折叠 向 展开
                if (scrollState != 2) {
                    scrollState = 2;
                    backView.setAlpha(0.f);
                    titleText.setAlpha(0.f);
                }
            }
        }
    }

    /**
     * Returns curY divided by maxY, capped at 1; 150 of 300 gives 0.5, and any curY at or beyond
     * maxY gives 1.
     */
    private float calcAlphaRatio(float curY, float maxY) {
        return Float.valueOf(curY) < Float.valueOf(maxY) ? ((Float.valueOf(curY) / Float.valueOf(maxY))) : 1.f;
    }

}
