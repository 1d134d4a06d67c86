/*
 * Stores a reporting policy and an identifier in a per-package SharedPreferences file named
 * "ums_agent_online_setting_" plus the package name, opened with mode 0. setPolicy accepts only 0
 * or 1, and getPolicy returns 0 when no value has been stored.
 */
package com.dalvotix.client.ums.dispatch;

import android.content.Context;
import android.content.SharedPreferences;

public class PolicyStore {
    /**
     * ums_local_report_policy 0 全量
     * ums_local_report_policy 1 实时
     */
    public static void setPolicy(Context context, int policy) {
        // Values other than 0 and 1 are ignored, so the stored policy is always one of those two;
        // commit() writes synchronously before returning.
        if (policy == 0 || policy == 1) {
            context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), 0).edit().putInt("ums_local_report_policy", policy).commit();
        }
    }

    public static int getPolicy(Context context) {
        return context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), 0)
                .getInt("ums_local_report_policy", 0);
    }
    
    
    public static String storeIdentifier(Context context,String identifier){
		  final SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), 0);
          sp.edit().putString("identifier", identifier).commit();
          // Reads back the value just committed, so the caller gets what was actually stored.
          return sp.getString("identifier", "");
	  }
}
