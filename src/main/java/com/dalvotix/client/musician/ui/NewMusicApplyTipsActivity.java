/*
 * Shows the intro screen before reviewing starts. Tapping the start view opens
 * MusicianExamineActivity and closes this screen, and the score link opens the report screen. It
 * shows the same red dot as the review screen, visible when the caller passed "has_red" or this
 * user's haveLookReport preference is not set to true.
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
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.musician.examine.ExamineRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.StatusBarHelper;

public class NewMusicApplyTipsActivity extends SingBaseCompatActivity {


	private boolean hasRed;
	private boolean haveLookedReport;
	private TextView toScoreView;
	private View redDot;


	@Override
	protected BaseLogic creatLogic() {
		return loginOneKey();
	}

	protected ExamineRequest loginOneKey() {
		return new ExamineRequest(TAG, this);
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected void readIntentData(Intent bundle) {
		hasRed = bundle.getBooleanExtra("has_red", false);
		haveLookedReport = PrefsHelper.getBoolean(MyApplication.getContext(), "haveLookReport"+ UserApi.getUserId(),false);
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_new_music_apply_tips;
	}

	@Override
	protected void initClass() {

	}

	@Override
	protected void findViews() {
		findLayerViews();
		// The start listener is attached while views are found. Calling finish means Back from the
		// review screen does not return here.
		findViewById(R.id.start_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicianStatistics.reportStart();
				Intent intent = new Intent(NewMusicApplyTipsActivity.this, MusicianExamineActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// toScoreView and redDot are bound here because initViews and addListeners use them.
		toScoreView = ((TextView) findViewById(R.id.to_score));
		redDot = findViewById(R.id.red_dot);
	}

	@Override
	protected void initViews() {
		helpButton.setVisibility(View.VISIBLE);
		titleView.setText("新音乐人审核");
		backButton.setVisibility(View.VISIBLE);
		if (hasRed || !haveLookedReport) {
			redDot.setVisibility(View.VISIBLE);
		}
		StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.title), null);
	}

	@Override
	protected void addListeners() {
		toScoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewMusicApplyTipsActivity.this, EamimeReportActivity.class);
				startActivity(intent);
				// Hiding the dot affects only this screen. The start intent carries no "has_red"
				// extra, so the review screen decides on its own.
				redDot.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void beginAction() {

	}

	@Override
	public void onLogicCallback(LogicResult data, int status) {

	}
}
