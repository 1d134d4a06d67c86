/*
 * Static helpers that record analytics events through MobclickAgent.onEvent, with one fixed event
 * id per method. Most send the id alone. logQualityDetail attaches the caller's text, and the
 * three boolean methods attach String.valueOf of their flag, so that label is exactly "true" or
 * "false". The ids are sent verbatim, so editing a string counts under a new event rather than the
 * existing one.
 */
package com.dalvotix.client.setting;

import android.content.Context;

import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingStatistics extends UmentStatisticsUtils {

    /**
     * Sends only the event id with no label; every method down to logQuality follows this form.
     */
    public static void logStartGenresClick(Context context) {
        MobclickAgent.onEvent(context, "v659_start_genres_click");
    }

    public static void logStartStatusClick(Context context) {
        MobclickAgent.onEvent(context, "v659_start_status_click");
    }

    public static void logPersonalInfoGenres(Context context) {
        MobclickAgent.onEvent(context, "v659_Setup_personalinfo_genres");
    }

    public static void logPersonalInfoStatus(Context context) {
        MobclickAgent.onEvent(context, "v659_Setup_personalinfo_status");
    }
    public static void logClearCache(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_clearcache");
    }
    public static void logIdentify(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_indentify");
    }
    public static void logIdentifyGood(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_indentify_good");
    }

    public static void logBinding(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_binding");
    }

    public static void logBindingPhone(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_binding_phone");
    }

    public static void logBindingEmail(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_binding_email");
    }

    public static void logPersonalInfo(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_personalinfo");
    }

    public static void logTimedShutdown(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_timedshutdown");
    }

    public static void logHelpCenter(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_helpcenter");
    }

    public static void logShare5sing(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_share5sing");
    }

    public static void logChangeBackground(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_changebackground");
    }

    public static void logQuality(Context context) {
        MobclickAgent.onEvent(context, "v600_Setup_quality");
    }

    /**
     * msg is forwarded unchanged as the event label, with no conversion.
     */
    public static void logQualityDetail(Context context, String msg) {
        MobclickAgent.onEvent(context, "v600_Setup_quality1", msg);
    }
    public static void logDesktopLyricSet(Context context, boolean close) {
        // The label is "true" when close is true and "false" otherwise. The two methods below
        // convert their flag the same way.
        MobclickAgent.onEvent(context, "V661_setup_desktoplyric_set",String.valueOf(close));
    }
    public static void logLockDesktopLyricSet(Context context, boolean close) {
        MobclickAgent.onEvent(context, "V661_setup_lock_desktoplyric_set",String.valueOf(close));
    }

    public static void logAutoPlayWifiClose(Context context,boolean close) {
        MobclickAgent.onEvent(context, "V662_myhome_set_autoplaywifi_close",String.valueOf(close));
    }
}
