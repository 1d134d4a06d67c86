/*
 * Lazily created, process-wide preference store that keeps one last-visit timestamp per page name,
 * in a table named after the package plus "musicbox".
 */
package com.dalvotix.client.app;

import android.content.Context;

import com.zaltatro.framework.component.preference.PreferenceOpenHelper;
import com.dalvotix.client.MyApplication;

import java.util.Date;

public class MusicBoxPreference extends PreferenceOpenHelper {
    private static volatile MusicBoxPreference instance = null;

    private MusicBoxPreference(Context context, String tablename) {
        super(context, tablename);
    }

    public static MusicBoxPreference getInstance() {
        if (instance == null) {
            synchronized (MusicBoxPreference.class) {
                if (instance == null) {
                    Context context = MyApplication.getContext();
                    String mTablename = context.getPackageName() + "musicbox";
                    instance = new MusicBoxPreference(context, mTablename);
                }
            }
        }
        return instance;
    }

    public long getLastVisitTime(String pageName) {

        // The key wraps the page name, so "Home" becomes "date[Home]". When nothing is stored yet
        // the current time is returned, so a first visit reads as now.
        return instance.getLong("date[" + pageName + "]", new Date().getTime());
    }

    public void setLastVisitTime(String pageName, long visitTime) {
        instance.putLong("date[" + pageName + "]", visitTime);
    }

}
