/*
 * Process-wide singleton that reads and writes string values in the private SharedPreferences file
 * push_setting.
 */
package com.zaltatro.cx.common.pushmessage.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private static volatile PushPreferences instance;
    public synchronized static PushPreferences getInstance() {
        // Created lazily on the first call; the null check is repeated inside the lock so only one
        // instance is made.
        if (instance == null) {
            synchronized (PushPreferences.class) {
                if (instance == null) {
                    instance = new PushPreferences();
                }
            }
        }
        return instance;
    }
    private PushPreferences(){}

    public String getString(Context context, String key, String defaultValue){
        return context.getSharedPreferences("push_setting", Context.MODE_PRIVATE)
                .getString(key,defaultValue);
    }

    public void putString(Context context,String key,String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("push_setting", Context.MODE_PRIVATE)
                .edit();
        editor.putString(key,value);
        // commit writes synchronously before returning, and its success flag is ignored.
        editor.commit();
    }
}
