// Stands in for the Umeng feedback SDK's agent (com.umeng.fb, not served by Maven Central): the user's contact info is kept in this device's preferences and the conversation only on this device; nothing is sent to a feedback server.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
    private static final String PREFS = "umeng_fb_stand_in";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_UPDATED_AT = "user_info_updated_at";
    private static Conversation defaultConversation;

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The contact info saved on this device, or null when none was saved. */
    public UserInfo getUserInfo() {
        String saved = prefs().getString(KEY_USER_INFO, null);
        if (saved == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        Map<String, String> contact = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(saved);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contact.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        JSONObject json = new JSONObject();
        if (info != null && info.getContact() != null) {
            for (Map.Entry<String, String> e : info.getContact().entrySet()) {
                try {
                    json.put(e.getKey(), e.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        prefs().edit().putString(KEY_USER_INFO, json.toString())
                .putLong(KEY_UPDATED_AT, System.currentTimeMillis()).commit();
    }

    /** When the contact info was last saved, in epoch milliseconds; 0 when never. */
    public long getUserInfoLastUpdateAt() {
        return prefs().getLong(KEY_UPDATED_AT, 0L);
    }

    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (defaultConversation == null) {
                defaultConversation = new Conversation();
            }
            return defaultConversation;
        }
    }
}
