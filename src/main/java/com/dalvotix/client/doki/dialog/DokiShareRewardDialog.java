/*
 * Runs a share-reward card draw with three face-down cards. On show, each card wobbles until the
 * user taps one; the tap locks the cards, shows a loading dialog and notifies the
 * RewardSelectListener. A later showReward call fills the picked card with the won amount and the
 * other two with the entity's non-winning amounts. It then flips the picked card, flips the other
 * two, and reveals the confirm button. Confirming dismisses the dialog and posts the award on the
 * default EventBus.
 */
package com.dalvotix.client.doki.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.doki.entity.DokiShareRewardEntity;
import com.dalvotix.client.myhome.visitor.model.UserStats;
import com.dalvotix.client.play.Rotate3dAnimation;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享奖励翻牌抽奖弹窗
 */
public class DokiShareRewardDialog extends Dialog implements View.OnClickListener {

    private TextView rewardNumTv;//奖池
    private RelativeLayout oneBackLayout;//第1张卡片背面
    private TextView oneRewardNumTv;//中奖展示
    private TextView rewardTipsTv;//中奖提示
    private ImageButton rewardOne;//第1个奖
    private RelativeLayout twoBackLayout;//第2张卡片背面
    private TextView twoRewardNumTv;//中奖展示
    private ImageButton rewardTwo;//第2个奖
    private RelativeLayout threeBackLayout;//第3张卡片背面
    private TextView threeRewardNumTv;//中奖展示
    private ImageView closeIv;//关闭
    private ImageButton rewardThree;//第3个奖
    private TextView okBtn;//确认按钮
    private ImageView threeSelectStatusIv;//选择状态图标
    private ImageView twoSelectStatusIv;//选择状态图标
    private ImageView oneSelectStatusIv;//选择状态图标
    private LoadingDialog loadingDialog;
    /**
     * Holds the three cards' amount labels in card order, so index 0 to 2 matches card 1 to 3;
     * showReward relies on this order when it converts selectedIndex.
     */
    private List<TextView> rewardTextViews = new ArrayList<>();

    private RewardSelectListener rewardListener;//选中领奖监听

    //格子
    private FrameLayout frameOne;
    private FrameLayout frameTwo;
    private FrameLayout frameThree;

    /**
     * Pivot shared by every flip animation; createFlipAnimation reads it when it builds the
     * animation, so flipCard sets it first from the tapped card's size.
     */
    private float centerX = 0;
    private float centerY = 0;

    //领取奖励
    private DokiShareRewardEntity shareReward;
    /**
     * One-based number of the tapped card (1 to 3), still 0 until chooseReward runs.
     */
    private int selectedIndex;

    public DokiShareRewardDialog(@NonNull Context context) {
        super(context, R.style.dialog_play_feature);
        setContentView(R.layout.dialog_doki_share_reward);
        bindViews();
    }


    private void bindViews() {
        rewardNumTv = (TextView) findViewById(R.id.reward_num_tv);
        oneBackLayout = (RelativeLayout) findViewById(R.id.one_back_layout);
        oneRewardNumTv = (TextView) findViewById(R.id.one_reward_num_tv);
        rewardTipsTv = (TextView) findViewById(R.id.reward_tips_tv);
        rewardOne = (ImageButton) findViewById(R.id.reward_one);
        twoBackLayout = (RelativeLayout) findViewById(R.id.two_back_layout);
        twoRewardNumTv = (TextView) findViewById(R.id.two_reward_num_tv);
        rewardTwo = (ImageButton) findViewById(R.id.reward_two);
        threeBackLayout = (RelativeLayout) findViewById(R.id.three_back_layout);
        threeRewardNumTv = (TextView) findViewById(R.id.three_reward_num_tv);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        rewardThree = (ImageButton) findViewById(R.id.reward_three);
        okBtn = (TextView) findViewById(R.id.ok_btn);

        frameOne = (FrameLayout) findViewById(R.id.frame_one);
        frameTwo = (FrameLayout) findViewById(R.id.frame_two);
        frameThree = (FrameLayout) findViewById(R.id.frame_three);

        threeSelectStatusIv = (ImageView) findViewById(R.id.three_select_status_iv);
        twoSelectStatusIv = (ImageView) findViewById(R.id.two_select_status_iv);
        oneSelectStatusIv = (ImageView) findViewById(R.id.one_select_status_iv);

        rewardTextViews.add(oneRewardNumTv);
        rewardTextViews.add(twoRewardNumTv);
        rewardTextViews.add(threeRewardNumTv);


        okBtn.setOnClickListener(this);
        rewardOne.setOnClickListener(this);
        rewardTwo.setOnClickListener(this);
        rewardThree.setOnClickListener(this);
        closeIv.setOnClickListener(this);

        // The wobble starts only once the window is shown, so the animation runs on views that are
        // on screen.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startEntryAnimations();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();

        // The window takes the width from ToolUtils and the full parent height; back and outside
        // touches both close it.
        wlp.width = ToolUtils.getWidth(getContext());
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            // The dialog is dismissed before the award is posted, so event receivers run after it
            // has started closing.
            case R.id.ok_btn://确认
                DokiEventReporter.reportSharePageAcceptClick();
                dismiss();
                sendRewardEvent();
                break;
            // Card buttons pass their one-based position, which chooseReward stores in
            // selectedIndex.
            case R.id.reward_one:
                chooseReward(1);
                break;
            case R.id.reward_two:
                chooseReward(2);
                break;
            case R.id.reward_three:
                chooseReward(3);
                break;
        }

    }


    /**
     * Must follow chooseReward, since it reads selectedIndex; for example selectedIndex 2 gives
     * start 1, so the second label shows getAward(). It also expects getNoaward() to hold at least
     * two values.
     */
    public void showReward(DokiShareRewardEntity entity) {
        shareReward = entity;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        int start = selectedIndex - 1;
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same skin resource.
        Drawable coin = SkinManager.getInstance().getDrawable(R.drawable.bigmusic_icon).mutate();
        //给图片加颜色
        coin.setBounds(0, 0, coin.getMinimumWidth(), coin.getMinimumHeight());
        coin.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8),
                PorterDuff.Mode.SRC_ATOP));
        rewardTextViews.get(start).setCompoundDrawables(null, null, coin, null);
        rewardTextViews.get(start).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        rewardTextViews.get(start).setText(String.valueOf(entity.getAward()));

        // Removing the winner leaves the two other labels in card order; with card 2 picked, the
        // list becomes [one, three], which get getNoaward() values 0 and 1.
        rewardTextViews.remove(start);
        // One drawable is shared by both non-winning labels; its bounds and filter are set again
        // on each pass of the loop.
        Drawable coin2 = SkinManager.getInstance().getDrawable(R.drawable.bigmusic_icon).mutate();
        for (int i = 0; i < rewardTextViews.size(); i++) {
            coin2.setBounds(0, 0, coin2.getMinimumWidth(), coin2.getMinimumHeight());
            coin2.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c35),
                    PorterDuff.Mode.SRC_ATOP));
            rewardTextViews.get(i).setCompoundDrawables(null, null, coin2, null);
            rewardTextViews.get(i).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            rewardTextViews.get(i).setText(String.valueOf(entity.getNoaward().get(i)));
        }


        // The labels are filled before the flip, so the back faces already hold the amounts when
        // they turn visible.
        flipRewardCard(selectedIndex);


    }

    public void setRewardListener(RewardSelectListener listener) {
        this.rewardListener = listener;
    }

    /**
     * Posts nothing if no reward entity has arrived yet, for example when the dialog is confirmed
     * before showReward.
     */
    private void sendRewardEvent() {
        if (shareReward != null) {
            UserStats item = new UserStats();
            item.setFollowCount(3);
            item.setState(shareReward.getAward());
            EventBus.getDefault().post(item);
        }

    }

    /**
     * Lets the user draw again, for example after a failed request: it closes the loader,
     * re-enables all three card taps and restarts the wobble.
     */
    public void reset() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        rewardOne.setOnClickListener(this);
        rewardTwo.setOnClickListener(this);
        rewardThree.setOnClickListener(this);
        startEntryAnimations();
    }

    public interface RewardSelectListener {
        void onRewardSelected(DokiShareRewardDialog dialog);
    }

    public interface RewardRevealListener {
        void onRewardRevealed();
    }

    /**
     * Without a network only a toast appears and the card taps stay enabled, so the user can tap
     * again.
     */
    private void chooseReward(int index) {

        if (!ToolUtils.checkNetwork(getContext())) {
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.err_no_net));
        } else {
            // Stops the wobble and disables all three card taps before notifying, so only one draw
            // request is made per round.
            clearAnimations();
            DokiEventReporter.reportSharePageLotteryCardClick();
            rewardOne.setOnClickListener(null);
            rewardTwo.setOnClickListener(null);
            rewardThree.setOnClickListener(null);
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
            selectedIndex = index;
            if (rewardListener != null) {
                rewardListener.onRewardSelected(this);
            }
        }

    }

    /**
     * Values outside 1 to 3 match no branch, so nothing flips.
     */
    private void flipRewardCard(int index) {
        if (index == 1) {
            // Each branch flips the picked card first; its reveal callback then flips the
            // remaining two together.
            flipCard(rewardOne, oneBackLayout, new RewardRevealListener() {
                @Override
                public void onRewardRevealed() {
                    //翻开其余两张
                    swapCards(rewardTwo, twoBackLayout, rewardThree, threeBackLayout);
                }
            });
        } else if (index == 2) {
            flipCard(rewardTwo, twoBackLayout, new RewardRevealListener() {
                @Override
                public void onRewardRevealed() {
                    //翻开其余两张
                    swapCards(rewardOne, oneBackLayout, rewardThree, threeBackLayout);
                }
            });
        } else if (index == 3) {
            flipCard(rewardThree, threeBackLayout, new RewardRevealListener() {
                @Override
                public void onRewardRevealed() {
                    //翻开其余两张
                    swapCards(rewardOne, oneBackLayout, rewardTwo, twoBackLayout);
                }
            });
        }
    }

    private void startEntryAnimations() {

        rotateView(frameOne);

        // Both the second and third cards start 50 ms after the first, so those two wobble in step
        // with each other.
        frameTwo.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateView(frameTwo);
            }
        }, 50);

        frameThree.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateView(frameThree);
            }
        }, 50);
    }

    private void rotateView(View card) {
        // Swings the card between -2 and +2 degrees around its center; at 200 ms per half and
        // REVERSE mode, one full back-and-forth takes 400 ms and repeats until clearAnimations.
        RotateAnimation rotateAnim = new RotateAnimation(
                -2,
                2,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(200);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        rotateAnim.setFillAfter(false);
        card.startAnimation(rotateAnim);
    }

    private void clearAnimations() {
        frameOne.clearAnimation();
        frameTwo.clearAnimation();
        frameThree.clearAnimation();
    }

    /**
     * Turns each remaining card from its front view to its back view in two 300 ms halves. The
     * confirm button only appears after the second half ends.
     */
    private void swapCards(final View leftStart, final View leftEnd, final View rightStart, final View rightEnd) {
        final Rotate3dAnimation mShowAnimation4 = createFlipAnimation(270, 360, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                okBtn.setVisibility(View.VISIBLE);
            }
        });

        // One animation object is started on both fronts, and its end callback starts the shared
        // show animation on both backs.
        final Rotate3dAnimation mHideAnimation3 = createFlipAnimation(0, 90, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                leftStart.setVisibility(View.INVISIBLE);
                rightStart.setVisibility(View.INVISIBLE);
                leftEnd.setVisibility(View.VISIBLE);
                rightEnd.setVisibility(View.VISIBLE);
                leftEnd.startAnimation(mShowAnimation4);
                rightEnd.startAnimation(mShowAnimation4);
            }
        });
        leftStart.startAnimation(mHideAnimation3);
        rightStart.startAnimation(mHideAnimation3);
    }

    /**
     * Turns fromView away over 0 to 90 degrees, swaps it for toView and brings toView in over 270
     * to 360 degrees. Each half takes 300 ms.
     */
    private void flipCard(final View fromView, final View toView, final RewardRevealListener listener) {
        centerX = fromView.getWidth() / 2.0f;
        centerY = fromView.getHeight() / 2.0f;

        // Built before the hide half starts, so it uses the pivot just computed from fromView.
        final Rotate3dAnimation showAnimation = createFlipAnimation(270, 360, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Needs shareReward to be set, which showReward does before it calls
                // flipRewardCard.
                rewardTipsTv.setText(String.format("恭喜你！抽中%s个音符", shareReward.getAward()));
                rewardNumTv.setVisibility(View.GONE);
                // The 500 ms pause lets the win message show before the other cards turn; from
                // showReward to the confirm button this is 300 + 300 + 500 + 300 + 300 = 1700 ms.
                rewardTipsTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onRewardRevealed();
                    }
                }, 500);
            }
        });

        fromView.startAnimation(createFlipAnimation(0, 90, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The front is hidden and the back shown at the 90 degree point, so the swap falls
                // between the two halves of the turn.
                fromView.setVisibility(View.INVISIBLE);
                toView.setVisibility(View.VISIBLE);
                //设置选择状态
                if (toView.equals(oneBackLayout)) {
                    oneSelectStatusIv.setVisibility(View.VISIBLE);
                } else if (toView.equals(twoBackLayout)) {
                    twoSelectStatusIv.setVisibility(View.VISIBLE);
                } else if (toView.equals(threeBackLayout)) {
                    threeSelectStatusIv.setVisibility(View.VISIBLE);
                }

                toView.startAnimation(showAnimation);
            }
        }));
    }

    /**
     * fillAfter keeps each view at its end angle after the animation. Without it, a view hidden at
     * 90 degrees could snap back before its visibility changes.
     */
    private Rotate3dAnimation createFlipAnimation(float fromDegrees, float toDegrees, Animation.AnimationListener listener) {
        Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 0, true);
        rotation.setDuration(300);
        rotation.setAnimationListener(listener);
        rotation.setFillAfter(true);
        return rotation;
    }


}
