/*
 * Implements SystemFacade over real Android services reached through the stored Context. The
 * NotificationManager is fetched once in the constructor, and every post and cancel uses the
 * single id NOTIFIACTION_CODE, so a new notification replaces the previous one. The network
 * methods fetch ConnectivityManager again on each call. Both mobile byte limits are
 * Long.MAX_VALUE, so no download size can exceed them.
 */
package com.zaltatro.framework.download.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaltatro.android.qmethod.pandoraex.wrapper.MacAddressReader;

public class RealSystemFacade implements SystemFacade {

    private Context mContext;

    private NotificationManager mNotificationManager;

    /**
     * Max bytes over mobile to allow
     */
    private static final long DOWNLOAD_MAX_BYTES_OVER_MOBILE = Long.MAX_VALUE;

    /**
     * Recommended bytes over mobile to allow
     */
    private static final long DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE = Long.MAX_VALUE;

    public static final int NOTIFIACTION_CODE = Integer.MAX_VALUE;


    public RealSystemFacade(Context context) {
        mContext = context;

        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns null when the connectivity service is unavailable or no network is active. Otherwise
     * returns the type MacAddressReader.getNetworkType reports for the active connection.
     */
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            if (Constants.LOGVV) {
                Log.v("DownloadManager", "network is not available");
            }
            return null;
        }
        return MacAddressReader.getNetworkType(activeInfo);
    }

    /**
     * True only when the active network's type is ConnectivityManager.TYPE_MOBILE and telephony
     * reports roaming. Because && short-circuits, TelephonyManager.isNetworkRoaming is only called
     * for a mobile connection.
     */
    public boolean isNetworkRoaming() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return false;
        }

        boolean isMobile = false;
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo != null && MacAddressReader.getNetworkType(activeInfo) == ConnectivityManager.TYPE_MOBILE) {
            isMobile = true;
        }
        TelephonyManager tm =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isRoaming = isMobile && tm.isNetworkRoaming();
        if (Constants.LOGVV && isRoaming) {
            Log.v("DownloadManager", "network is roaming");
        }
        return isRoaming;
    }

    public Long getMaxBytesOverMobile() {
        return DOWNLOAD_MAX_BYTES_OVER_MOBILE;
    }

    public Long getRecommendedMaxBytesOverMobile() {
        return DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE;
    }

    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    /**
     * Compares the installed package's ApplicationInfo uid with the given uid. An unknown package
     * makes getApplicationInfo throw NameNotFoundException, which reaches the caller.
     */
    public boolean userOwnsPackage(int uid, String packageName)
            throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getApplicationInfo(packageName, 0).uid ==
                uid;
    }

    public void postNotification(Notification notification) {
        mNotificationManager.notify(NOTIFIACTION_CODE, notification);
    }

    public void cancelNotification() {
        mNotificationManager.cancel(NOTIFIACTION_CODE);
    }

    @Override
    public void cancelAllNotifications() {
        // Unlike cancelNotification, this removes every notification the app has posted, not just
        // the one with NOTIFIACTION_CODE.
        mNotificationManager.cancelAll();
    }

    public void startThread(Thread thread) {
        thread.start();
    }



}
