/*
 * Creates the request type that only checks permissions and reports the outcome, without
 * prompting.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.launch.Starter;

public class LegacyRequestFactory implements PermissionRequests.RequestFactory {
  @Override
  public Request2 createRequest(Starter starter) {
    return new LegacyRequest(starter);
  }
}
