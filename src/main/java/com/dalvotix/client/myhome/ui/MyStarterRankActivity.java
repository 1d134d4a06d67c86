/*
 * Activity that shows the user's scout level page and loads it through a StartLinkLoader.
 * beginAction hides the content and the error flipper, shows the loading layout and sends the
 * request. onLogicCallback gets a flag back: 2 fills the level text, rank layout and seek bar,
 * while 400 and 401 switch the error flipper to child 0 or 1. Tapping the error view calls
 * beginAction again, so the same sequence starts over.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.StartLinkInfoEntity;
import com.dalvotix.client.myhome.loader.StartLinkLoader;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MySeekBar;
import com.dalvotix.client.widget.StartRankLinearLayout;
import com.dalvotix.client.widget.ViewFlipperImpl;

public class MyStarterRankActivity extends SingBaseCompatActivity {

    /**
     * Labelled "规则" in initViews.
     */
    private TextView helpButton;
    /** 数据出错 **/
    private ViewFlipperImpl errorFlipper;
    /** 滚动条 **/
    private ScrollView scrollLayout;
    /** 加载布局 **/
    private LinearLayout loadingLayout;

    private FrescoDraweeView headImage;
    private TextView nowLevelText;
    private StartRankLinearLayout startLinkLayout;
    private MySeekBar seekBar;
    private TextView recommendText;
    private TextView medalText;
    private TextView medalTipsText;
    private TextView nextRankTipsText;

    private ImageView songImage;
    private TextView songNameText;
    private TextView songTipsText;
    private ImageView fansImage;
    private TextView fansNameText;
    private TextView fansTipsText;
    private ImageView epImage;
    private TextView epNameText;
    private TextView epTipsText;


    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * The loader gets the activity's TAG and the activity itself; creatLogic returns it, and
     * results arrive in onLogicCallback.
     */
    protected StartLinkLoader loginOneKey() {
        return new StartLinkLoader(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_my_start_rank;
    }

    /**
     * No intent extras are read; the request needs no input from the caller.
     */
    @Override
    protected void readIntentData(Intent data) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_root);
        errorFlipper = (ViewFlipperImpl) findViewById(R.id.data_error);

        headImage = (FrescoDraweeView) findViewById(R.id.head_img);
        nowLevelText = (TextView) findViewById(R.id.now_start_link_tv);
        startLinkLayout = (StartRankLinearLayout) findViewById(R.id.start_link_layout);
        seekBar = (MySeekBar) findViewById(R.id.start_seek_bar);
        recommendText = (TextView) findViewById(R.id.my_recommend_tv);
        medalText = (TextView) findViewById(R.id.medal_img_tv);
        medalTipsText = (TextView) findViewById(R.id.medal_tips_tv);
        nextRankTipsText = (TextView) findViewById(R.id.next_rank_tips_tv);
        songImage = (ImageView) findViewById(R.id.start_link_song_img);
        songNameText = (TextView) findViewById(R.id.start_link_song_name);
        songTipsText = (TextView) findViewById(R.id.start_link_song_tips);
        fansImage = (ImageView) findViewById(R.id.start_link_fans_img);
        fansNameText = (TextView) findViewById(R.id.start_link_fans_name);
        fansTipsText = (TextView) findViewById(R.id.start_link_fans_tips);
        epImage = (ImageView) findViewById(R.id.start_link_ep_img);
        epNameText = (TextView) findViewById(R.id.start_link_ep_name);
        epTipsText = (TextView) findViewById(R.id.start_link_ep_tips);

        // These two fields are not declared in this class; they are assigned here so initViews can
        // use them.
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        helpButton.setText("规则");
        titleView.setText("我的星探等级");
    }

    @Override
    protected void addListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO 规则说明
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void beginAction() {
        // Resets all three states so a retry from the error view starts from the loading screen.
        scrollLayout.setVisibility(View.GONE);
        errorFlipper.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        ((StartLinkLoader)logic).requestStartLink();
    }

    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        // Runs for every flag. For 400 and 401, showErrorView then hides the content again, and
        // any other flag leaves the content showing with nothing filled in.
        loadingLayout.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.VISIBLE);
        switch (flag) {
            case 2:
                // Assumes flag 2 carries a StartLinkInfoEntity whose getData() holds the current
                // level text.
                StartLinkInfoEntity infoEntity = (StartLinkInfoEntity) result.getReturnObject();
                //TODO 设置View
                nowLevelText.setText(infoEntity.getData().getNowLevel());
                try {
                    // Sets rank 2 and a bar at 68 of 100. If a widget throws, the error is printed
                    // and not rethrown, and the level text set above stays.
                    startLinkLayout.setStartRank(2);
                    seekBar.setMaxCount(100f);
                    seekBar.setCurrentCount(68f);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 400:
                goPasswordLogin();
                break;
            case 401:
                goPhoneLogin();
                break;

        }
    }

    private void goPhoneLogin() {
        showErrorView();
        // Flag 401 shows flipper child 1.
        errorFlipper.setDisplayedChild(1);
    }

    private void goPasswordLogin(){
        showErrorView();
        // Flag 400 shows flipper child 0.
        errorFlipper.setDisplayedChild(0);
    }

    private void showErrorView(){
        scrollLayout.setVisibility(View.GONE);
        errorFlipper.setVisibility(View.VISIBLE);
        // The listener is replaced on each call; a tap retries through beginAction, which hides
        // the flipper again.
        errorFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginAction();
            }
        });
    }
}
