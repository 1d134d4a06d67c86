/*
 * Shows the result of a sign-in for one musician: the day count, the musician's name, today's and
 * the next reward, and a rule table. Everything comes from the DOKI_SIGN_ENTITY and DOKI_SIGN_USER
 * extras, and initViews reads both without null checks, so the caller must supply them. A tag of
 * SIGNED plays a frame animation on the gift image after a short delay, and any other tag shows
 * the still gift image at once. Tapping the rule arrow or its label rotates the arrow and folds or
 * unfolds the rule table.
 */
package com.dalvotix.client.doki.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.doki.entity.DokiSignEntity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.StatusBarHelper;

public class DokiSignActivity extends SingBaseCompatActivity implements View.OnClickListener {
    /**
     * Values for the tag extra; only SIGNED is checked, and any other value, including a missing
     * extra read as 0, takes the still-image branch.
     */
    public static final int SIGN_DAYS = 1;
    public static final int SIGNED = 2;
    /**
     * Extra keys that readIntentData uses to read the sign entity and the musician.
     */
    public static final String DOKI_SIGN_ENTITY = "DOKI_SIGN_ENTITY";
    public static final String DOKI_SIGN_USER = "DOKI_SIGN_USER";
    private TextView daysTv, musicianNameTv, todayQinTv, tomorrowQinTv;
    private ImageView giftImg, ruleImg;
    private LinearLayout ruleItemLayout;

    private DokiSignEntity signEntity;
    private User user;

    /**
     * Length in milliseconds of each arrow rotation in onClick.
     */
    private int animDuration = 350;
    private int tag;

    @Override
    protected int createContetntView() {
        return R.layout.activity_doki_sign;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected DokiTaskLogic loginOneKey() {
        return new DokiTaskLogic(TAG, this);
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
    protected void readIntentData(Intent it) {
        if (it == null || it.getExtras() == null) {
            return;
        }
        signEntity = (DokiSignEntity) it.getExtras().getSerializable(DOKI_SIGN_ENTITY);
        user = (User) it.getExtras().getSerializable(DOKI_SIGN_USER);
        tag = it.getExtras().getInt("tag");
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        findLayerViews();
        daysTv = (TextView) findViewById(R.id.sign_days_tv);
        musicianNameTv = (TextView) findViewById(R.id.sign_musician_name);
        giftImg = (ImageView) findViewById(R.id.big_gift_iv);
        todayQinTv = (TextView) findViewById(R.id.today_qin_tv);
        tomorrowQinTv = (TextView) findViewById(R.id.tomorrow_qin_tv);
        ruleImg = (ImageView) findViewById(R.id.rule_img);
        ruleItemLayout = (LinearLayout) findViewById(R.id.rule_item_layout);
    }

    /**
     * The rule table is rebuilt from scratch: the header row, then one row per rule, with a
     * divider under every row except the last rule. For example, three rules give four rows, with
     * dividers under the header, rule 0 and rule 1. An empty rule list leaves only the header,
     * which keeps its divider.
     */
    @Override
    protected void initViews() {
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.client_common_title_rl), null);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        helpButton.setVisibility(View.INVISIBLE);
        daysTv.setText(signEntity.getDays());
        musicianNameTv.setText(user.getName());
        todayQinTv.setText(String.format("+%s", signEntity.getQ_num()));
        tomorrowQinTv.setText(String.format("+%s", signEntity.getNext_q_num()));
        //添加规则内容
        ruleItemLayout.removeAllViews();
        addRuleRow("打call天数", "奖励", true);
        for (int i = 0; i < signEntity.getRule().size(); i++) {
            if (i == signEntity.getRule().size() - 1) {
                addRuleRow(signEntity.getRule().get(i).getDays(), signEntity.getRule().get(i).getText(), false);
            } else {
                addRuleRow(signEntity.getRule().get(i).getDays(), signEntity.getRule().get(i).getText(), true);
            }
        }

        // The 500 ms delay is posted on ruleImg, so goPhoneLogin runs on the UI thread after the
        // screen has been laid out.
        if (tag == SIGNED) {
            ruleImg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goPhoneLogin();
                }
            }, 500);
        } else {
            giftImg.setImageResource(R.drawable.dacall_88);
            giftImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates with the table as parent so the row gets its layout params, but with attachToRoot
     * false; addView then adds it exactly once.
     */
    private void addRuleRow(String oneText, String twoText, boolean isShowLine) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_doki_sign, ruleItemLayout, false);
        TextView textView1 = view.findViewById(R.id.one_tv);
        TextView textView2 = view.findViewById(R.id.two_tv);
        View lineView = view.findViewById(R.id.item_line_view);
        lineView.setVisibility(isShowLine ? View.VISIBLE : View.GONE);
        textView1.setText(oneText);
        textView2.setText(twoText);
        ruleItemLayout.addView(view);
    }

    @Override
    protected void addListeners() {
        ruleImg.setOnClickListener(this);
        findViewById(R.id.rule_tv).setOnClickListener(this);
    }

    @Override
    protected void beginAction() {

    }


    @Override
    public void onLogicCallback(LogicResult logicResult, int type) {

    }

    /**
     * The label and the arrow share one toggle. A visible table rotates the arrow back to 0 and
     * hides the table; a hidden one rotates it to -180 and shows the table. ofFloat with a single
     * value animates from the current rotation, and the visibility changes only in onAnimationEnd,
     * so a tap during the 350 ms run still sees the old state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule_tv:
            case R.id.rule_img:
                if (ruleItemLayout.getVisibility() == View.VISIBLE) {
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(ruleImg, "rotation", 0);
                    animator.setDuration(animDuration);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ruleItemLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();

                } else {
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(ruleImg, "rotation", -180);
                    animator.setDuration(animDuration);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ruleItemLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }

                break;
            default:
                break;
        }
    }

    /**
     * The skin drawable must be an AnimationDrawable for the cast to hold. After 1800 ms the
     * frames are stopped and replaced by the same still image that the unsigned branch of
     * initViews shows.
     */
    private void goPhoneLogin() {
        giftImg.setVisibility(View.VISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) SkinManager.getInstance().getDrawable(R.drawable.doki_sign);
        giftImg.setImageDrawable(drawable);
        drawable.start();
        giftImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawable.stop();
                giftImg.setImageResource(R.drawable.dacall_88);

            }
        }, 1800);

    }
}
