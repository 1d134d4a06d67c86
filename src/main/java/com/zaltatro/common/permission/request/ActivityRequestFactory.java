/*
 * Creates the activity-based request type, which checks permissions, shows a rationale and
 * prompts.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.launch.Starter;

public class ActivityRequestFactory implements PermissionRequests.RequestFactory {
  @Override
  public Request2 createRequest(Starter starter) {
    return new ActivityRequest(starter);
  }
}
