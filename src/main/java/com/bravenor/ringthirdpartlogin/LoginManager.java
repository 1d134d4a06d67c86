/*
 * Holds one process-wide listener and passes login results from RingLoginActivity on to it. start
 * hands the page URL and styling values to the activity as intent extras, which the activity reads
 * back by the same keys. The activity later calls dispatchLogin or dispatchCancel through
 * getInstance(). The instance is created lazily, and after reset() a fresh one with the default
 * no-op listener replaces it, so any listener set earlier is dropped.
 */
package com.bravenor.ringthirdpartlogin;

import android.content.Context;
import android.content.Intent;

public class LoginManager {
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if(instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Reset instance. New instance will be created when {@link #getInstance()} is called
     */
    public static void reset() {
        instance = null;
    }

    private LoginManager() {

    }

    /**
     * Opens {@link RingLoginActivity}
     *
     * @param context
     * @param url
     * @param imageId
     * @param titleTextColor
     * @param titleBgColor
     */
    public void start(Context context, String url, int imageId, int titleTextColor, int titleBgColor) {
        Intent intent = new Intent(context, RingLoginActivity.class);
        intent.putExtra("url", url);
        // The key is spelled "imagId" and must match the key RingLoginActivity reads.
        intent.putExtra("imagId", imageId);
        intent.putExtra("titleTextColor", titleTextColor);
        intent.putExtra("titleBgColor", titleBgColor);
        context.startActivity(intent);
    }

    void dispatchLogin(String strUid, String strUserName, String strExpiration, String strSign) {
        listener.onLogin(strUid, strUserName, strExpiration, strSign);
    }

    void dispatchCancel() {
        listener.onCancel();
    }

    /**
     * The default listener does nothing, so dispatching before setListener is called is silently
     * ignored rather than failing.
     */
    private LoginListener listener = new LoginListener() {
        @Override
        public void onLogin(String strUid, String strUserName, String strExpiration, String strSign) {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Replaces the listener, so only the most recently set one receives callbacks.
     */
    public void setListener(LoginListener l) {
        listener = l;
    }

    public interface LoginListener {
        void onLogin(String strUid, String strUserName, String strExpiration, String strSign);

        void onCancel();
    }
}
