/*
 * A request collects the permissions, up to two granted handlers and two denied handlers (a
 * ResultCallback and an Action each), plus optional rationale and refused handlers. start() works
 * out which permissions are not yet held. With none missing, it reports granted at once on the
 * calling thread. Otherwise it wraps the system prompt in a RequestExecutor, which it either hands
 * to the rationale, letting that decide when to run it, or runs directly. When PermissionActivity
 * calls back after the prompt, the missing set is worked out again and the granted or the denied
 * handlers are called.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.zaltatro.common.permission.rationale.BaseRationale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and asks for runtime permissions. {@code with(context).runtime().permission(...)} builds a
 * request; {@link Request#start()} answers at once when everything is held, else asks through
 * {@link PermissionActivity} (after the rationale, when one is set) and then reports the granted
 * and the denied permissions.
 */
public class PermissionChecker {

  private PermissionChecker() {
  }

  public static boolean isGranted(Context context, String permission) {
    // A null context counts as not granted.
    return context != null
        && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /** Whether every permission is held. */
  public static boolean hasPermissions(Context context, String... permissions) {
    // A null array counts as nothing to check and gives true; an empty array also gives true.
    if (permissions == null) {
      return true;
    }
    for (String permission : permissions) {
      if (!isGranted(context, permission)) {
        return false;
      }
    }
    return true;
  }

  public static Options with(Context context) {
    return new Options(context);
  }

  public static Options with(Fragment fragment) {
    // Uses the fragment's host activity as the context.
    return new Options(fragment.getActivity());
  }

  /** Where a request is made from. */
  public static class Options {
    private final Context context;

    Options(Context context) {
      this.context = context;
    }

    /** A request for runtime permissions. */
    public Request runtime() {
      return new Request(context);
    }
  }

  /** A runtime permission request being built. */
  public static class Request {
    private final Context context;
    /**
     * Starts empty, so calling start() without permission() finds nothing denied and reports
     * granted with an empty list.
     */
    private String[] permissions = new String[0];
    private RationaleListener<List<String>> rationale;
    private ResultCallback<List<String>> grantedCallback;
    private ResultCallback<List<String>> deniedCallback;
    private Action<List<String>> grantedAction;
    private Action<List<String>> deniedAction;
    private Rationale<List<String>> refused;

    Request(Context context) {
      this.context = context;
    }

    public Request permission(String... permissions) {
      // A null argument is stored as an empty array, so findDenied and notifyGranted need no null
      // checks.
      this.permissions = permissions == null ? new String[0] : permissions;
      return this;
    }

    /** Shown before the system prompt; it starts the prompt through its executor. */
    public Request rationale(RationaleListener<List<String>> rationale) {
      this.rationale = rationale;
      return this;
    }

    public Request onGranted(ResultCallback<List<String>> callback) {
      this.grantedCallback = callback;
      return this;
    }

    public Request onGranted(Action<List<String>> action) {
      this.grantedAction = action;
      return this;
    }

    public Request onDenied(ResultCallback<List<String>> callback) {
      this.deniedCallback = callback;
      return this;
    }

    public Request onDenied(Action<List<String>> action) {
      this.deniedAction = action;
      return this;
    }

    /** Told, with the rationale's key, which permissions were refused. */
    public Request onRefused(Rationale<List<String>> refused) {
      this.refused = refused;
      return this;
    }

    public void start() {
      // Worked out once here and captured by the executor, so the prompt asks only for the
      // permissions that were missing when start() ran.
      final List<String> denied = findDenied();
      if (denied.isEmpty()) {
        notifyGranted();
        return;
      }
      RequestExecutor executor = new RequestExecutor() {
        @Override
        public void requestPermissions() {
          PermissionActivity.requestPermission(context, denied.toArray(new String[0]),
              new PermissionActivity.RequestListener() {
                @Override
                public void postDelayedCheck() {
                  // Checked again instead of reading the prompt's results, so the outcome reflects
                  // what is held after the prompt, whatever the user chose.
                  List<String> stillDenied = findDenied();
                  if (stillDenied.isEmpty()) {
                    notifyGranted();
                  } else {
                    notifyDenied(stillDenied);
                  }
                }
              });
        }
      };
      // With a rationale set, the prompt runs only when the rationale calls
      // executor.requestPermissions(); nothing more happens until it does.
      if (rationale != null) {
        rationale.showRationale(context, denied, executor);
      } else {
        executor.requestPermissions();
      }
    }

    /**
     * Example: with {CAMERA, RECORD_AUDIO} requested and only CAMERA held, the result is
     * [RECORD_AUDIO]. The order follows the request, and a duplicate name that is not held is
     * listed twice.
     */
    private List<String> findDenied() {
      List<String> denied = new ArrayList<>();
      for (String permission : permissions) {
        if (!isGranted(context, permission)) {
          denied.add(permission);
        }
      }
      return denied;
    }

    private void notifyGranted() {
      // Lists every requested permission, not just those the prompt granted, as a list backed by
      // the permissions array.
      List<String> granted = Arrays.asList(permissions);
      // When both are set, both run, the callback first.
      if (grantedCallback != null) {
        grantedCallback.onResult(granted);
      }
      if (grantedAction != null) {
        grantedAction.onAction(granted);
      }
    }

    private void notifyDenied(List<String> denied) {
      // The denied callback runs first, then the denied action, then the refused handler.
      if (deniedCallback != null) {
        deniedCallback.onResult(denied);
      }
      if (deniedAction != null) {
        deniedAction.onAction(denied);
      }
      if (refused != null) {
        // The key comes from the rationale only when it is a BaseRationale; otherwise the refused
        // handler gets an empty key.
        String key = rationale instanceof BaseRationale
            ? ((BaseRationale<List<String>>) rationale).getKey(denied) : "";
        refused.onRefused(key, denied);
      }
    }
  }
}
