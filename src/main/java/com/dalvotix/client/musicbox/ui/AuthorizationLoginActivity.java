/*
 * Shows an authorization login screen for the code passed in the launching intent under CODE_KEY.
 * A login tap sends that code through SongSearchHandler.searchSongs. The cancel button, the
 * title-bar back button and the system back key each send it through searchSongsByType and then
 * close the screen. Results come back to onLogicCallback, and UmsReporter events record the
 * screen's exposure and each button tap.
 */
package com.dalvotix.client.musicbox.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.musicbox.request.SongSearchHandler;

public class AuthorizationLoginActivity extends SingBaseCompatActivity {

    private TextView cancelButton;
    private TextView loginButton;

    private String authCode;

    public static final String CODE_KEY = "code_key";

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Returns a new handler on every call, tagged with TAG and reporting back to this activity.
     * The listeners cast logic to this type, so creatLogic must keep returning it.
     */
    protected SongSearchHandler loginOneKey(){
        return new SongSearchHandler(TAG,this);
    }

    @Override
    protected void readIntentData(Intent parseIntent) {
        // authCode stays null if the extra is absent, and it is passed on unchanged.
        authCode = parseIntent.getStringExtra(CODE_KEY);
    }

    @Override
    protected void initClass() {
        UmsReporter.reportExposure2104();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        cancelButton = findViewById(R.id.cancle);
        loginButton = findViewById(R.id.bt_login);
    }

    @Override
    protected void initViews() {
        titleView.setText("授权登录");
        helpButton.setVisibility(View.GONE);
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_authorization_login;
    }

    @Override
    protected void addListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmsReporter.reportClick2107();
                ((SongSearchHandler) logic).searchSongsByType(authCode);
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmsReporter.reportClick2106();
                ((SongSearchHandler) logic).searchSongs(authCode);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SongSearchHandler) logic).searchSongsByType(authCode);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ((SongSearchHandler) logic).searchSongsByType(authCode);
        // searchSongsByType is called before the base back handling closes the screen.
        super.onBackPressed();
    }

    @Override
    protected void onSuperFinish() {
        // Reports event 2105 from the base class's finish hook.
        UmsReporter.reportClick2105();
    }

    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        // Flag 1 shows the message and finishes the screen. Flag 2 only shows the message and
        // leaves the screen open. Any other flag is ignored.
        switch (flag) {
            case 2:
                showToast(result.getMessage());
                break;
            case 1:
                showToast(result.getMessage());
                superFinish(false);
                break;
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
