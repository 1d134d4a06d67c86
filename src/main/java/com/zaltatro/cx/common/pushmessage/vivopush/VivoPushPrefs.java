/*
 * Keeps push state in one private SharedPreferences file: the registration id, a single alias, and
 * topics stored as keys with a "tags_" prefix whose values are the time each one was added. Writes
 * use commit, so each finishes before its method returns.
 */
package com.zaltatro.cx.common.pushmessage.vivopush;

import android.content.Context;

import java.util.ArrayList;

class VivoPushPrefs {
    private static String prefsName = "VivoPush_extra";

    /**
     * Gets tag names by stripping the five-character prefix from each matching key, so "tags_news"
     * yields "news"; "alias" and "RegisterId" are skipped. With no tags stored it returns an empty
     * list, not null.
     */
    static ArrayList<String> getTags(Context context) {
        ArrayList<String> tgs = new ArrayList<>();
        for (String key : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getAll().keySet()) {
            if (key.startsWith("tags_")) {
                tgs.add(key.substring(5));
            }
        }
        return tgs;
    }

    synchronized static void addTag(Context context, String tag) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong("tags_" + tag, System.currentTimeMillis()).commit();
    }

    synchronized static void removeTag(Context context, String tag) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("tags_" + tag).commit();
    }

    synchronized static void saveAlias(Context context, String alias) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
    }

    synchronized static String getAlias(Context context) {
        // Returns an empty string, not null, when no alias is stored, which the TextUtils.isEmpty
        // checks in the manager rely on.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("alias", "");
    }

    synchronized static void removeAlias(Context context) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("alias").commit();
    }

    public synchronized static String getRegId(Context context) {
        // An empty string means no id has been stored yet; onConnect and onDisconnect treat that
        // as not registered.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("RegisterId", "");
    }

    static synchronized void saveRegId(Context context, String registerId) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("RegisterId", registerId).commit();
    }
}
