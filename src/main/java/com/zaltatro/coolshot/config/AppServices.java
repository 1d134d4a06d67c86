/*
 * Declares the services the recording library obtains from its host: choosing, mixing and
 * exporting video, UI state and dialogs, event tracking, and lifecycle observers for activities
 * and fragments. AppManager builds an implementation from a class and reads the UiHelper and
 * EventTracker through it, resetting the UiHelper once no activities remain.
 */
package com.zaltatro.coolshot.config;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import android.arch.lifecycle.LifecycleObserver;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public interface AppServices {
    public interface VideoHandler {
        public void chooseVideo(Activity activity, Callback<String> result);
        public void mixVideo(MixInfo mixInfo, VideoInfo videoInfo);
        public void exportVideo(int skinType, int endT, Callback<String> result);
    }

    public interface UiHelper {
        void attachActivity(Activity activity);
        void attachFragment(Fragment fragment);
        void detachFragment(Fragment fragment);
        void release();
        Bitmap getCoverBitmap();
        Bitmap getThumbnail();
        Dialog createDialog(Activity activity, String message);
        ArrayList<VideoModelList> getVideoModels();
        int getTotalFrames();
        int getCurrentFrame();
        int getFrameCount();
        /**
         * AppManager calls this when its last registered activity is removed.
         */
        void reset();
    }

    public interface EventTracker {
        void trackEvent(final String event, final Map<String, String> params);
        void onEvent(final String btn);
    }

    public LifecycleObserver createLifecycleObserver(Activity activity);

    public LifecycleObserver createLifecycleObserver(Fragment fragment);

    public VideoHandler getVideoHandler();
    public UiHelper getUiHelper();
    public EventTracker getEventTracker();

    /**
     * Only onResult must be written; the status and code hooks default to doing nothing, so
     * subclasses override them only to follow progress.
     */
    public abstract class Callback<T> implements Serializable {
        public void notifyStatus(String type, int progress) {}
        public void notifyCode(int code) {}
        public abstract void onResult(String status, T result);
    }
}
