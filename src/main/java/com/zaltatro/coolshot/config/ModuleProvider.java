/*
 * Contract that the host supplies to AppContext: getHandler instantiates an implementation class,
 * and the rest of the module reaches analytics, dialog, share handling and lifecycle observers
 * through it. ResultCallback is Serializable, so it can travel with serialized data; subclasses
 * must override onSuccess, while onCode and onError do nothing unless overridden.
 */
package com.zaltatro.coolshot.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public interface ModuleProvider {
    /**
     * Reached through AppContext.getAnalytics; onEvent takes a single value, and trackEvent adds
     * string key-value pairs.
     */
    interface AnalyticsHandler {
        void onEvent(String value);

        void trackEvent(String value, Map<String, String> map);
    }

    interface MixHandler {
        void shareToCurrent(Activity activity, ResultCallback<String> resultCallback);

        void shareVideo(int i, int i2, ResultCallback<String> resultCallback);

        void uploadMix(MixInfo mixInfo, VideoInfo videoInfo);
    }

    /**
     * AppContext.removeActivity calls the no-argument hideLoading when its last page is removed.
     */
    interface DialogHandler {
        boolean confirm(Context context, Runnable runnable, Runnable runnable2);

        Dialog createDialog(Activity activity, String str);

        int getScreenHeight();

        int getScreenWidth();

        int getStatusBarHeight();

        Bitmap getThumbnail();

        Bitmap getWatermark();

        void hideLoading();

        void hideLoading(Fragment fragment);

        void hidePopup(Context context, View view);

        boolean isLoading(Activity activity);

        void release();

        void showLoading(Activity activity);

        void showLoading(Fragment fragment);

        void showPopup(Context context, View view);

        ArrayList<VideoModelList> getVideoModels();
    }

    /**
     * Abstract class, not an interface, so the default empty onCode and onError can be inherited.
     */
    abstract class ResultCallback<T> implements Serializable {
        public abstract void onSuccess(String str, T t);

        public void onCode(int code) {
        }

        public void onError(String message, int code) {
        }
    }

    AnalyticsHandler getAnalyticsHandler();

    DialogHandler getDialogHandler();

    /**
     * The two overloads let fragments and activities each get an observer to add to their own
     * lifecycle.
     */
    android.arch.lifecycle.LifecycleObserver getLifecycle(Fragment fragment);

    android.arch.lifecycle.LifecycleObserver getLifecycle(Activity activity);

    MixHandler getShareHandler();
}
