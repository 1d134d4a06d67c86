/*
 * A full-width reward dialog with three face-down cards that wobble until one is tapped. startDraw
 * checks the network, stops the wobble and turns off card taps. It then shows a loading dialog,
 * records the 1-based choice in selectedIndex and calls the ShareRewardListener. The caller then
 * calls showReward with the result, or onRewardDismissed to undo the draw. showReward writes the
 * award on the chosen card and the noaward values on the other two. It then flips the chosen card,
 * updates the tip text, waits 500 ms, flips the other two together and finally shows the OK
 * button. Tapping OK reports the click, dismisses the dialog and posts a VisitorSortState carrying
 * the award.
 */
package com.dalvotix.client.doki.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.DokiShareRewardEntity;
import com.dalvotix.client.myhome.visitor.event.VisitorSortState;
import com.dalvotix.client.play.Rotate3dAnimation;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShareRewardDialog extends Dialog implements View.OnClickListener {
    private TextView rewardNumText;
    private TextView rewardTipsText;
    private RelativeLayout oneBackLayout;
    private TextView oneRewardNumText;
    private ImageButton oneRewardButton;
    private RelativeLayout twoBackLayout;
    private TextView twoRewardNumText;
    private ImageButton twoRewardButton;
    private RelativeLayout threeBackLayout;
    private TextView threeRewardNumText;
    private ImageButton threeRewardButton;
    private ImageView closeButton;
    private FrameLayout oneFrame;
    private FrameLayout twoFrame;
    private FrameLayout threeFrame;
    private TextView okButton;
    private ImageView oneSelectStatusIcon;
    private ImageView twoSelectStatusIcon;
    private ImageView threeSelectStatusIcon;
    /**
     * Shared pivot for every flip animation. flipReveal sets it from the chosen card's size, and
     * flipPairOut then reuses the same pivot for the other two cards.
     */
    private float pivotX = 0;
    private float pivotY = 0;
    /**
     * Starts in card order one, two, three. showReward removes the chosen card's entry, so the
     * list then holds only the unchosen cards, still in card order.
     */
    private List<TextView> rewardTexts = new ArrayList<>();
    private DokiShareRewardEntity rewardEntity;
    /**
     * The card picked by startDraw, numbered 1 to 3. showReward subtracts 1 to use it as a list
     * index.
     */
    private int selectedIndex;
    private ShareRewardDialog.ShareRewardListener listener;
    private LoadingDialog loadingDialog;

    /**
     * The content view and the views are set up here, before onCreate runs, so showReward and the
     * listeners can be used as soon as the dialog is constructed.
     */
    public ShareRewardDialog(Context context) {
        super(context, R.style.dialog_play_feature);
        setContentView(R.layout.dialog_doki_share_reward);
        initViews();
    }

    private void initViews() {
        rewardNumText = (TextView) findViewById(R.id.reward_num_tv);
        oneBackLayout = (RelativeLayout) findViewById(R.id.one_back_layout);
        oneRewardNumText = (TextView) findViewById(R.id.one_reward_num_tv);
        twoBackLayout = (RelativeLayout) findViewById(R.id.two_back_layout);
        twoRewardNumText = (TextView) findViewById(R.id.two_reward_num_tv);
        threeBackLayout = (RelativeLayout) findViewById(R.id.three_back_layout);
        threeRewardNumText = (TextView) findViewById(R.id.three_reward_num_tv);
        rewardTipsText = (TextView) findViewById(R.id.reward_tips_tv);
        oneRewardButton = (ImageButton) findViewById(R.id.reward_one);
        twoRewardButton = (ImageButton) findViewById(R.id.reward_two);
        threeRewardButton = (ImageButton) findViewById(R.id.reward_three);

        closeButton = (ImageView) findViewById(R.id.close_iv);
        okButton = (TextView) findViewById(R.id.ok_btn);
        threeFrame = (FrameLayout) findViewById(R.id.frame_three);
        twoFrame = (FrameLayout) findViewById(R.id.frame_two);
        oneFrame = (FrameLayout) findViewById(R.id.frame_one);
        oneSelectStatusIcon = (ImageView) findViewById(R.id.one_select_status_iv);
        twoSelectStatusIcon = (ImageView) findViewById(R.id.two_select_status_iv);
        threeSelectStatusIcon = (ImageView) findViewById(R.id.three_select_status_iv);

        rewardTexts.add(oneRewardNumText);
        rewardTexts.add(twoRewardNumText);
        rewardTexts.add(threeRewardNumText);

        okButton.setOnClickListener(this);
        oneRewardButton.setOnClickListener(this);
        twoRewardButton.setOnClickListener(this);
        threeRewardButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The wobble starts each time the dialog is shown.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                startFrameSpins();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the window to the width from ToolUtils.getWidth and to full height. Back presses
        // and outside taps can close the dialog.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.ok_btn:
                DokiEventReport.reportSharePageAcceptClick();
                dismiss();
                // reportReward runs after dismiss, and it posts nothing unless showReward has
                // already stored a result.
                reportReward();
                break;

            case R.id.reward_one:
                startDraw(1);
                break;
            case R.id.reward_two:
                startDraw(2);
                break;
            case R.id.reward_three:
                startDraw(3);
                break;
        }
    }


    /**
     * Applies a draw result and starts the reveal. Take selectedIndex 2 as an example. List index
     * 1 is twoRewardNumText, which gets the award with a b_color_c8 tinted icon. Removing that
     * entry leaves [one, three], and these get noaward[0] and noaward[1] in gray. mutate() keeps
     * each tint from changing other users of the same drawable. The single gray drawable is shared
     * by both unchosen texts.
     */
    public void showReward(DokiShareRewardEntity rewardEntity) {
        this.rewardEntity = rewardEntity;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Assumes startDraw has already set selectedIndex to 1, 2 or 3.
        int selectedRewardIndex = selectedIndex - 1;
        Drawable drawable = com.zaltatro.common.skin.SkinManager.getInstance().getDrawable(R.drawable.bigmusic_icon).mutate();
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8), PorterDuff.Mode.SRC_ATOP));
        rewardTexts.get(selectedRewardIndex).setCompoundDrawables(null, null, drawable, null);
        rewardTexts.get(selectedRewardIndex).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b5));
        rewardTexts.get(selectedRewardIndex).setText(String.valueOf(rewardEntity.getAward()));
        rewardTexts.remove(selectedRewardIndex);

        Drawable drawable_gray = com.zaltatro.common.skin.SkinManager.getInstance().getDrawable(R.drawable.bigmusic_icon).mutate();
        for (int i = 0; i < rewardTexts.size(); i++) {
            drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight());
            drawable_gray.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_b19), PorterDuff.Mode.SRC_ATOP));
            rewardTexts.get(i).setCompoundDrawables(null, null, drawable_gray, null);
            rewardTexts.get(i).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b8));
            // noaward must hold at least as many entries as are left in rewardTexts, which is two
            // after the first removal.
            rewardTexts.get(i).setText(String.valueOf(rewardEntity.getNoaward().get(i)));
        }

        playRevealAnimation(selectedIndex);

    }

    public void setListener(ShareRewardListener listener) {
        this.listener = listener;
    }

    /**
     * Called by startDraw once the network check passes and the choice is stored. The loading
     * dialog stays up until showReward or onRewardDismissed dismisses it.
     */
    public interface ShareRewardListener {
        void onRewardSelected(ShareRewardDialog shareRewardDialog);
    }

    private void reportReward() {
        if (rewardEntity != null) {
            // The posted event carries rank 3 and the award amount in its sort-type field.
            VisitorSortState visitorSortState = new VisitorSortState();
            visitorSortState.setRank(3);
            visitorSortState.setSortType(rewardEntity.getAward());
            EventBus.getDefault().post(visitorSortState);
        }
    }

    /**
     * Undoes startDraw's side effects. It closes the loading dialog, turns card taps back on and
     * restarts the wobble so another card can be picked.
     */
    public void onRewardDismissed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        oneRewardButton.setOnClickListener(this);
        twoRewardButton.setOnClickListener(this);
        threeRewardButton.setOnClickListener(this);
        startFrameSpins();
    }

    private void startDraw(int index) {
        // Without a network connection the method only shows a toast. The spin, the click handlers
        // and selectedIndex stay as they were.
        if (!ToolUtils.checkNetwork(getContext())) {
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.err_no_net));
            return;
        }
        clearFrameAnimations();
        DokiEventReport.reportSharePageLotteryCardShow();
        // Turning off all three cards stops a second tap from starting another draw while this one
        // is loading.
        oneRewardButton.setOnClickListener(null);
        twoRewardButton.setOnClickListener(null);
        threeRewardButton.setOnClickListener(null);
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        selectedIndex = index;
        if (listener != null) {
            listener.onRewardSelected(this);
        }
    }

    /**
     * Only indexes 1 to 3 animate, and any other value plays nothing. The chosen card flips first,
     * and its finish callback flips the other two.
     */
    private void playRevealAnimation(int index) {
        if (index == 1) {
            flipReveal(oneRewardButton, oneBackLayout, new RevealFinishListener() {
                @Override
                public void onRevealFinished() {
                    flipPairOut(twoRewardButton, twoBackLayout, threeRewardButton, threeBackLayout);
                }
            });
        } else if (index == 2) {
            flipReveal(twoRewardButton, twoBackLayout, new RevealFinishListener() {
                @Override
                public void onRevealFinished() {
                    flipPairOut(oneRewardButton, oneBackLayout, threeRewardButton, threeBackLayout);
                }
            });
        } else if (index == 3) {
            flipReveal(threeRewardButton, threeBackLayout, new RevealFinishListener() {
                @Override
                public void onRevealFinished() {
                    flipPairOut(oneRewardButton, oneBackLayout, twoRewardButton, twoBackLayout);
                }
            });
        }
    }

    /**
     * Frame one starts at once. Frames two and three both start after the same 50 ms delay, so the
     * second and third wobble in step with each other.
     */
    private void startFrameSpins() {
        startSpin(oneFrame);
        twoFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSpin(twoFrame);
            }
        }, 50);
        threeFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSpin(threeFrame);
            }
        }, 50);
    }


    /**
     * A 200 ms linear rotation from -2 to +2 degrees about the view's centre, repeated forever in
     * reverse. This gives a small back-and-forth wobble that only clearAnimation stops.
     */
    private void startSpin(View view) {
        final RotateAnimation rotate = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(200);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setFillAfter(false);
        view.startAnimation(rotate);
    }

    private void clearFrameAnimations() {
        oneFrame.clearAnimation();
        twoFrame.clearAnimation();
        threeFrame.clearAnimation();
    }

    /**
     * Two-stage flip of two cards at once. The fronts turn from 0 to 90 degrees and are then
     * hidden as the backs are shown. The backs then turn from 270 to 360 degrees, so the turn
     * looks continuous. The OK button appears when the second stage ends. Each stage is one
     * animation object started on both views.
     */
    private void flipPairOut(final View root1, final View back1, final View root2, final View back2) {
        final Rotate3dAnimation finalRevealAnimation = createFlipAnimation(270, 360, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                okButton.setVisibility(View.VISIBLE);
            }
        });

        final Rotate3dAnimation rootToFinish = createFlipAnimation(0, 90, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                root1.setVisibility(View.INVISIBLE);
                root2.setVisibility(View.INVISIBLE);
                back1.setVisibility(View.VISIBLE);
                back2.setVisibility(View.VISIBLE);

                back1.startAnimation(finalRevealAnimation);
                back2.startAnimation(finalRevealAnimation);
            }
        });

        root1.startAnimation(rootToFinish);
        root2.startAnimation(rootToFinish);
    }


    /**
     * Flips the chosen card in the same two stages as flipPairOut. It first takes the pivot from
     * the card's centre; a 200 by 300 card gives (100, 150). Between the stages it shows the
     * selected-status icon that belongs to this back layout. After the second stage it writes the
     * award into the tip text, hides the reward count, and calls revealListener 500 ms later.
     */
    private void flipReveal(final View root, final View back, final RevealFinishListener revealListener) {
        pivotX = root.getWidth() / 2.0f;
        pivotY = root.getHeight() / 2.0f;
        final Rotate3dAnimation finalRevealAnimation = createFlipAnimation(270, 360, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                rewardTipsText.setText(String.format("恭喜你！抽中%s个音符", rewardEntity.getAward()));
                rewardNumText.setVisibility(View.GONE);
                rewardTipsText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (revealListener != null) {
                            revealListener.onRevealFinished();
                        }
                    }
                }, 500);

            }
        });

        final Rotate3dAnimation rootToFinish = createFlipAnimation(0, 90, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                root.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                if (back.equals(oneBackLayout)) {
                    oneSelectStatusIcon.setVisibility(View.VISIBLE);
                } else if (back.equals(twoBackLayout)) {
                    twoSelectStatusIcon.setVisibility(View.VISIBLE);
                } else if (back.equals(threeBackLayout)) {
                    threeSelectStatusIcon.setVisibility(View.VISIBLE);
                }
                back.startAnimation(finalRevealAnimation);
            }
        });

        root.startAnimation(rootToFinish);
    }


    /**
     * Each flip stage lasts 300 ms around the current pivotX and pivotY, so the pivot must be set
     * before the animation is built. fillAfter keeps the end angle in place once the animation
     * stops.
     */
    private Rotate3dAnimation createFlipAnimation(float fromDegrees, float toDegrees, Animation.AnimationListener listener) {
        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, pivotX, pivotY, 0f, true);
        rotation.setDuration(300);
        rotation.setAnimationListener(listener);
        rotation.setFillAfter(true);
        return rotation;
    }



    /**
     * Called once the chosen card's reveal and the following 500 ms delay are both done.
     */
    public interface RevealFinishListener {
        void onRevealFinished();
    }

}
