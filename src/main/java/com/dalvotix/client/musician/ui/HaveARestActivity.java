/*
 * Shows the rest screen that follows a review session, with today's review count and an optional
 * red dot. From here the user can open EamimeReportActivity, continue to MusicianExamineActivity,
 * or leave. Leaving works the same way from the title-bar back button, the rest text and the
 * system back key, and all three share one per-user preference flag. The first exit shows a
 * one-button LogoutDialog and sets the flag; once the flag is set, later exits close the screen at
 * once. readIntentData must fill hasRedDot before initViews reads it.
 */
package com.dalvotix.client.musician.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.widget.LogoutDialog;

/**
 * 审核过后休息界面
 */

public class HaveARestActivity extends SingBaseCompatActivity {

    private TextView restTextView;
    private TextView continueTextView;
    private TextView doneCountTextView;
    private TextView toScoreTextView;
    private View redDotView;
    /**
     * Taken from the "has_red" extra. It only decides whether the red dot is made visible in
     * initViews; tapping the score link hides the view but leaves this field unchanged.
     */
    private boolean hasRedDot;

    @Override
    protected BaseLogic creatLogic() {
        // Returns whatever loginOneKey gives, which here is null.
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent mIntent) {
        // A missing extra yields false, so the red dot is never made visible by initViews.
        hasRedDot = mIntent.getBooleanExtra("has_red", false);
    }

    @Override
    protected void initClass() {
    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected void findViews() {
        // findLayerViews must run first because it is expected to fill the inherited backButton,
        // titleView and helpButton that initViews uses.
        findLayerViews();
        restTextView = (TextView) findViewById(R.id.tv_rest);
        doneCountTextView = (TextView) findViewById(R.id.done_count);
        continueTextView = (TextView) findViewById(R.id.tv_continue);
        toScoreTextView = (TextView) findViewById(R.id.to_score);
        redDotView = findViewById(R.id.red_dot);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("审核音乐人申请");
        helpButton.setVisibility(View.VISIBLE);
        // The count is read once from the application singleton when views are set up and is not
        // refreshed while this screen stays open.
        doneCountTextView.setText("好厉害,你今天已经审查了" + MyApplication.getInstance().examineCount + "个了");
        if (hasRedDot) {
            redDotView.setVisibility(View.VISIBLE);
        }
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.title), null);
    }

    @Override
    protected void beginAction() {

    }

    /**
     * 监听
     */
    @Override
    protected void addListeners() {
        toScoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HaveARestActivity.this, EamimeReportActivity.class);
                startActivity(intent);
                // Nothing on this screen shows the dot again, so it stays hidden when the user
                // returns from the report screen.
                redDotView.setVisibility(View.GONE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key adds the user id to a fixed prefix, so each account on the device sees
                // the exit hint once. When the flag is already true, the back statistic is sent
                // and the screen closes at once.
                if (PrefsHelper.getBoolean(MyApplication.getContext(), "hasShowWhereToExamine" + UserApi.getUserId(), false)) {
                    MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                    finish();
                } else {
                    final LogoutDialog logoutDialog = new LogoutDialog(HaveARestActivity.this);
                    logoutDialog.hideButtons(true).setMessage("退出后，可在我的-新音乐人审核再次进入").setExitButtonText("我知道了").setConfirmListener(new LogoutDialog.ConfirmListener() {

                        @Override
                        public void rightClick() {
                            MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                            finish();
                        }
                    });
                    logoutDialog.show();
                    // The flag is written right after show(), before the user taps anything, so
                    // the hint counts as seen even if the dialog is dismissed without confirming;
                    // the screen closes only in rightClick.
                    PrefsHelper.putBoolean(MyApplication.getContext(), "hasShowWhereToExamine" + UserApi.getUserId(), true);
                }
            }
        });

        restTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // reportExit fires on every tap, before the flag check, so the rest text sends one
                // more statistic than the back button.
                MusicianStatistics.reportExit();
                if (PrefsHelper.getBoolean(MyApplication.getContext(), "hasShowWhereToExamine" + UserApi.getUserId(), false)) {
                    MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                    finish();
                } else {
                    final LogoutDialog logoutDialog = new LogoutDialog(HaveARestActivity.this);
                    logoutDialog.hideButtons(true).setMessage("退出后，可在我的-新音乐人审核再次进入").setExitButtonText("我知道了").setConfirmListener(new LogoutDialog.ConfirmListener() {

                        @Override
                        public void rightClick() {
                            MusicianStatistics.reportBack(MyApplication.getInstance().lookedMusician);
                            finish();
                        }
                    });
                    logoutDialog.show();
                    PrefsHelper.putBoolean(MyApplication.getContext(), "hasShowWhereToExamine" + UserApi.getUserId(), true);
                }
            }
        });

        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() follows startActivity so this rest screen is not left in the back stack
                // behind the new review session.
                MusicianStatistics.reportMore();
                Intent intent = new Intent(HaveARestActivity.this, MusicianExamineActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_rest;
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {

    }

    @Override
    public void onBackPressed() {
        // Same flag rule as the buttons, but this path calls the framework back handling instead
        // of reportBack plus finish, so no back statistic is sent.
        if (PrefsHelper.getBoolean(MyApplication.getContext(), "hasShowWhereToExamine" + UserApi.getUserId(), false)) {
            super.onBackPressed();
        } else {
            final LogoutDialog logoutDialog = new LogoutDialog(this);
            logoutDialog.hideButtons(true).setMessage("退出后，可在我的-新音乐人审核再次进入").setExitButtonText("我知道了").setConfirmListener(new LogoutDialog.ConfirmListener() {

                @Override
                public void rightClick() {
                    // The qualified super is required inside the anonymous listener; a plain super
                    // would refer to the listener's own superclass.
                    HaveARestActivity.super.onBackPressed();
                }
            });
            logoutDialog.show();
            PrefsHelper.putBoolean(MyApplication.getContext(), "hasShowWhereToExamine" + UserApi.getUserId(), true);
        }
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
