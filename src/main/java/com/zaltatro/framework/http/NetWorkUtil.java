/*
 * Sorts the active connection into a network label and builds connectivity checks on that label.
 * getNetworkType is the single source: isNetworkAvailable and isCmwap both call it, so changing
 * its labels changes both results.
 */
package com.zaltatro.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.android.qmethod.pandoraex.c.h;

public class NetWorkUtil
{
  private NetWorkUtil() {}
  
  public static int getOperators(Context context)
  {
    return 0;
  }
  
  public static String getNetworkType(Context context)
  {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
    // A null active network means no connection, and isNetworkAvailable reads the resulting
    // unknown label as offline.
    if (activeNetworkInfo == null) {
      return "unknown";
    }
    // 1 is ConnectivityManager.TYPE_WIFI
    if (h.a(activeNetworkInfo) == 1) {
      return "wifi";
    }
    // Every connected network that is not wifi is labelled 3G, so NET_2G is never returned here.
    return "3G";
  }
  
  public static boolean isCmwap(Context context)
  {
    if ("3G".equals(getNetworkType(context)))
    {
      try
      {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        if (connectivityManager != null)
        {
          // Type 0 is ConnectivityManager.TYPE_MOBILE. Its extra info is matched against cmwap
          // ignoring case, and any exception yields false.
          NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
          if ((networkInfo != null) && (networkInfo.isConnected()) && ("cmwap".equalsIgnoreCase(networkInfo.getExtraInfo()))) {
            return true;
          }
        }
      }
      catch (Exception e) {}
    }
    return false;
  }
  
  public static boolean isNetworkAvailable(Context context)
  {
    return !"unknown".endsWith(getNetworkType(context));
  }
  
  public static class NetworkType
  {
    public static final String NET_2G = "2G";
    public static final String NET_3G = "3G";
    public static final String NET_CMNET = "cmnet";
    public static final String NET_CMWAP = "cmwap";
    public static final String UNKNOWN = "unknown";
    public static final String WIFI = "wifi";
  }
}
