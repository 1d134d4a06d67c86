/*
 * Keeps a report policy flag and an identifier in a private SharedPreferences file whose name ends
 * with the app's package name, so each app gets its own file. Every method opens that same file,
 * which is what ties the setter and getter together.
 */
package com.dalvotix.client.ums.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class ReportPolicy {

    public static void setReportPolicy(Context context, int policy) {
        // Any value other than 0 or 1 is ignored, and the stored policy stays as it was.
        if (policy == 0 || policy == 1) {
            SharedPreferences prefs = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(),
                                                                   Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ums_local_report_policy", policy);
            editor.commit();
        }
    }

    public static int getReportPolicy(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(),
                                                               Context.MODE_PRIVATE);
        // Falls back to 0 when no policy has been stored yet.
        return prefs.getInt("ums_local_report_policy", 0);
    }

    public static String storeIdentifier(Context context, String identifier) {
        SharedPreferences prefs = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(),
                                                               Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("identifier", identifier);
        editor.commit();
        // Hands back the string read from the file after the synchronous commit, rather than the
        // argument itself.
        return prefs.getString("identifier", "");
    }
}
