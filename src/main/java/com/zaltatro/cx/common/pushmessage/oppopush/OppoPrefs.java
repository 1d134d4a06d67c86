/*
 * Persists push registration state in a private SharedPreferences file: a register ID, one alias,
 * and a set of tags. Each tag is kept as its own key prefixed with "tags_", and its value is the
 * time it was saved. The callback writes these entries after the push service confirms an
 * operation. The client reads them to decide whether it is registered and which tags to resend or
 * remove.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

class OppoPrefs {
    private static String prefsName = "oppoPush_extra";

    /**
     * Rebuilds the tag list from key names alone and ignores the stored timestamps, so keys
     * "tags_news" and "alias" yield ["news"]. The order follows the map's iteration and is not
     * guaranteed, and an empty file gives an empty list.
     */
    static ArrayList<String> getTags(Context ctx) {
        ArrayList<String> result = new ArrayList<>();

        SharedPreferences sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        for (String key : all.keySet()) {
            if (key.startsWith("tags_")) {
                result.add(key.substring("tags_".length()));
            }
        }

        return result;
    }

    /**
     * Saving a tag that already exists only refreshes its timestamp, so duplicates collapse into
     * one key; commit() writes synchronously.
     */
    static synchronized void saveTag(Context ctx, String tag) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putLong("tags_" + tag, System.currentTimeMillis()).commit();
    }

    static synchronized void removeTag(Context ctx, String tag) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .remove("tags_" + tag).commit();
    }

    static synchronized void saveAlias(Context ctx, String alias) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString("alias", alias).commit();
    }

    /**
     * Returns an empty string when no alias is stored.
     */
    static synchronized String getAlias(Context ctx) {
        return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString("alias", "");
    }

    static synchronized void removeAlias(Context ctx) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .remove("alias").commit();
    }

    /**
     * The client treats an empty result as not registered, and init writes an empty value before
     * each registration.
     */
    static synchronized String getRegisterId(Context ctx) {
        return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString("RegisterId", "");
    }

    static synchronized void saveRegisterId(Context ctx, String registerId) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString("RegisterId", registerId).commit();
    }

    /**
     * Wipes the register ID, alias and every tag together; it runs after a successful unregister.
     */
    static synchronized void clear2(Context ctx) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .clear().commit();
    }

}
