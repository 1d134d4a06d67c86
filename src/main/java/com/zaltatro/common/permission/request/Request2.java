/*
 * Declares the fluent builder that both request types implement. Each setter returns the same
 * object for chaining, and start() runs the request with whatever has been set.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.permission.RationaleListener;
import com.zaltatro.common.permission.ResultCallback;

import java.util.List;

public interface Request2 {
  Request2 setPermissions(String... permissions);

  Request2 setRationaleListener(RationaleListener<List<String>> rationaleListener);

  @Deprecated
  Request2 setCallback(ResultCallback<List<String>> callback);

  Request2 setRationale(Rationale<List<String>> rationale);

  Request2 setFailCallback(ResultCallback<List<String>> failCallback);

  /**
   * Implementations iterate the stored permission array, so setPermissions must be called before
   * this.
   */
  void start();
}
