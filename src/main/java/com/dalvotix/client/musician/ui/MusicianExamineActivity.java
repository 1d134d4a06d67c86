/*
 * Runs the review screen where a reviewer judges one candidate musician at a time. An
 * ExamineRequest does the network work and answers through onLogicCallback with numbered status
 * codes, and those codes drive every screen change. A candidate arrives as a User, and
 * showCandidate fills the header and both works fragments. The pass, fail and skip buttons submit
 * a verdict, and pass or fail does so only after a song has been played. A pass or fail result
 * plays a seal animation whose end loads the next candidate, using a prefetched pendingCandidate
 * when one is held. The screen starts in group mode, counting shown candidates against groupLimit,
 * and switches to normal mode when status 10 arrives.
 */
package com.dalvotix.client.musician.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.musician.entity.PlaySongEvent;
import com.dalvotix.client.musician.examine.ExamineRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class MusicianExamineActivity extends SingBaseCompatActivity{

    private LinearLayout contentLayout;
    private FrescoDraweeView photoView;
    private TextView nicknameView;
    private RadioGroup titleGroup;
    private RadioButton ycButton;
    private RadioButton fcButton;
    private ViewPager viewPager;
    private TextView passView;
    private TextView disPassView;
    private TextView takeChangeView;

    private FragmentListPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private ExamineWorksFragment ycFragment;
    private ExamineWorksFragment fcFragment;

    private User candidate;
    /**
     * Set true by the skip button and false by pass and fail, so updateProgress leaves
     * reviewedCount alone when the shown candidate replaces a skipped one.
     */
    private boolean changing;
    /**
     * True from showCandidate until a pass or fail result arrives. While false, the pass and fail
     * buttons ignore taps, so a second verdict cannot be sent during the seal animation.
     */
    private boolean ready;
    /**
     * Reset in showCandidate and set only by a PlaySongEvent whose doWhat is 1. Until it is true,
     * pass and fail show a toast instead of submitting.
     */
    private boolean listened;
    private boolean haveLookedReport;
    /**
     * Holds MODEL_GROUP or MODEL_NORMAL. It decides whether progress is counted and whether
     * leaving asks for confirmation.
     */
    private int mode;
    /**
     * Read from the "has_red" extra. Together with the saved haveLookReport flag, it decides
     * whether the report red dot starts visible.
     */
    private boolean hasRed;


    public static final int MODEL_GROUP = 1;
    public static final int MODEL_NORMAL = 2;
    /**
     * Upper bound of candidates in one group. It is read from the "musicianGroup" preference with
     * a default of 10, and status 1 lowers it when that reply carries a smaller number.
     */
    private int groupLimit;
    private MessageLoadingDialog loadingDialog;

    private ImageView sealView;
    private AnimationSet animationSet;
    private LinearLayout errorLayout;

    @Override
    protected BaseLogic creatLogic() {
        // The casts of logic to ExamineRequest throughout this class expect the object built here.
        return loginOneKey();
    }

    protected ExamineRequest loginOneKey() {
        return new ExamineRequest(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected void readIntentData(Intent bundle) {
        hasRed = bundle.getBooleanExtra("has_red", false);
        // The preference key includes the user id, so each account keeps its own flag. A missing
        // key reads as false, which leaves the red dot to be shown.
        haveLookedReport = PrefsHelper.getBoolean(MyApplication.getContext(), "haveLookReport"+ UserApi.getUserId(),false);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_musician_examine;
    }

    @Override
    protected void initClass() {
        // Every visit starts in group mode. groupLimit can later shrink through status 1 but is
        // never raised.
        mode=MODEL_GROUP;
        groupLimit=PrefsHelper.getInt(this,"musicianGroup",10);
    }
    @Override
    protected void findViews() {
        findLayerViews();
        // initViews and addListeners dereference these view fields, so they have to be bound
        // first.
        goPhoneLogin();
    }

    private void goPhoneLogin() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
        photoView = (FrescoDraweeView) findViewById(R.id.iv_photo);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        titleGroup = (RadioGroup) findViewById(R.id.rg_title);
        ycButton = (RadioButton) findViewById(R.id.rb_yc);
        fcButton = (RadioButton) findViewById(R.id.rb_fc);
        viewPager = (ViewPager) findViewById(R.id.vp);
        passView = (TextView) findViewById(R.id.pass);
        disPassView = (TextView) findViewById(R.id.dispass);
        takeChangeView = (TextView) findViewById(R.id.take_change);
        sealView = (ImageView) findViewById(R.id.seal);
        errorLayout = (LinearLayout) findViewById(R.id.error_get_musician);
        toScoreView = (TextView) findViewById(R.id.to_score);
        redDot = findViewById(R.id.red_dot);
    }
    private void goPasswordLogin() {
        // Only reveals the error layout; a tap on it retries through requestRemainingCount, as set
        // in addListeners.
        errorLayout.setVisibility(View.VISIBLE);
    }public void getNext() {

    }
    private void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }
    private TextView toScoreView;
    private View redDot;
    @Override
    protected void initViews() {
        titleView.setText("新音乐人审核");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        loadingDialog = new MessageLoadingDialog(this);
        fragments=new ArrayList<>();
        initAnimation();

        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.title), null);
        // The dot appears if the caller passed has_red or this user has never opened the report.
        if (hasRed||!haveLookedReport){
            redDot.setVisibility(View.VISIBLE);
        }
    }

    private void initAnimation() {
        // Both parts run over 300 ms: the seal shrinks from 1.5 times to normal size while fading
        // in from half to full alpha. With no pivot given, it scales about the view's top-left
        // corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300);
        // One listener serves both the pass and the fail seal, so either verdict ends in
        // loadNextCandidate.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // after the seal animation, move on to the next candidate
                passView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextCandidate();
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
    }

    @Override
    protected void addListeners() {
        toScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicianExamineActivity.this, EamimeReportActivity.class);
                startActivity(intent);
                // Hiding the dot matters beyond this screen, because gotoRest and status 2 pass
                // its visibility on as "has_red".
                redDot.setVisibility(View.GONE);
            }
        });
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the retry path from the error layout; whichever status answers dismisses
                // the loading dialog.
                loadingDialog.showMessage("正在获取候选人");
                ((ExamineRequest) logic).requestRemainingCount();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In normal mode leaving needs confirmation, and only the dialog's cancel listener
                // reports lookedMusician and finishes. Group mode reports and exits at once.
                if (mode == MODEL_NORMAL){
                    LogoutDialog logoutDialog = new LogoutDialog(MusicianExamineActivity.this);
                    logoutDialog.setTitle("还有很多音乐人等待被发掘,\n确定不审了吗?").setSecondTipsText("退出后,可在我的-新音乐人审核再次进入").setSecondTipsVisible(true).setCancelText("坚决退出").setExitText("继续审").setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                            finish();
                        }
                    });
                    logoutDialog.show();
                }else{
                    MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                    finish();
                }

            }
        });
        passView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guards run in order: with no candidate or while not ready the tap is
                // silently ignored, and without a play the reviewer gets a hint.
                if (candidate == null) {
                    return;
                }
                if (!ready) {
                    return;
                }
                if (!listened) {
                    showToast("先听听TA的作品吧");
                    return;
                }
                MusicianStatistics.reportPass();
                // Clearing changing makes the next shown candidate count toward reviewedCount.
                changing = false;
                ((ExamineRequest) logic).submitExamineOne(candidate);

            }
        });
        disPassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (candidate == null) {
                    return;
                }
                if (!ready) {
                    return;
                }
                if (!listened) {
                    showToast("先听听TA的作品吧");
                    return;
                }
                MusicianStatistics.reportFail();
                changing = false;
                // The dialog is built once and reused. Its listener reads the candidate field when
                // a reason is picked, so it targets whichever candidate is on screen at that
                // moment.
                if (failDialog==null){
                    failDialog = new UnpassDialog(MusicianExamineActivity.this);
                    failDialog.setListener(new UnpassDialog.ReasonListener() {
                        @Override
                        public void onReasonSelected(int which) {
                            // Reasons 1 and 2 submit at once with the reason number as the score.
                            // Reason 3 hands off to MusicReviewFailReasonActivity, whose answer
                            // returns to onActivityResult under request code 101. Any other value
                            // does nothing.
                            switch (which) {
                                case 1:
                                    MusicianStatistics.reportFailReason("唱功不足");
                                    ((ExamineRequest) logic).submitExamineWithScore(candidate,which);
                                    break;
                                case 2:
                                    MusicianStatistics.reportFailReason("后期制作不足");
                                    ((ExamineRequest) logic).submitExamineWithScore(candidate,which);
                                    break;
                                case 3:
                                    MusicianStatistics.reportFailReason("其他");
                                    Intent failIntent = new Intent(MusicianExamineActivity.this, MusicReviewFailReasonActivity.class);
                                    failIntent.putExtra("candidateID", candidate.getId());
                                    startActivityForResult(failIntent, 101);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

                failDialog.show();
            }
        });
        takeChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (candidate == null) {
                    return;
                }
                MusicianStatistics.reportNext();
                // Skipping bypasses the ready and listened checks, and sets changing so the
                // replacement candidate does not advance the group count.
                changing = true;
                ((ExamineRequest) logic).submitReject(candidate);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // The pager and the radio group drive each other: a page change checks its button,
                // and a checked button moves the pager. The chain stops because re-selecting the
                // current page or re-checking the checked button fires no further callback.
                switch (position){
                    case 0:
                        ycButton.setChecked(true);
                        break;
                    case 1:
                        fcButton.setChecked(true);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){
                    case R.id.rb_yc:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_fc:
                        viewPager.setCurrentItem(1);
                        break;
                    default:break;
                }
            }
        });
    }
    /**
     * Only doWhat 1 marks the current candidate as heard; any other value leaves listened
     * unchanged.
     */
    public void onEventMainThread(PlaySongEvent event){
        if (event.getDoWhat()== 1){
            listened=true;
        }
    }
    @Override
    protected void beginAction() {
        // First fetch for the screen. It is answered by status 3, which shows the candidate, or by
        // an error status, and each of those dismisses the dialog.
        loadingDialog.showMessage("正在获取候选人");
        ((ExamineRequest) logic).fetchCandidateId();
    }

    @Override
    public void finish() {
        // Every exit path runs through here, so PlayerController.stopAndClear() runs whenever the
        // screen closes.
        super.finish();
        PlayerController.stopAndClear();
    }

    @Override
    public void onLogicCallback(LogicResult data, int status) {
        switch (status) {
            case 1:
                // Status 1 narrows groupLimit only in group mode. For example, with a limit of 10
                // and arg1 of 4, the group ends after four counted candidates.
                if (mode == MODEL_GROUP && data.getArg1()<groupLimit){
                    groupLimit=data.getArg1();
                }
                break;
            case 2:
                // Ends the session: it stops playback, hands the red-dot state to
                // HasFinishActivity, reports lookedMusician and closes this screen.
                dismissLoading();
                PlayerController.stopAndClear();
                Intent finishIntent = new Intent(MusicianExamineActivity.this, HasFinishActivity.class);
                finishIntent.putExtra("has_red",redDot.getVisibility() == View.VISIBLE);
                startActivity(finishIntent);
                MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                finish();
                break;
            case 8:
                dismissLoading();
                goPasswordLogin();
                break;
            case 11:
                dismissLoading();
                gotoRest();
                break;
            case 6:
                // Statuses 6 and 4 are verdict results that play a seal, while 7 moves on without
                // one.
                unPassOne();
                break;
            case 7:
                takeAChange();
                break;
            case 4:
                passed();
                break;
            case 3:
                // The candidate field is replaced before showCandidate reads it.
                candidate = (User) data.getReturnObject();
                dismissLoading();
                hideErrorLayout();
                showCandidate();
                break;
            case 10:
                dismissLoading();
                // Switches this screen to normal mode for the rest of its life, so counting stops
                // and leaving asks for confirmation, and then requests the next candidate.
                MusicianExamineActivity.this.mode=MODEL_NORMAL;
                ((ExamineRequest) logic).requestRemainingCount();
                break;
            case 9:
                dismissLoading();
                showToast(data.getMessage());
                break;
            case 12:
                // Stores a prefetched candidate so loadNextCandidate or takeAChange can show it
                // without a new request. showCandidate clears it again.
                pendingCandidate = (User) data.getReturnObject();
                break;
            case 13:
                redDot.setVisibility(View.VISIBLE);
                break;

        }
    }

    private void dismissLoading() {
        // Cancels only a showing dialog, so every status branch can call this regardless of the
        // dialog's state.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

    }

    /**
     * Counts shown candidates in group mode, not counting skip replacements, and is compared
     * against groupLimit.
     */
    int reviewedCount = 0;

    private void passed() {
        ready = false;
        showPassSeal();
    }

    private void gotoRest() {
        PlayerController.stopAndClear();
        Intent intent = new Intent(MusicianExamineActivity.this, HaveARestActivity.class);
        intent.putExtra("has_red",redDot.getVisibility() == View.VISIBLE);
        startActivity(intent);
        finish();
    }

    public void takeAChange() {
        ready = false;
        if (pendingCandidate != null) {
            // Copies id, name, photo and bigv into a fresh User before showCandidate clears
            // pendingCandidate. Without a prefetch, the next candidate is requested behind a
            // loading dialog.
            candidate = new User();
            candidate.setId(pendingCandidate.getId());
            candidate.setName(pendingCandidate.getName());
            candidate.setPhoto(pendingCandidate.getPhoto());
            candidate.setBigv(pendingCandidate.getBigv());
            showCandidate();
        } else {
            loadingDialog.showMessage("正在获取候选人");
            ((ExamineRequest) logic).requestRemainingCount();
        }
    }

    UnpassDialog failDialog;

    public void unPassOne() {
        ready = false;
        showUnpassSeal();
    }

    private void loadNextCandidate() {
        // in group mode, the group ends once the limit is reached
        if (mode==MODEL_GROUP && reviewedCount>=groupLimit){
            ((ExamineRequest) logic).requestRemainingCountAlt();
        }else {
            // With groupLimit 10, reviewedCount reaches 10 when the tenth candidate is shown.
            // After that candidate's verdict, the group branch calls requestRemainingCountAlt
            // instead of loading an eleventh. Skips go through takeAChange and never reach this
            // check.
            if (pendingCandidate != null) {
                candidate = new User();
                candidate.setId(pendingCandidate.getId());
                candidate.setName(pendingCandidate.getName());
                candidate.setPhoto(pendingCandidate.getPhoto());
                candidate.setBigv(pendingCandidate.getBigv());
                showCandidate();
            } else {
                loadingDialog.showMessage("正在获取候选人");
                ((ExamineRequest) logic).requestRemainingCount();
            }
        }

    }

    private User pendingCandidate;

    @Override
    public void onBackPressed() {
        // Mirrors the help button, except that confirming calls the base onBackPressed rather than
        // finish.
        if (mode == MODEL_NORMAL){
            LogoutDialog logoutDialog = new LogoutDialog(this);
            logoutDialog.setTitle("还有很多音乐人等待被发掘,\n确定不审了吗?").setSecondTipsText("退出后,可在我的-新音乐人审核再次进入").setSecondTipsVisible(true).setCancelText("坚决退出").setExitText("继续审").setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                    MusicianExamineActivity.super.onBackPressed();
                }
            });
            logoutDialog.show();
        }else{
            MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
            super.onBackPressed();
        }


    }

    private void showPassSeal() {
        sealView.setImageResource(R.drawable.examine_chapterok);
        sealView.setVisibility(View.VISIBLE);
        sealView.startAnimation(animationSet);
    }

    private void showUnpassSeal() {
        sealView.setImageResource(R.drawable.examine_chapterno);
        sealView.setVisibility(View.VISIBLE);
        sealView.startAnimation(animationSet);
    }

    private void showCandidate() {
        // lookedMusician counts every candidate shown, skip replacements included, and it is the
        // value reportBack sends on exit.
        MyApplication.getInstance().lookedMusician++;
        // Stops the previous candidate's playback and drops the verdict seal before the fragments
        // switch user.
        PlayerController.stopAndClear();
        ready = true;
        listened=false;
        sealView.setVisibility(View.GONE);

        updateProgress();
        photoView.setImageURI(candidate.getPhoto());
        nicknameView.setText(candidate.getName());
        // The fragments and the adapter are created only for the first candidate. Later candidates
        // reuse them through switchUser, so the pager keeps its two pages. The refresh callback
        // lets the first fragment turn the pager to the second page.
        if (ycFragment == null) {
            ycFragment = ExamineWorksFragment.newInstance("yc", candidate.getId());
            ycFragment.onSongEvent(new ExamineWorksFragment.Refreshable() {
                @Override
                public void refresh() {
                    viewPager.setCurrentItem(1);
                }
            });
            fragments.add(ycFragment);
        } else {
            ycFragment.switchUser(candidate.getId());
        }
        if (fcFragment == null) {
            fcFragment = ExamineWorksFragment.newInstance("fc", candidate.getId());
            fragments.add(fcFragment);
        } else {
            fcFragment.switchUser(candidate.getId());
        }
        if (pagerAdapter==null){
            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // With two pages, a limit of 1 keeps both fragments alive while either is shown.
            viewPager.setOffscreenPageLimit(1);
        }
        // Clearing the prefetch makes the next load wait for a new status 12 or fall back to a
        // request.
        pendingCandidate = null;
        getNext();
    }

    // shows "reviewed/limit" in the title while in group mode
    private void updateProgress() {
        if(mode== MODEL_GROUP){
            // Once the limit is reached, the count and the title freeze, and loadNextCandidate
            // ends the group.
            if (reviewedCount >= groupLimit) {
                return;
            }
            if (!changing) {
                reviewedCount++;
            }
            // The title is rebuilt each time: setText resets it and append adds the count, for
            // example 3/10 after the third counted candidate.
            titleView.setText("新音乐人审核");
            titleView.append(reviewedCount+"/"+groupLimit);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            // The "result" extra defaults to 2, so only an explicit 1 plays the fail seal, 300 ms
            // later; the animation listener then loads the next candidate. A cancelled or other
            // result leaves the candidate on screen.
            if (data.getIntExtra("result", 2) == 1) {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unPassOne();
                    }
                }, 300);
            }
        }
    }

}
