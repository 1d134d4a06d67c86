/*
 * Shows a finished-review screen with a link to the report card: tapping the to_score view opens
 * EamimeReportActivity and hides the red dot. The screen runs without logic or an observer, since
 * createLoader returns null and onLogicCallback does nothing. The red dot is shown only when the
 * launching intent carries has_red as true.
 */
package com.dalvotix.client.musician.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.util.StatusBarHelper;

public class HasFinishActivity extends SingBaseCompatActivity {
    private TextView toScoreView;
    private boolean hasRed;
    private View redDot;

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createLoader();
    }

    protected TemplateListLoader createLoader() {
        // Returning null means creatLogic supplies no logic object for this screen.
        return null;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {
        // A missing extra counts as false, which leaves the dot at its layout visibility.
        hasRed = savedInstanceState.getBooleanExtra("has_red", false);
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void findViews() {
        findLayerViews();

        toScoreView = (TextView) findViewById(R.id.to_score);
        redDot = findViewById(R.id.red_dot);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("审核音乐人申请");
        helpButton.setVisibility(View.VISIBLE);
        if (hasRed) {
            redDot.setVisibility(View.VISIBLE);
        }
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.title), null);
    }

    @Override
    protected void addListeners() {
        toScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HasFinishActivity.this, EamimeReportActivity.class);
                startActivity(intent);
                // The hidden state is set only on the view; nothing here records it.
                redDot.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_examine_finish;
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackCode) {

    }
}
