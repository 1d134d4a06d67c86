/*
 * Hosts two ranking tabs in `R.id.content`: a song ranking (`LiveRankingParentFragment`) and a
 * contribution ranking (`LiveRankDevoteFragment`). `initClass` reuses fragments restored under
 * their class-name tags. The radio-group listener adds a fragment on its first selection, shows
 * it, hides the other and calls their resume and pause callbacks by hand. `beginAction` checks the
 * song tab, which triggers that listener for the first display. The help button opens the song
 * fragment's description, and a `LiveRankRefreshEvent` reloads the song ranking.
 */
package com.dalvotix.client.newlive;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.newlive.statistics.LiveRankReporter;
import com.dalvotix.client.push.event.LiveRankRefreshEvent;
import com.dalvotix.client.setting.HelpActivity_;

public class LiveRankingListActivity extends SingBaseCompatActivity {

	/**
	 * Passed to the presenter as its tag.
	 */
	private String TAG = LiveRankingListActivity.class.getSimpleName();

	//成员变量
	private ImageView backButton;
	private ImageView helpButton;
	private RadioGroup rankTabs;

	//歌曲榜
	private LiveRankingParentFragment parentFragment;
	//贡献榜
	private LiveRankDevoteFragment devoteFragment;

	protected BasePresenter createActivityPresenter() {
		return new BasePresenter(TAG, this);
	}

	@Override
	protected void readIntentData(Intent intent) {
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_live_ranking_list;
	}

	protected boolean isTranslucentStatus() {
		return false;
	}

	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected void initClass() {
		// Reused from the fragment manager when restored, else created here. The tab listener uses
		// both without null checks.
		parentFragment = (LiveRankingParentFragment) getSupportFragmentManager()
				.findFragmentByTag(LiveRankingParentFragment.class.getSimpleName());
		if (parentFragment == null) {
			parentFragment = LiveRankingParentFragment.newInstance(1);
		}
		devoteFragment = (LiveRankDevoteFragment) getSupportFragmentManager()
				.findFragmentByTag(LiveRankDevoteFragment.class.getSimpleName());
		if (devoteFragment == null) {
			devoteFragment = LiveRankDevoteFragment.newInstance(2);
		}
	}

	@Override
	protected void findViews() {
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (ImageView) findViewById(R.id.client_layer_help_button);
        rankTabs = (RadioGroup) findViewById(R.id.radioGroup);

	}

	@Override
	protected void initViews() {
		backButton.setImageResource(R.drawable.back);

		helpButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void addListeners() {
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Help stays inert until the song fragment has a non-empty description, which is
				// sent as the `URL` extra.
				if (null == parentFragment || TextUtils.isEmpty(parentFragment.getDescription())) {
					return;
				}
				Intent intent = new Intent(LiveRankingListActivity.this, HelpActivity_.class);
				intent.putExtra("TYPE", 6);
				intent.putExtra("URL", parentFragment.getDescription());
				startActivity(intent);
			}
		});

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		rankTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each checked change opens a new transaction; only the two tab cases commit it.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

				switch (checkedId) {
					case R.id.songRank:
						if (!parentFragment.isAdded()) {
							// The tag is the simple class name, the same one `initClass` looks up,
							// so a restored activity reuses the fragment instead of adding a
							// second copy.
							transaction.add(R.id.content, parentFragment, parentFragment.getClass().getSimpleName());
						}
                            // The add above is only queued until `commit`, so a fragment added on
                            // this call is not yet added here and skips the manual `onResume`.
                            if (parentFragment != null && parentFragment.isAdded()) {
                                parentFragment.onResume();
                            }
						transaction.show(parentFragment);
						if (devoteFragment.isAdded()) {
							transaction.hide(devoteFragment);
								// The hidden tab gets `onPause` called directly, because hiding it
								// does not change its lifecycle while the activity stays active.
								devoteFragment.onPause();
						}
						transaction.commit();
						break;
					case R.id.userRank:
						// Reported on every switch to this tab, before the fragment is shown.
						LiveRankReporter.reportUserRankTabClick();
						if (!devoteFragment.isAdded()) {
							transaction.add(R.id.content, devoteFragment, devoteFragment.getClass().getSimpleName());
						}
                            if (devoteFragment != null && devoteFragment.isAdded()) {
                                devoteFragment.onResume();
                            }
						transaction.show(devoteFragment);
						if (parentFragment.isAdded()) {
							transaction.hide(parentFragment);
								parentFragment.onPause();
						}
						transaction.commit();
						break;
					default:
						break;
				}
			}
		});

	}

    protected void beforeLoad() {
    }

	@Override
	protected void beginAction() {
		//埋点统计
		LiveRankReporter.reportRankPageOpen();
		((RadioButton)findViewById(R.id.songRank)).setChecked(true);
	}

	@Override
	public void onLogicCallback(LogicResult message, int action) {

	}


	@Override
	protected BasePresenter creatLogic() {
		// Builds a new `BasePresenter` through `createActivityPresenter`.
		return createActivityPresenter();
	}

	@Override
	protected boolean setIsFragment() {
		return true;
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	/**
	 * Subscriber for `LiveRankRefreshEvent`; by EventBus's naming convention this method is
	 * delivered on the main thread.
	 */
	public void onEventMainThread(LiveRankRefreshEvent event) {
		// Refreshes the song ranking only while in the foreground.
		if (resumed && parentFragment != null) {
			parentFragment.loadRankData();
		}
	}


}
