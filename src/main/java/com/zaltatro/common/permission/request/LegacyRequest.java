/*
 * Provides a Request2 that never prompts. start() asks LegacyChecker which permissions are
 * missing, then at once reports either every requested permission as granted or the missing ones
 * as denied. The rationale listener is only handed to PermissionResult: it is never asked to show
 * anything, and nothing is recorded.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.PermissionResult;
import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.permission.RationaleListener;
import com.zaltatro.common.permission.ResultCallback;
import com.zaltatro.common.permission.checker.LegacyChecker;
import com.zaltatro.common.permission.checker.PermissionChecker;
import com.zaltatro.common.permission.launch.Starter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LegacyRequest implements Request2 {
  private static final PermissionChecker checker = new LegacyChecker();

  private Starter starter;

  private String[] permissions;
  private ResultCallback<List<String>> callback;
  private Rationale<List<String>> rationale;
  private ResultCallback<List<String>> failCallback;
  /**
   * Starts as null, unlike in ActivityRequest, and is only passed on to PermissionResult.of.
   */
  private RationaleListener<List<String>> rationaleListener;

  LegacyRequest(Starter starter) {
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
    // The outcome is decided synchronously on the calling thread, with no activity and no delay.
    List<String> deniedPermissions = filterDenied(starter, permissions);

    if (deniedPermissions.isEmpty()) {
      notifyGranted();
    } else {
      notifyDenied(deniedPermissions);
    }
  }

  /**
   * Same contract as the activity-based request: the full list goes to callback and then to
   * rationale, and an exception in either sends that list to failCallback. Here the exception is
   * swallowed without logging.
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
      if (failCallback != null) {
        failCallback.onResult(permissionList);
      }
    }
  }

  private void notifyDenied(List<String> deniedPermissions) {
    if (failCallback != null) {
      failCallback.onResult(deniedPermissions);
    }
  }

  /**
   * An empty permission array yields an empty list, which leads to the granted path in start().
   */
  private static List<String> filterDenied(Starter starter, String... permissions) {
    List<String> deniedList = new ArrayList<>(1);
    for (String permission : permissions) {
      if (!checker.hasPermission(starter.getContext(), permission)) {
        deniedList.add(permission);
      }
    }
    return deniedList;
  }
}
