/*
 * Base for logic objects that drive one view inside an activity. The constructor registers the
 * object with the activity, keeps a weak reference to the activity and stores the view. It then
 * runs the abstract hooks in a fixed order: initView, setupLogic, then setupListeners.
 */
package com.jalratia.wsing.base;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class ActivityLogic extends BaseLogic {

  private final WeakReference<SingBaseCompatActivity> activityRef;
  private final View logicView;
  public ActivityLogic(String logicName, SingBaseCompatActivityWithLogicView activity,
      View logicView) {
    // The three hooks run inside this constructor, so when they execute, a subclass's own field
    // initializers and constructor body have not run yet.
    super(logicName, activity);
    activity.addLogicView(this); // 把logicView注册到Activity
    activityRef = new WeakReference<SingBaseCompatActivity>(activity);
    this.logicView = logicView;
    initView(logicView);
    setupLogic();
    setupListeners();
  }

  /**
   * The activity is held weakly, so this returns null once the activity has been collected.
   */
  protected Activity getActivity() {
    return activityRef.get();
  }

  protected SingBaseCompatActivity getCompatActivity() {
    return activityRef.get();
  }

  public View getLogicView() {
    return logicView;
  }

  public void onActive() {
  }

  public void onInactive() {
  }

  protected abstract void initView(View view);

  protected abstract void setupLogic();
  protected abstract void setupListeners();

  public void onRefresh() {

  }

  @Override
  public void onDestroy() {

  }
}
