/*
 * Shows a confirmation screen after a multi-platform publish, with three ways to leave it. The
 * done button only closes the screen. The other two buttons first open another screen, then close
 * this one, then log a click event. The screen needs no observer, no fragment and no logic object.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.uploads.v663.GetFileActivity;

public class OneKeyPublishSuccessActivity extends SingBaseCompatActivity {

    private TextView knowButton;
    private TextView uploadMoreButton;
    private TextView doneButton;
    private boolean hasLayerTitle;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_one_key_publish_song_success;
    }

    @Override
    protected void readIntentData(Intent mIntent) {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        // titleView is inherited from the base activity, not declared here.
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        hasLayerTitle = true;
        // The layer's back button is reused as the done button, and initViews gives it its label.
        doneButton = (TextView) findViewById(R.id.client_layer_back_button);
        knowButton = (TextView) findViewById(R.id.i_know);
        uploadMoreButton = (TextView) findViewById(R.id.upload_more);
    }

    @Override
    protected void initViews() {
        doneButton.setText("完成");
        titleView.setText("多平台作品发布");
    }

    @Override
    protected void addListeners() {
        doneButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                finish();
            }
        });

        knowButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The new screen starts before finish(), and finish() only schedules the close, so
                // the logging call that follows still runs.
                startActivity(new Intent(getContext(), OneKeyPublishSongActivity.class));
                finish();
                MusicianTaskUmsLogger.sendClick20160();
            }
        });

        uploadMoreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), GetFileActivity.class);
                startActivity(intent);
                // As with the other button, the screen closes first and the click event is logged
                // afterwards.
                finish();
                MusicianTaskUmsLogger.sendClick20159();
            }
        });
    }

    /**
     * This returns null, and creatLogic hands that straight back, so the screen runs with no logic
     * object unless a subclass overrides this protected method.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {

    }
}
