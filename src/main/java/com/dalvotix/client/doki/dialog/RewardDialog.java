/*
 * Shows three face-down cards that wobble whenever the dialog appears, lets the user pick one,
 * then reveals what every card held. A card tap blocks further taps, shows a loading dialog,
 * stores the chosen position and asks the RewardListener to fetch the result. The caller answers
 * with showResult, or with reset to allow another try. showResult writes the picked card's label
 * with the won count and the other labels from the given list, flips the picked card, then after a
 * pause flips the other two. The pivot fields are written in flipAndShowResult and read by
 * createFlip, so the later pair flip reuses the picked card's centre.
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
import com.dalvotix.client.doki.entity.DokiOpenBox;
import com.dalvotix.client.play.Rotate3dAnimation;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RewardDialog extends Dialog implements View.OnClickListener {

    private ImageButton rewardOneBtn,rewardTwoBtn,rewardThreeBtn;
    private RelativeLayout oneBackLayout,twoBackLayout,threeBackLayout;
    private FrameLayout frameOne,frameTwo,frameThree;
    private TextView okBtn;
    private TextView rewardNumTv,oneRewardNumTv,twoRewardNumTv,threeRewardNumTv,rewardTipsTv;
    private ImageView oneSelectStatus,twoSelectStatus,threeSelectStatus,closeIv;
    private DokiOpenBox openBox;
    private RewardListener rewardListener;
    private LoadingDialog loadingDialog;
    /**
     * 1-based card position (1, 2 or 3) stored by startDraw. showResult subtracts one to index
     * rewardTextViews and passes it unchanged to revealReward.
     */
    private int selectedPosition;

    /**
     * Labels in card order one, two, three. showResult removes the picked card's entry, so
     * afterwards the list holds only the unpicked labels and their indexes shift down.
     */
    private List<TextView> rewardTextViews = new ArrayList<>();

    public RewardDialog(Context context) {
        // The layout is set here in the constructor so initViews can look up views at once, before
        // the dialog is ever shown.
        super(context,R.style.dialog_play_feature);
        setContentView(R.layout.dialog_doki_share_reward);
        initViews();
    }

    private void initViews(){
        rewardNumTv = (TextView)findViewById(R.id.reward_num_tv);
        oneBackLayout = (RelativeLayout)findViewById(R.id.one_back_layout);
        oneRewardNumTv = (TextView)findViewById(R.id.one_reward_num_tv);
        rewardTipsTv = (TextView)findViewById(R.id.reward_tips_tv);
        rewardOneBtn = (ImageButton)findViewById(R.id.reward_one);
        twoBackLayout = (RelativeLayout)findViewById(R.id.two_back_layout);
        twoRewardNumTv = (TextView)findViewById(R.id.two_reward_num_tv);
        rewardTwoBtn = (ImageButton)findViewById(R.id.reward_two);
        threeBackLayout = (RelativeLayout)findViewById(R.id.three_back_layout);
        threeRewardNumTv = (TextView)findViewById(R.id.three_reward_num_tv);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        rewardThreeBtn = (ImageButton)findViewById(R.id.reward_three);
        okBtn = (TextView)findViewById(R.id.ok_btn);
        frameOne = (FrameLayout)findViewById(R.id.frame_one);
        frameTwo = (FrameLayout)findViewById(R.id.frame_two);
        frameThree = (FrameLayout)findViewById(R.id.frame_three);

        threeSelectStatus = (ImageView)findViewById(R.id.three_select_status_iv);
        twoSelectStatus = (ImageView)findViewById(R.id.two_select_status_iv);
        oneSelectStatus = (ImageView)findViewById(R.id.one_select_status_iv);

        rewardTextViews.add(oneRewardNumTv);
        rewardTextViews.add(twoRewardNumTv);
        rewardTextViews.add(threeRewardNumTv);
        okBtn.setOnClickListener(this);
        rewardOneBtn.setOnClickListener(this);
        rewardTwoBtn.setOnClickListener(this);
        rewardThreeBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);

        // The wobble restarts on every show, not only the first one.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showCardsIntro();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width comes from ToolUtils.getWidth and height fills the parent; both are applied to the
        // window in onCreate.
        params.width = ToolUtils.getWidth(getContext());
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        // Each card button maps to its 1-based position. OK and close both call cancel, which runs
        // any cancel listener before dismissing.
        switch (view.getId()){
            case R.id.reward_one:
                startDraw(1);
                break;
            case R.id.reward_two:
                startDraw(2);
                break;
            case R.id.reward_three:
                startDraw(3);
                break;
            case R.id.ok_btn:
            case R.id.close_iv:
                cancel();
                break;
        }
    }

    /**
     * Takes the opened box, whose getY_num is the won count, and the values for the unpicked cards
     * in card order. Example: if card 2 was picked and results is [5, 8], label two shows the box
     * count and is removed from the list. That leaves labels one and three, so label one shows 5
     * and label three shows 8. results needs at least as many entries as remaining labels.
     */
    public void showResult(DokiOpenBox openBox,ArrayList<Integer> results){
        this.openBox = openBox;
        if (loadingDialog != null)loadingDialog.dismiss();
        int pn = selectedPosition-1;
        // mutate gives this drawable its own state, so the tint does not reach other users of the
        // same resource. Bounds are set because setCompoundDrawables draws with the drawable's
        // current bounds.
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.bigmusic_icon).mutate();
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8), PorterDuff.Mode.SRC_ATOP));
        rewardTextViews.get(pn).setCompoundDrawables(null,null,drawable,null);
        rewardTextViews.get(pn).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b5));
        rewardTextViews.get(pn).setText(String.valueOf(openBox.getY_num()));
        // Removing the picked label lines up the loop index with the results index.
        rewardTextViews.remove(pn);
        // One mutated drawable with one tint serves every remaining label.
        Drawable drawable1 = SkinManager.getInstance().getDrawable(R.drawable.bigmusic_icon).mutate();
        for (int i = 0;i<rewardTextViews.size();i++){
            drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
            drawable1.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_b19), PorterDuff.Mode.SRC_ATOP));
            rewardTextViews.get(i).setCompoundDrawables(null,null,drawable1,null);
            rewardTextViews.get(i).setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b8));
            rewardTextViews.get(i).setText(String.valueOf(results.get(i)));
        }
        // Texts are written first so the backs already show final numbers when they flip into
        // view.
        revealReward(selectedPosition);
    }

    public void setRewardListener(RewardListener rewardListener){
        this.rewardListener = rewardListener;
    }

    /**
     * Re-enables card taps and restarts the wobble, for example after a failed request.
     * selectedPosition and the label list keep their current state.
     */
    public void reset(){
        if (loadingDialog != null)loadingDialog.dismiss();
        rewardOneBtn.setOnClickListener(this);
        rewardTwoBtn.setOnClickListener(this);
        rewardThreeBtn.setOnClickListener(this);
        showCardsIntro();
    }

    /**
     * Without network a toast shows and nothing else changes, so the cards stay tappable.
     * Otherwise the wobble stops and all three card listeners are removed so a second tap cannot
     * start another request. The position is stored before the listener runs, so showResult can
     * read it.
     */
    private void startDraw(int pn){
        if (!ToolUtils.checkNetwork(getContext())){
            ToastUtils.show(getContext(),getContext().getResources().getString(R.string.err_no_net));
            return;
        }
        clearAnimations();
        rewardOneBtn.setOnClickListener(null);
        rewardTwoBtn.setOnClickListener(null);
        rewardThreeBtn.setOnClickListener(null);
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        selectedPosition = pn;
        // With no listener set, the loading dialog stays up and no result arrives.
        if (rewardListener != null)rewardListener.onRewardRequested(this);
    }

    /**
     * Implemented by the caller to fetch the draw. It receives this dialog so it can call
     * showResult or reset.
     */
    public interface RewardListener{

        void onRewardRequested(RewardDialog dg);

    }

    /**
     * Invoked after the picked card has finished flipping and its tip has been visible for 500 ms.
     */
    public interface AnimationDoneCallback {
        public void onAnimationDone();
    }

    //兄弟元素pairs
    private void revealReward(int cardIndex){
        // Chooses which card flips first and which two flip afterwards. A cardIndex outside 1 to 3
        // flips nothing.
        if (cardIndex == 1) {
            flipAndShowResult(rewardOneBtn, oneBackLayout, new AnimationDoneCallback() {
                @Override
                public void onAnimationDone() {
                    flipPairs(rewardTwoBtn, twoBackLayout, rewardThreeBtn, threeBackLayout);
                }
            });
        } else if (cardIndex == 2) {
            flipAndShowResult(rewardTwoBtn, twoBackLayout, new AnimationDoneCallback() {
                @Override
                public void onAnimationDone() {
                    flipPairs(rewardOneBtn, oneBackLayout, rewardThreeBtn, threeBackLayout);
                }
            });
        } else if (cardIndex == 3) {
            flipAndShowResult(rewardThreeBtn, threeBackLayout, new AnimationDoneCallback() {
                @Override
                public void onAnimationDone() {
                    flipPairs(rewardOneBtn, oneBackLayout, rewardTwoBtn, twoBackLayout);
                }
            });
        }
    }

    //演示动画，3张牌抖动
    private void showCardsIntro() {
        // Card one starts at once. Cards two and three both start after 50 ms on their own view
        // queues, so they wobble together just behind card one.
        spinView(frameOne);
        frameTwo.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinView(frameTwo);
            }
        }, 50);
        frameThree.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinView(frameThree);
            }
        }, 50);
    }

    //抖动
    private void spinView(View view) {
        // Swings between -2 and +2 degrees about the view centre, 200 ms each way, reversing
        // forever until clearAnimations. Because fillAfter is false, no tilt remains after
        // clearing.
        RotateAnimation anim = new RotateAnimation(-2, 2,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setFillAfter(false);
        view.startAnimation(anim);
    }

    private void clearAnimations() {
        frameOne.clearAnimation();
        frameTwo.clearAnimation();
        frameThree.clearAnimation();
    }

    //翻转分两段：先从0度转到90度隐藏正面，再从270度转到360度显示背面
    private void flipPairs(final View first, final View second, final View third, final View forth) {
        // first and third are fronts, second and forth are the matching backs. Each half is one
        // Animation object shared by two views, so the pair turns in step. The OK button appears
        // only once the back half ends.
        final Rotate3dAnimation showAnim = createFlip(270, 360, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                okBtn.setVisibility(View.VISIBLE);
            }
        });
        final Rotate3dAnimation hideAnim = createFlip(0, 90, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                first.setVisibility(View.INVISIBLE);
                third.setVisibility(View.INVISIBLE);
                second.setVisibility(View.VISIBLE);
                forth.setVisibility(View.VISIBLE);
                second.startAnimation(showAnim);
                forth.startAnimation(showAnim);
            }
        });
        first.startAnimation(hideAnim);
        third.startAnimation(hideAnim);
    }

    private void flipAndShowResult(final View first, final View second,
                                   final AnimationDoneCallback callback) {
        // The pivot comes from the picked card's current size before createFlip reads it. An
        // unlaid-out card would give a pivot of 0,0.
        pivotX = first.getWidth() / 2.f;
        pivotY = first.getHeight() / 2.f;
        final Rotate3dAnimation showAnim = createFlip(270, 360, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The tip shows the won count and the total label is hidden. The callback waits
                // 500 ms so the result is seen before the other cards turn.
                rewardTipsTv.setText(String.format("恭喜你！抽中%s个音符",openBox.getY_num()));
                rewardNumTv.setVisibility(View.GONE);
                rewardTipsTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null)callback.onAnimationDone();
                    }
                },500);
            }
        });
        Rotate3dAnimation hideAnimation = createFlip(0, 90, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                first.setVisibility(View.INVISIBLE);
                second.setVisibility(View.VISIBLE);
                // Shows the picked card's select mark by matching the back view against the three
                // back layouts.
                if (second.equals(oneBackLayout)){
                    oneSelectStatus.setVisibility(View.VISIBLE);
                } else if (second.equals(twoBackLayout)){
                    twoSelectStatus.setVisibility(View.VISIBLE);
                } else if (second.equals(threeBackLayout)){
                    threeSelectStatus.setVisibility(View.VISIBLE);
                }
                second.startAnimation(showAnim);
            }
        });
        first.startAnimation(hideAnimation);
    }

    private float pivotX = 0;
    private float pivotY = 0;

    /**
     * Each half lasts 300 ms with the shared pivot. fillAfter keeps the end angle, so a hidden
     * front stays edge-on instead of snapping back.
     */
    private Rotate3dAnimation createFlip(float start, float end,
                                       Animation.AnimationListener listener) {
        // 这个效果的中心点设置为图像中心
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, pivotX, pivotY, 0.0f, true);
        rotation.setDuration(300);
        rotation.setAnimationListener(listener);
        rotation.setFillAfter(true);
        return rotation;
    }

}
