/*
 * Entry screen for reviewing musician applications; it decides where the user goes next. With the
 * "finish" extra set it goes straight to HasFinishActivity. Otherwise it checks the network, shows
 * the loading view and calls requestLeftNum. Code 2 then opens NewMusicApplyTipsActivity when the
 * total is positive, or HasFinishActivity when it is not. Error codes go to ErrViewUtil, whose
 * retry callbacks run beginAction again. hasRedDot is passed to every screen this activity starts,
 * and callback code 10 can set it.
 */
package com.dalvotix.client.musician.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.musician.examine.MusicReviewRequest;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;

/**
 * 审核音乐人申请主界面
 */

public class MusicianCheckApplyActivity extends SingBaseCompatActivity {
    private TextView startReviewView;
    /**
     * From the "finish" extra; when true, beginAction skips the request and goes straight to
     * HasFinishActivity.
     */
    private boolean finishFlag;
    private LinearLayout oneLayout;
    private RelativeLayout twoLayout;
    private ErrViewUtil errViewUtil;
    private boolean hasRedDot;
    /**
     * Made visible before requestLeftNum and hidden at the top of every callback, whatever its
     * code.
     */
    private LinearLayout loadingLayout;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void initClass() {
        errViewUtil = new ErrViewUtil(this);
        // All three retry callbacks share one rule. With a network they run beginAction again and
        // show the content view while the new request is pending; without one they only show a
        // toast.
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                if (ToolUtils.checkNetwork(MusicianCheckApplyActivity.this)) {
                    beginAction();
                    errViewUtil.showContent();
                } else {
                    showToast(MusicianCheckApplyActivity.this.getString(R.string.err_no_net));
                }
            }

            @Override
            public void onNetOrServerErrClick() {
                if (ToolUtils.checkNetwork(MusicianCheckApplyActivity.this)) {
                    beginAction();
                    errViewUtil.showContent();
                } else {
                    showToast(MusicianCheckApplyActivity.this.getString(R.string.err_no_net));
                }
            }

            @Override
            public void onNoDataClick() {
                if (ToolUtils.checkNetwork(MusicianCheckApplyActivity.this)) {
                    beginAction();
                    errViewUtil.showContent();
                } else {
                    showToast(MusicianCheckApplyActivity.this.getString(R.string.err_no_net));
                }
            }
        });
    }

    protected MusicReviewRequest loginOneKey() {
        return new MusicReviewRequest(TAG, this);
    }

    @Override
    protected void readIntentData(Intent mIntent) {
        finishFlag = mIntent.getBooleanExtra("finish", false);
        hasRedDot = mIntent.getBooleanExtra("has_red", false);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        startReviewView = (TextView) findViewById(R.id.start_review_tv);
        oneLayout = (LinearLayout) findViewById(R.id.one_layout);
        twoLayout = (RelativeLayout) findViewById(R.id.two_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_root);
    }

    @Override
    protected void initViews() {
        // Sent once each time views are set up, before any request result is known.
        MusicianStatistics.reportReview();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("审核音乐人申请");
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.title), null);
    }

    @Override
    protected void beginAction() {
        if (finishFlag) {
            goPhoneLogin();
        } else {
            if (!NetWorkUtil.isNetworkAvailable(this)) {
                // The loading view is hidden before the no-wifi view shows, so the two do not
                // appear together.
                loadingLayout.setVisibility(View.GONE);
                errViewUtil.showNoWifi();
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                ((MusicReviewRequest) logic).requestLeftNum();
            }
        }
    }

    /**
     * 监听
     */
    @Override
    protected void addListeners() {
        startReviewView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // finish() follows startActivity so backing out of the review screen does not
                // return here.
                MusicianStatistics.reportStart();
                Intent intent = new Intent(MusicianCheckApplyActivity.this, MusicianExamineActivity.class);
                intent.putExtra("has_red", hasRedDot);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_music_review_apply;
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        loadingLayout.setVisibility(View.GONE);
        switch (requestCode) {
            case 2:
                // For code 2 the returned object is cast to int, so it must be an Integer. For
                // example, 3 opens the tips screen, while 0 or a negative value opens
                // HasFinishActivity.
                int total = (int) result.getReturnObject();
                if (total > 0) {
                    Intent intent = new Intent(this, NewMusicApplyTipsActivity.class);
                    intent.putExtra("has_red", hasRedDot);
                    startActivity(intent);
                    finish();
                } else {
                    goPhoneLogin();
                }
                break;
            // Codes 3 to 6 only change what is shown: code 3 shows a toast, and codes 4, 5 and 6
            // show the matching ErrViewUtil state.
            case 3:
                showToast(result.getMessage());
                break;
            case 5:
                errViewUtil.showServerErr(result.getMessage());
                break;
            case 4:
                errViewUtil.showNetErr();
                break;
            case 6:
                errViewUtil.showNoWifi();
                break;
            case 10:
                // Changes only the value passed to screens started after this callback; no view on
                // this screen reads it.
                hasRedDot = true;
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current hasRedDot and finishes, so HasFinishActivity replaces this screen in the
     * back stack.
     */
    private void goPhoneLogin() {
        Intent intent = new Intent(MusicianCheckApplyActivity.this, HasFinishActivity.class);
        intent.putExtra("has_red", hasRedDot);
        startActivity(intent);
        finish();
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
