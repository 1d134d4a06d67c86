/*
 * Drives a gift-sending panel for one user's gift wall. It binds the panel's views and a separate
 * overlay of animation views, asks a GiftWallRequest for the gift list and the send, and reacts to
 * the typed results that come back through onLogicCallback. A send click passes a teen-mode guard
 * and a login check, reads the selected grid position and the count text, and starts the request.
 * A success result refreshes the balance and sent-count hint, posts EventBus events and plays
 * chained scale, bounce and Lottie animations on the overlay, which hide themselves after a fixed
 * delay. The count text view is shared state: the count popup and the input dialog write it, and
 * sending, the popup and the overlay's count label read it.
 */
package com.dalvotix.client.myhome.giftwall.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.UserCoinLoader;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.NumberFormatUtil;
import com.dalvotix.client.live_audio.entity.UserCoinInfoEntity;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.entity.DouBean;
import com.dalvotix.client.myhome.entity.GiftWallEntity;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.myhome.giftwall.logic.GiftWallApi;
import com.dalvotix.client.myhome.giftwall.adapter.GiftListAdapter;
import com.dalvotix.client.myhome.giftwall.entity.GiftWallCount;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.myhome.visitor.event.NamedText;
import com.dalvotix.client.myhome.visitor.event.VisitorPlaceholder;
import com.dalvotix.client.myhome.visitor.request.GiftWallRequest;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog2;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself with the GiftWallRequest as its result callback, and with each new grid layout
 * manager as its page listener.
 */
public class GiftWallPanel implements BaseLogic.LogicCallback, PagerGridLayoutManager.PageListener {

    private View rootView;
    /**
     * The same activity seen as a ContextProvider; supplies the Activity context for the count
     * popup and the result dialog.
     */
    private ContextProvider host;
    /**
     * Taken from the host's TAG and passed as the tag to every request and loader this panel
     * starts.
     */
    private String tag;
    /**
     * Root of the animation overlay, which is separate from rootView; the overlay views are looked
     * up under it.
     */
    private View parentView;
    /**
     * Owner of the gift wall that receives gifts. Its id goes into the list, send and count
     * requests, and when it is null, loadGifts and refreshIfEmpty return early.
     */
    private User user;
    /**
     * The host again, as a PathInfo, handed to the gift adapter.
     */
    private PathInfo hostCallback;

    // UI elements
    private FrescoDraweeView sendUserView;
    private TextView sendCountHint;
    private RecyclerView giftList;
    private TextView beanView;
    private TextView rechargeView;
    private View layoutSend;
    private View sendCountLayout;
    private TextView sendCountView;
    private TextView sendGiftButton;
    private View loadingProgress;
    private View giftErrorLayout;
    private View giftLoadingView;
    private LinearLayout indicatorLayout;
    private TextView errTipView;
    private RelativeLayout aniLayout;
    private ImageView sendSuccessBtn;
    private ImageView aniImage;

    private ConstraintLayout giftLayout;
    private ConstraintLayout giftMiddleView;
    private FrescoDraweeView giftImage;
    private TextView giftCountView;
    private FrescoDraweeView giftPhotoView;
    private TextView giftNameView;
    private LottieAnimationView animationView;
    private View maskView;

    // Gift data
    private ArrayList<GiftWallEntity> gifts;
    /**
     * Period used for the sent-count request and the hint wording: 1 and 2 pick their own wording,
     * and any other value, including the default 3, gets the all-time wording.
     */
    private int selectedType = 3;
    /**
     * Gift from the most recent send. The success result reads it to post events and play the
     * overlay.
     */
    private GiftWallEntity selectedGift;

    private boolean isSending = false;
    private SingBaseCompatActivity activity;
    /**
     * Built on first use and reused, so its listeners are attached only once.
     */
    private GiftCountInputDialog inputDialog;
    private GiftListAdapter giftAdapter;
    private GiftPanelListener listener;
    /**
     * Created on the first click of the count layout and kept for later clicks.
     */
    private GiftSendCountPopup sendCountPopup;
    /**
     * Starts the list, send and balance requests; their results arrive in onLogicCallback under
     * the type codes handled there.
     */
    private GiftWallRequest presenter;
    /**
     * Built on the first send failure that offers a follow-up page; its button text and confirm
     * action are set again on every failure.
     */
    private LogoutDialog2 resultDialog;

    /**
     * Callback interface for gift panel events
     */
    public interface GiftPanelListener {
        /**
         * Called on a send success result when a selected gift is known, before the overlay
         * animation starts.
         */
        void onGiftSent();
        /**
         * Called when the hide animation ends, after the gift layout and overlay have been set to
         * GONE.
         */
        void onGiftHidden();
    }

    /**
     * Order matters here. parentView must be assigned before bindViews, because bindViews calls
     * bindAniViews, which looks views up under parentView. Listeners need the views to be bound
     * already. The panel starts in the loading state until the first list result arrives.
     */
    public GiftWallPanel(View rootView, View aniView, SingBaseCompatActivity host, User user) {
        this.rootView = rootView;
        this.host = host;
        this.parentView = aniView;
        this.tag = host.TAG;
        this.user = user;
        hostCallback = host;
        activity = host;

        bindViews(rootView);
        initViews();
        bindListeners();
        presenter = new GiftWallRequest(tag, this);
        bindAnimViews(aniView);
        showLoading();
    }

    private void initViews() {
    }

    private void bindListeners() {
        // guardPlayback returning false stops this click, and the gift is then sent only if the
        // guard dialog reports onVerified; when it returns true the gift is sent immediately.
        sendGiftButton.setOnClickListener(v -> {
            if (!TeenyManager.getInstance().guardPlayback(activity, new TeenyCheckDialog.CheckCallback() {
                @Override
                public void onVerified() {
                    sendGift();
                }

                @Override
                public void onDismissed() {

                }
            })) return;
            sendGift();
        });

        sendCountLayout.setOnClickListener(v -> {
            if (sendCountPopup == null) {
                // Popup callback: a negative count opens the custom input dialog and leaves the
                // text unchanged, while any other count is written into the shared count text.
                sendCountPopup = new GiftSendCountPopup((Activity) host.getContext(), count -> {
                    // A negative count asks for a custom amount
                    if (count < 0) {
                        showInputDialog();
                    } else {
                        sendCountView.setText(String.valueOf(count));
                    }
                    if (giftAdapter == null) {
                        return;
                    }
                    int position = giftAdapter.getSelectedPosition();
                    if (position < 0) return;
                    // For a custom choice, tracking happens when the dialog opens, before any
                    // amount is confirmed, so the tracked label is a fixed word rather than a
                    // number.
                    if (Integer.parseInt(sendCountView.getText().toString()) < 0) {
                        return;
                    }
                    GiftWallUmsTracker.trackIvar12Click(gifts.get(position).getId(), count < 0?"自定义":String.valueOf(count));
                });
            }
            // Hands the popup the current count, parsed as a long from the shared text.
            sendCountPopup.showAbove(sendCountLayout, Long.parseLong(sendCountView.getText().toString()));
        });

        // Only triggers the login redirect. The boolean result is ignored, so a logged-in tap does
        // nothing further.
        sendUserView.setOnClickListener(v -> checkLogin());

        // Forwards hint taps to the avatar, so the hint also leads to login.
        sendCountHint.setOnClickListener(v -> sendUserView.performClick());

        rechargeView.setOnClickListener(v -> {
            // Mirrors the send button. Through the guard dialog the recharge page opens with the
            // teen flag forced true; on the direct path openBePay copies the flag from the host's
            // intent instead.
            if (!TeenyManager.getInstance().guardPlayback(activity, new TeenyCheckDialog.CheckCallback() {
                @Override
                public void onVerified() {
                    GiftWallUmsTracker.trackShareClick();
                    openBePay(true);
                }

                @Override
                public void onDismissed() {

                }
            })) return;
            GiftWallUmsTracker.trackShareClick();
            openBePay(false);
        });

        // Retry from the error state: shows loading again and reloads with the current period
        // type.
        giftErrorLayout.setOnClickListener(v -> {
            showLoading();
            loadGifts(selectedType);
        });
    }

    /**
     * checkLogin returns true after redirecting to login, so sending stops there. Otherwise the
     * count is read from the shared text. For example, position 5 and text "10" send
     * loadGiftWallByStyle(10, id of gifts[5], owner id). The button stays disabled until result
     * 65537 or 65538 calls hideSending.
     */
    private void sendGift() {
        if (checkLogin()) {
            return;
        }

        if (giftAdapter == null) {
            return;
        }

        int position = giftAdapter.getSelectedPosition();
        if (position < 0) {
            return;
        }

        int count = Integer.parseInt(sendCountView.getText()
                .toString());
        if (count < 0) {
            return;
        }

        selectedGift = gifts.get(position);
        presenter.loadGiftWallByStyle(count, selectedGift.getId(), user.getId());
        showSending();
        GiftWallUmsTracker.trackIvar1ClickB(selectedGift.getId());
    }

    /**
     * The teen flag is true when other is true, and otherwise comes from the host intent,
     * defaulting to false. The current balance text is passed as the "GD" float; text that does
     * not parse sends 0.
     */
    private void openBePay(boolean other) {
        if (checkLogin()) {
            return;
        }
        Intent intent = new Intent(activity, BePayActivity.class);
        intent.putExtra("show_teeny_key",
                other?other:activity.getIntent().getBooleanExtra("show_teeny_key", false));
        intent.putExtra("buy_type", 0);
        float amount = 0;
        try {
            amount = Float.parseFloat(beanView.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        intent.putExtra("GD", amount);
        intent.putExtra("RECHARGE_SUCESS_FINISH", true);
        activity.startActivity(intent);
    }

    /**
     * Returns true when the user is not logged in, after opening login and tracking the click;
     * every caller aborts on true.
     */
    private boolean checkLogin() {
        if (!MyApplication.getInstance().isLogin) {
            activity.toLogin();
            GiftWallUmsTracker.trackTipClick();
            return true;
        }
        return false;
    }

    private void showSending() {
        sendGiftButton.setEnabled(false);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    private void hideSending() {
        sendGiftButton.setEnabled(true);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * The dialog's confirm writes the chosen count into the shared text, and dismissing it hides
     * the keyboard. Input is cleared on each open, and the keyboard is requested 300 ms after
     * show.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new GiftCountInputDialog(
                    activity);
            inputDialog.setOnDismissListener(
                    dialog -> activity.hideSoftInput(activity));
            inputDialog.setOnConfirmListener(
                    count -> sendCountView.setText(String.valueOf(count)));
        }
        inputDialog.clearInput();
        inputDialog.show();
        sendCountView.postDelayed(
                () -> activity.showSoftInput(),
                300);
    }

    /**
     * Exposure is tracked before the null-user check. Requests go out only while there is no
     * adapter or it is empty, so once a list has loaded, later calls do nothing. The type reaches
     * updateSendCountText through loadUserState and becomes selectedType.
     */
    public void loadGifts(int type) {
        GiftWallUmsTracker.trackRankFoExposure(activity.buildPrePath());
        if (user == null) {
            return;
        }
        if (giftAdapter == null || giftAdapter.getItemCount() == 0) {
            showLoading();
            presenter.loadGiftWall(user.getId());
            loadUserState(type);
        }
    }

    /**
     * The error tip is looked up inside the error layout, not under the root.
     */
    private void bindViews(View rootView) {
        sendUserView = rootView.findViewById(R.id.send_user);
        sendCountHint = rootView.findViewById(R.id.seng_count);
        giftList = rootView.findViewById(R.id.gift_list);
        beanView = rootView.findViewById(R.id.tv_bean);
        rechargeView = rootView.findViewById(R.id.recharge);
        layoutSend = rootView.findViewById(R.id.layout_send);
        sendCountLayout = rootView.findViewById(R.id.ly_send_count);
        sendCountView = rootView.findViewById(R.id.tv_send_count);
        sendGiftButton = rootView.findViewById(R.id.tv_send_gift);
        indicatorLayout = rootView.findViewById(R.id.indicatorLayout);
        loadingProgress = rootView.findViewById(R.id.loading_progress);
        giftErrorLayout = rootView.findViewById(R.id.gift_error_layout);
        giftLoadingView = rootView.findViewById(R.id.gift_loading);
        errTipView = giftErrorLayout.findViewById(R.id.err_tip);
        bindAniViews();
    }

    /**
     * The overlay click hides the overlay views. playSendAnimation replaces this listener with one
     * that does nothing, so after the first send, taps on the overlay are swallowed.
     */
    private void bindAniViews() {
        aniLayout = parentView.findViewById(R.id.ani_layout);
        sendSuccessBtn = parentView.findViewById(R.id.send_sucess_btn);
        aniImage = parentView.findViewById(R.id.ani_img);
        aniLayout.setOnClickListener(v -> {
            aniImage.setVisibility(View.GONE);
            aniLayout.setVisibility(View.GONE);
            sendSuccessBtn.setVisibility(View.GONE);
        });
    }

    public void setListener(GiftPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Types 32500 to 32504 come from the list request, 65537 and 65538 from the send request, and
     * 65539 from the balance request. Any other type is ignored.
     */
    @Override
    public void onLogicCallback(LogicResult result, int type) {
        switch (type) {
            // Gift list loaded
            case 32500:
                showGiftList();
                // Unchecked cast of the result object; the list then drives a freshly built
                // adapter.
                gifts = (ArrayList<GiftWallEntity>) result
                        .getReturnObject();
                setupGiftList(gifts);
                break;
            // Gift list failed
            case 32501:
            case 32502:
            case 32504:
                showError(result.getMessage());
                break;
            // Gift list empty
            case 32503:
                showError("暂时木有礼物数据噢!");
                break;
            // Gift sent
            case 65537:
                // Balance and sent count are refetched in the background while the button is
                // re-enabled. The gift events and animation depend on selectedGift, but the
                // VisitorPlaceholder event is posted either way.
                fetchBeanBalance();
                fetchGiftCount();
                hideSending();
                if (selectedGift != null) {
                    EventBus.getDefault().post(new NamedText(selectedGift.getId()));
                    if (listener != null) {
                        listener.onGiftSent();
                    }
                    onGiftSelected(selectedGift);
                    playSendAnimation(selectedGift);
                }
                EventBus.getDefault().post(new VisitorPlaceholder());
                break;
            // Sending failed
            case 65538:
                hideSending();
                // Copied into a local so that the confirm lambda below can read it.
                int returnCode = result.getReturnCode();
                // 200020 offers recharging, 200018 offers the exchange page
                if (returnCode == 200018 ||
                        returnCode == 200020) {
                    if (resultDialog == null) {
                        resultDialog = new LogoutDialog2(host.getContext());
                        resultDialog.setCancelText("知道了");
                    }
                    // Button text and confirm action are reset on every failure, so a reused
                    // dialog always acts on the current code: 200020 clicks the recharge view, and
                    // 200018 opens TrsasureActivity.
                    resultDialog.setExitText(returnCode == 200020 ? "充值" : "去兑换").setConfirmListener(
                            () -> {
                                if (returnCode == 200020) {
                                    GiftWallUmsTracker.trackHelpClick();
                                    rechargeView.performClick();
                                } else if (returnCode == 200018) {
                                    GiftWallUmsTracker.trackRuleClick();
                                    Intent intent = new Intent(activity,
                                            TrsasureActivity.class);
                                    activity.startActivity(intent);
                                }
                            }).setTitle(result.getMessage()).show();
                    if (returnCode == 200020) {
                        GiftWallUmsTracker.trackEntryExposure();
                    } else if (returnCode == 200018) {
                        GiftWallUmsTracker.trackBannerExposure();
                    }
                } else {
                    // Every other failure code only shows the server message as a toast.
                    ToastUtils.show(activity,
                            result.getMessage());
                }
                break;
            // Bean balance loaded
            case 65539:
                // Ignored when logged out, so a stale result cannot overwrite the logged-out
                // balance display. Uses getJindou, while fetchBeanBalance shows getGd.
                if (MyApplication.getInstance().isLogin) {
                    DouBean douBean = (DouBean) result
                            .getReturnObject();
                    beanView.setText(ToolUtils.subZeroAndDot(
                            NumberFormatUtil.formatTwoDecimals(
                                    douBean.getJindou())));
                }
                break;
        }
    }

    /**
     * Pages of 2 rows by 4 columns hold 8 gifts each, so 20 gifts make 3 pages. Every call builds
     * a new layout manager, snap helper and adapter, and the page listener set here feeds the dot
     * indicator.
     */
    private void setupGiftList(ArrayList<GiftWallEntity> gifts) {
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(2, 4, 1);
        giftList.setLayoutManager(layoutManager);
        layoutManager.setPageListener(this);
        new com.gcssloop.widget.PagerGridSnapHelper().attachToRecyclerView(giftList);

        giftAdapter = new GiftListAdapter(hostCallback, gifts);
        giftList.setAdapter(giftAdapter);
        giftAdapter.notifyDataSetChanged();
    }

    /**
     * An empty or null message keeps whatever tip text was shown before.
     */
    private void showError(String message) {
        giftErrorLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            errTipView.setText(message);
        }
        giftLoadingView.setVisibility(View.GONE);
        giftList.setVisibility(View.GONE);
    }

    private void showGiftList() {
        giftErrorLayout.setVisibility(View.GONE);
        giftLoadingView.setVisibility(View.GONE);
        giftList.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        giftErrorLayout.setVisibility(View.GONE);
        giftLoadingView.setVisibility(View.VISIBLE);
        giftList.setVisibility(View.GONE);
    }

    /**
     * The overlay background is set to transparent, and the hide animation is scheduled 2700 ms
     * after start. Timeline from 0 ms: mask fade 200 ms, card entry 700 ms, gift bounce from 200
     * to 1800 ms, count animation from 700 ms, then a 500 ms hide at 2700 ms.
     */
    private void playSendAnimation(GiftWallEntity currentGift) {
        if (currentGift == null) {
            return;
        }

        isSending = false;
        giftImage.setImageURI(currentGift.getImg());

        aniImage.setVisibility(View.GONE);
        aniLayout.setVisibility(View.VISIBLE);
        aniLayout.setBackgroundColor(MyApplication.getContext()
                .getResources()
                .getColor(R.color.transparent));
        sendSuccessBtn.setVisibility(View.GONE);
        giftLayout.setVisibility(View.VISIBLE);
        updateCount(currentGift);

        aniLayout.postDelayed(
                () -> hideGiftAnim(),
                2700);
        aniLayout.setOnClickListener(v -> {
            // Prevent clicks during animation
        });
    }

    private void onGiftSelected(GiftWallEntity gift) {
    }

    private void bindAnimViews(View parentView) {
        giftLayout = parentView.findViewById(R.id.giftLayout);
        giftMiddleView = parentView.findViewById(R.id.giftMiddleView);
        giftImage = parentView.findViewById(R.id.giftIv);
        giftCountView = parentView.findViewById(R.id.gift_count);
        giftPhotoView = parentView.findViewById(R.id.giftphoto);
        giftNameView = parentView.findViewById(R.id.gift_name_tv);
        animationView = parentView.findViewById(R.id.animation_view);
        maskView = parentView.findViewById(R.id.maskView);
    }

    /**
     * Builds the overlay label from the shared count text, for example "10" becomes "x 10", then
     * starts the entry chain.
     */
    private void updateCount(GiftWallEntity currentGift) {
        giftCountView.setText(String.format("x %s",
                sendCountView.getText()
                        .toString()));
        playGiftEnterAnim();
    }

    /**
     * Scales X and Y together over the same time around the view's pivot, which defaults to its
     * centre. The caller starts the set.
     */
    private AnimatorSet scaleAnimator(View view, long time, float start, float end) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", start, end);
        scaleX.setDuration(time);
        scaleY.setDuration(time);
        AnimatorSet anim = new AnimatorSet();
        anim.play(scaleX).with(scaleY);
        return anim;
    }

    /**
     * Visibility and alpha are reset first so that a repeated send starts from a hidden count and
     * Lottie view. The card then grows from 0 to 1.2 in 300 ms, settles to 0.96 in 200 ms and
     * returns to 1 in 200 ms. The bounce is timed to begin after 200 ms.
     */
    private void playGiftEnterAnim() {
        // Reset states
        giftLayout.setVisibility(View.VISIBLE);
        giftLayout.clearAnimation();
        giftMiddleView.clearAnimation();
        giftCountView.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.INVISIBLE);
        giftCountView.setAlpha(0f);

        // Mask alpha 0->1
        ObjectAnimator maskAlpha = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f);
        maskAlpha.setDuration(200);
        maskAlpha.start();

        // Gift enter animation
        AnimatorSet anim = new AnimatorSet();
        anim.setInterpolator(new DecelerateInterpolator());

        AnimatorSet enterAnim1 = scaleAnimator(giftMiddleView, 200, 1.2f, 0.96f);

        // Trigger gift bounce
        giftLayout.postDelayed(() -> playGiftBounce(), 200);

        anim.playSequentially(
                scaleAnimator(giftMiddleView, 300, 0f, 1.2f),
                enterAnim1,
                scaleAnimator(giftMiddleView, 200, 0.96f, 1f)
        );
        anim.start();
    }

    /**
     * Two dips of the gift image to 0.55 and back: 500 ms down and 300 ms up, twice, for 1600 ms.
     * An AnimatorSet keeps one node per animator instance, so the repeat uses clones. The count
     * animation is timed to start 500 ms into the bounce.
     */
    private void playGiftBounce() {
        AnimatorSet bounce = new AnimatorSet();
        bounce.setInterpolator(new DecelerateInterpolator());
        AnimatorSet anim1 = scaleAnimator(giftImage, 500, 1f, 0.55f);

        giftLayout.postDelayed(() -> playCountAnim(), 500);
        AnimatorSet anim4 = scaleAnimator(giftImage, 300, 0.55f, 1f);
        bounce.playSequentially(
                anim1,
                anim4,
                anim1.clone(),
                anim4.clone()
        );
        bounce.start();
    }

    /**
     * Pivots are set to the label's centre so that it grows in place. The label scales 1 to 1.5
     * while fading in, drops to 0.9 in 200 ms, then settles at 1 in 100 ms. The fade has no
     * duration set, so it uses the animator default.
     */
    private void playCountAnim() {
        AnimatorSet anim = new AnimatorSet();
        anim.setInterpolator(new DecelerateInterpolator());
        // Show Lottie effect
        animationView.setVisibility(View.VISIBLE);
        playLottie();

        // Gift count enter animation 1
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(giftCountView, "scaleX", 1f, 1.5f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(giftCountView, "scaleY", 1f, 1.5f);
        scaleX1.setDuration(200);
        scaleY1.setDuration(200);
        giftCountView.setPivotX(giftCountView.getWidth() / 2);
        giftCountView.setPivotY(giftCountView.getHeight() / 2);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(giftCountView, "alpha", 0f, 1f);
        AnimatorSet group1 = new AnimatorSet();
        group1.play(scaleX1).with(scaleY1).with(alpha);

        anim.playSequentially(
                group1,
                scaleAnimator(giftCountView, 200, 1.5f, 0.9f),
                scaleAnimator(giftCountView, 100, 0.9f, 1f)
        );
        anim.start();
    }

    /**
     * At the end, the listener removes all listeners before hiding the view, so repeated sends do
     * not pile up listeners on the same Lottie view.
     */
    private void playLottie() {
        animationView.setVisibility(View.VISIBLE);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                KGLog.d("xxxx", "真正动画：" + System.currentTimeMillis());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                KGLog.d("xxxx", "完成动画：" + System.currentTimeMillis());
                animationView.removeAllAnimatorListeners();
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animationView.playAnimation();
    }

    /**
     * Over 500 ms the card shrinks to 0 while the mask fades out. When it ends, the overlay is
     * hidden and the listener is told.
     */
    private void hideGiftAnim() {
        giftLayout.clearAnimation();
        AnimatorSet anim = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(giftMiddleView, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(giftMiddleView, "scaleY", 1f, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        alpha.setRepeatMode(ValueAnimator.RESTART);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                giftLayout.setVisibility(View.GONE);
                aniLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onGiftHidden();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.play(scaleX).with(scaleY).with(alpha);
        anim.start();
    }

    /**
     * Rebuilds one dot per page: 6 dp high, with wrap-content width and 4 dp side margins. Each
     * dot's id is set to its page index.
     */
    @Override
    public void onPageSizeChanged(int pageCount) {
        int margin = ToolUtils.dip2px(activity, 4);
        int itemSize = ToolUtils.dip2px(activity, 6);
        indicatorLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView ivDots = new ImageView(activity);
            ivDots.setImageResource(R.drawable.b_shape_gift_indicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, itemSize);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            ivDots.setId(i);
            ivDots.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View debouncedView) {
                }
            });
            indicatorLayout.addView(ivDots, layoutParams);
        }
    }

    /**
     * Gives every dot new layout params. The selected dot becomes twice as wide, 12 dp by 6 dp,
     * and the others 6 by 6. A position beyond the dot count leaves none selected.
     */
    @Override
    public void onPageSelect(int position) {
        int margin = ToolUtils.dip2px(activity, 4);
        int itemSize = ToolUtils.dip2px(activity, 6);
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            if (i == position) {
                indicatorLayout.getChildAt(i).setSelected(true);
                layoutParams = new LinearLayout.LayoutParams(itemSize * 2, itemSize);
            }else{
                indicatorLayout.getChildAt(i).setSelected(false);
                layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            }
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            indicatorLayout.getChildAt(i).setLayoutParams(layoutParams);
        }
    }

    /**
     * Fetch bean balance
     */
    private void fetchBeanBalance() {
        if (MyApplication.getInstance().isLogin) {
            UserCoinLoader.getInstance().loadUserCoins(
                    UserApi.getLoginSign(activity),
                    tag,
                    new UserCoinLoader.UserCoinCallback() {
                        @Override
                        public void onSuccess(UserCoinInfoEntity.DataBean data) {
                            beanView.setText(ToolUtils.subZeroAndDot(
                                    NumberFormatUtil.formatTwoDecimals(data.getGd())));
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                        }
                    });
        }
    }

    /**
     * Fetch user info
     */
    private void fetchUserInfo() {
        CertStatusInfoLogic.getInstance().getUserInfo(
                UserApi.getUserId(),
                tag,
                new CertStatusInfoLogic.UserInfoCallback() {
                    @Override
                    public void onSuccess(User user) {
                        if (user != null) {
                            sendUserView.setImageURI(
                                    ToolUtils.getPhoto(user.getPhoto(), 100, 100));
                            giftPhotoView.setImageURI(
                                    ToolUtils.getPhoto(user.getPhoto(), 100, 100));
                            giftNameView.setText(user.getName());
                        } else {
                            sendUserView.setImageResId(
                                    R.drawable.me_6980);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                });
    }

    /**
     * Fetch how many gifts were sent to this user
     */
    private void fetchGiftCount() {
        GiftWallApi.getInstance()
                .requestReceiveGift(
                        new JsonResponseListener2() {
                            @Override
                            public void onResponseJson(JSONObject response, int requestId) {
                                if (ResponseParser
                                        .getInstance()
                                        .parseStandard(response).isSuccess()) {
                                    GiftWallCount count = GsonUtil.getInstall()
                                            .fromJson(response.optString("data"),
                                                    GiftWallCount.class);
                                    MyApplication.getInstance()
                                            .getMainHandler()
                                            .post(() -> updateSendCountText(selectedType, count.getSend()));
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error, int requestId) {
                            }
                        },
                        user.getId(),
                        selectedType,
                        1,
                        tag);
    }

    /**
     * 刷新礼物面板数据
     */
    public void refreshPanel() {
        beanView.setTextColor(Color.parseColor("#ffff4b57"));
        updateSendCountText(selectedType, 0);
        fetchBeanBalance();
        fetchUserInfo();
        fetchGiftCount();
    }

    /**
     * A logged-in user is read from a local cache under the current user id. The hint falls back
     * to the zero-count wording until fetchGiftCount replaces it. Logged out, the balance uses a
     * skin colour and the hint prompts the user to log in.
     */
    private void loadUserState(int type) {
        if (MyApplication.getInstance().isLogin) {
            beanView.setTextColor(Color.parseColor("#ffff4b57"));
            UserCache userCache = new UserCache(
                    MyApplication.getContext(),
                    "client_user_cache8");
            User user1 = userCache.getUser(UserApi.getUserId() + "");
            if (user1 != null) {
                sendUserView.setImageURI(
                        ToolUtils.getPhoto(user1.getPhoto(), 100, 100));
                giftPhotoView.setImageURI(
                        ToolUtils.getPhoto(user1.getPhoto(), 100, 100));
                giftNameView.setText(user1.getName());
            } else {
                sendUserView.setImageResId(
                        R.drawable.me_6980);
            }
            updateSendCountText(type, 0);
        } else {
            beanView.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_t3));
            sendUserView.setImageResId(
                    R.drawable.me_6980);
            sendCountHint.setText("你还没登录哦~点击登录");
        }
    }

    /**
     * The type is always stored, but the text changes only when logged in. For example, type 2 and
     * count 5 give the monthly wording with 5, and type 1 with count 0 gives the weekly no-gift
     * wording.
     */
    public void updateSendCountText(int type, int count) {
        selectedType = type;
        if (MyApplication.getInstance().isLogin) {
            if (count > 0) {
                sendCountHint.setText(String.format("%s为TA送出%s个礼物",
                        type == 1?"本周":
                        type == 2?"本月":"总共", count));
            } else {
                if (type == 1) {
                    sendCountHint.setText("本周你还没为TA送出礼物");
                } else if (type == 2) {
                    sendCountHint.setText("本月你还没为TA送出礼物");
                } else {
                    sendCountHint.setText("你还没为TA送出礼物");
                }
            }
        }
    }

    /**
     * Stores the period and refetches, so the hint changes only after the count response arrives.
     */
    public void setSelectedType(int type) {
        selectedType = type;
        fetchGiftCount();
    }

    /**
     * Stops when the adapter exists but holds no items. Otherwise, with a network connection, only
     * the balance and the sent count are refreshed; the gift list itself is not reloaded here.
     */
    public void refreshIfEmpty() {
        if (user == null) {
            return;
        }
        if (giftAdapter != null && giftAdapter.getItemCount() <= 0) {
            return;
        }
        if (ToolUtils.checkNetwork(activity)) {
            fetchBeanBalance();
            fetchGiftCount();
        }
    }
}
