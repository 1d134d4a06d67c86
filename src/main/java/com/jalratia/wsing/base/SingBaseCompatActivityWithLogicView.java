/*
 * Extends the base page with a list of ActivityLogic parts that follow the lifecycle: onResume,
 * onRestart, onPause and onDestroy each run the base class first, then call one method on every
 * part, in the order the parts were added.
 */
package com.jalratia.wsing.base;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * ui逻辑分块管理
 */
public abstract class SingBaseCompatActivityWithLogicView<L extends BaseLogic>
		extends SingBaseCompatActivity<L> {
	/**
	 * Created in the constructor, so parts can be added as early as onCreate.
	 */
	private ArrayList<ActivityLogic> logicViews;

	public SingBaseCompatActivityWithLogicView() {
		super();
		logicViews = new ArrayList<>();
	}

	/**
	 * Duplicates are not checked, so a part added twice is notified twice.
	 */
	public void addLogicView(ActivityLogic logicView) {
		logicViews.add(logicView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ActivityLogic logicView : logicViews) {
			logicView.onInactive();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (ActivityLogic logicView : logicViews) {
			logicView.onActive();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ActivityLogic logicView : logicViews) {
			logicView.onRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ActivityLogic logicView : logicViews) {
			logicView.onDestroy();
		}
	}

	public List<ActivityLogic> getLogicViews() {
		return logicViews;
	}

}
