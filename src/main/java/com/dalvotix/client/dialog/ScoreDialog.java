/*
 * A rating prompt that tells PopupManager a task was accepted as soon as it is created. Back and
 * outside taps cannot close it. The "no" button refuses the task and opens FarmTopicActivity with
 * a feedback Topic. The "go" button opens the app store page for this app's package and then
 * refuses the task. Both buttons then cancel the dialog. The close button only cancels and makes
 * no further PopupManager call.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.AppStoreHelper;

/**
 * 评分dialog
 */
public class ScoreDialog extends Dialog {
    public ScoreDialog(Context context) {
        super(context, R.style.shareV2Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // This runs once per onCreate, which happens on the first show of this dialog instance.
        PopupManager.getInstance().acceptTask();
        findViewById(R.id.no).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PopupManager.getInstance().refuseTask();
                // The Topic is passed as a Serializable or Parcelable extra under the key "topic",
                // which FarmTopicActivity reads.
                Topic t = new Topic<>("", "意见反馈", "https://music.example/topic/feedback/index.html", "", -1L, "");
                Intent i = new Intent();
                i.setClass(getContext(), FarmTopicActivity.class);
                i.putExtra("topic", t);
                // The activity is started from the dialog's context. If that context is not an
                // activity, the launch depends on the caller's context.
                getContext().startActivity(i);
                cancel();
            }
        });
        findViewById(R.id.go).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The store page is looked up by this app's own package name.
                AppStoreHelper.goToAppStoreAndComment(getContext(), getContext().getPackageName(), true);
                PopupManager.getInstance().refuseTask();
                cancel();
            }
        });
        findViewById(R.id.score_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Closing leaves the PopupManager task in the accepted state set in onCreate.
                cancel();
            }
        });
    }
}
