/*
 * Runs a runtime permission request that is configured fluently and includes a rationale step.
 * start() finds the missing permissions, adds granted ones that RationaleHelper has not recorded
 * for the current listener, and passes that list to the rationale listener. The listener continues
 * by calling requestPermissions(), which opens PermissionActivity with this object.
 * postDelayedCheck() re-checks on the main thread after a short delay, records what is now
 * granted, then notifies either the granted path or failCallback. All setters must run before
 * start().
 */
package com.zaltatro.common.permission.request;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.AppConfig;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.PermissionResult;
import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.permission.RationaleListener;
import com.zaltatro.common.permission.RequestExecutor;
import com.zaltatro.common.permission.ResultCallback;
import com.zaltatro.common.permission.checker.ModernChecker;
import com.zaltatro.common.permission.checker.PermissionChecker;
import com.zaltatro.common.permission.handler.MainThreadPoster;
import com.zaltatro.common.permission.launch.Starter;
import com.zaltatro.common.permission.store.RationaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ActivityRequest implements PermissionActivity.RequestListener, Request2, RequestExecutor {
  /**
   * Shared by every request; postDelayedCheck() is the only place it is used.
   */
  private static final MainThreadPoster mainHandler = new MainThreadPoster();
  private static final PermissionChecker checker = new ModernChecker();

  /**
   * The default listener shows no explanation and moves straight to the system request. start()
   * compares against this exact instance to tell whether a custom listener was set.
   */
  private final RationaleListener<List<String>> defaultRationale =
      new RationaleListener<List<String>>() {

        @Override
        public void showRationale(Context context, List<String> data, RequestExecutor executor) {
          executor.requestPermissions();
        }
      };

  private Starter starter;

  private RationaleListener<List<String>> rationaleListener = defaultRationale;

  private String[] permissions;
  /**
   * Set by start() and passed to PermissionActivity. Holds the missing permissions plus granted
   * ones not yet recorded for the listener.
   */
  private String[] deniedPermissions;
  private ResultCallback<List<String>> callback;
  private Rationale<List<String>> rationale;
  private ResultCallback<List<String>> failCallback;
  private Runnable pendingAction;

  ActivityRequest(Starter starter) {
    this.starter = starter;
  }

  @Override
  public Request2 setPermissions(String... permissions) {
    this.permissions = permissions;
    return this;
  }

  @Override
  public Request2 setRationaleListener(RationaleListener<List<String>> rationaleListener) {
    this.rationaleListener = rationaleListener;
    return this;
  }

  @Override
  @Deprecated
  public Request2 setCallback(ResultCallback<List<String>> callback) {
    this.callback = callback;
    return this;
  }

  @Override
  public Request2 setRationale(Rationale<List<String>> rationale) {
    this.rationale = rationale;
    return this;
  }

  @Override
  public Request2 setFailCallback(ResultCallback<List<String>> failCallback) {
    this.failCallback = failCallback;
    return this;
  }

  @Override
  public void start() {
    // When the config flag skips rationales and no custom listener was given, every requested
    // permission is reported as denied with no check and no prompt.
    if (AppConfig.skipRationale && defaultRationale == rationaleListener) {
      notifyDenied(Arrays.asList(permissions));
      return;
    }

    List<String> deniedPermissions = filterDenied(checker, starter, permissions);

    // granted permissions not yet recorded for this listener are passed through the rationale as well
    List<String> failPermission = new ArrayList<>(deniedPermissions);
    for (String permission : permissions) {
      if (!deniedPermissions.contains(permission) && !RationaleHelper.isRecorded(permission, rationaleListener)) {
        failPermission.add(permission);
      }
    }

    // Example: a request for CAMERA and RECORD_AUDIO, with CAMERA missing and RECORD_AUDIO granted
    // but never recorded, puts both here, and both go to the rationale.
    this.deniedPermissions = failPermission.toArray(new String[0]);

    if (this.deniedPermissions.length > 0) {
      // The request only moves forward if the listener calls requestPermissions() on this
      // executor.
      rationaleListener.showRationale(starter.getContext(), failPermission, this);
    } else {
      // Everything is granted and already recorded, so the result is dispatched without recording
      // anything.
      dispatchResult(false);
    }
  }

  @Override
  public void requestPermissions() {
    if (pendingAction != null) {
      pendingAction.run();
    }

    // Passes this object as the activity's listener so the activity can call back into it.
    PermissionActivity.requestPermission(starter.getContext(), deniedPermissions, this);
  }

  @Override
  public void postDelayedCheck() {
    // The 100 ms delay moves the re-check into a later main-thread message instead of running it
    // inline.
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        dispatchResult(true);
      }
    }, 100);
  }

  private void dispatchResult(boolean fromActivity) {
    // Asks the checker again instead of relying on what the activity returned, so the outcome
    // reflects the current grant state.
    final List<String> deniedPermissions = filterDenied(checker, starter, permissions);

    // Grants are recorded only after a return from the activity; the direct call from start()
    // records nothing.
    if (fromActivity) {
      List<String> graniedPermission = new ArrayList<>(1);
      for (String permission : permissions) {
        if (!deniedPermissions.contains(permission)) {
          graniedPermission.add(permission);
        }
      }

      if (graniedPermission.size() > 0) {
        RationaleHelper.record(graniedPermission.toArray(new String[0]), rationaleListener);
      }
    }

    // Same rule as in start(): a granted permission not recorded for this listener is still
    // reported as denied.
    for (String permission : permissions) {
      if (!deniedPermissions.contains(permission) && !RationaleHelper.isRecorded(permission, rationaleListener)) {
        deniedPermissions.add(permission);
      }
    }

    // Example: two permissions, both granted and recorded, leave the list empty and the granted
    // path runs; otherwise only the remaining names reach failCallback.
    if (deniedPermissions.isEmpty()) {
      notifyGranted();
    } else {
      notifyDenied(deniedPermissions);
    }
  }

  /**
   * Passes the full requested list, not only the newly granted names, first to callback and then
   * to rationale. If either throws, the exception is logged and the same list goes to
   * failCallback; a throwing callback also means rationale is never called.
   */
  private void notifyGranted() {
    List<String> permissionList = Arrays.asList(permissions);

    try {
      if (callback != null) {
        callback.onResult(permissionList);
      }

      if (rationale != null) {
        rationale.onGranted(PermissionResult.of(rationaleListener, permissionList), permissionList);
      }
    } catch (Exception e) {
      Log.e("AndPermission", "Please check the onGranted() method body for bugs.", e);

      if (failCallback != null) {
        failCallback.onResult(permissionList);
      }
    }
  }

  /**
   * Does nothing when no fail callback is set, so a denial is silent by default.
   */
  private void notifyDenied(List<String> deniedPermissions) {
    if (failCallback != null) {
      failCallback.onResult(deniedPermissions);
    }
  }

  /**
   * Returns a mutable list so dispatchResult() can append to it; an empty permission array gives
   * an empty list.
   */
  private static List<String> filterDenied(PermissionChecker checker, Starter starter, String... permissions) {
    List<String> deniedList = new ArrayList<>(1);
    for (String permission : permissions) {
      if (!checker.hasPermission(starter.getContext(), permission)) {
        deniedList.add(permission);
      }
    }
    return deniedList;
  }
}
