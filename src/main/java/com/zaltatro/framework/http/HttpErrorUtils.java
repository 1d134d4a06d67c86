/*
 * Reports server-side HTTP failures as an analytics event, but only when an application context
 * exists, the build is not in debug mode, and the status code falls in the checked range.
 */
package com.zaltatro.framework.http;

import android.net.Uri;

import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class HttpErrorUtils
{
  public static void requestHttpError(String url, int statusCode)
  {
    if (BaseApplication.getBaseContext() == null) {
      return;
    }
    if (KGLog.isDebug()) {
      return;
    }
    if (!isServiceError(statusCode)) {
      return;
    }
    HashMap errorMap = new HashMap();
    try
    {
      Uri uri = Uri.parse(url);
      errorMap.put(String.valueOf(statusCode), uri.getHost() + uri.getPath());
    }
    catch (Exception e)
    {
      errorMap.put(String.valueOf(statusCode), url);
    }
    MobclickAgent.onEvent(BaseApplication.getBaseContext(), "httpRequestError", errorMap);
  }

  public static boolean isServiceError(int statusCode)
  {
    // Covers 500 through 504 inclusive: 503 is reported, while 505 and 404 are not.
    return (statusCode >= 500) && (statusCode < 505);
  }
}
