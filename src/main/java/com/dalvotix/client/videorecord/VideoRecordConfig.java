/*
 * Supplies the video-record module with its handlers. MvDownloader serves as the share handler,
 * EventReporterImpl as the analytics handler, and a bridge config as the dialog handler. Each is
 * created once per instance and the same object is returned on every call. The lifecycle methods
 * return new FullLifecycleObserver instances with no overrides.
 */
package com.dalvotix.client.videorecord;

import android.app.Activity;
import android.arch.lifecycle.LifecycleObserver;
import android.support.v4.app.Fragment;

import com.zaltatro.coolshot.config.FullLifecycleObserver;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.dalvotix.client.videorecord.bridge.EventReporterImpl;
import com.dalvotix.client.videorecord.bridge.MvDownloader;

public class VideoRecordConfig implements ModuleProvider {

    private MvDownloader mvDownloader = new MvDownloader();
    private EventReporterImpl eventReporter = new EventReporterImpl();
    /**
     * Fully qualified because the bridge class shares this class's name; hiding the loading UI
     * also cancels every download in mvDownloader.
     */
    private com.dalvotix.client.videorecord.bridge.VideoRecordConfig config = new com.dalvotix.client.videorecord.bridge.VideoRecordConfig() {
        @Override
        public void hideLoading() {
            super.hideLoading();
            mvDownloader.cancelAll();
        }
    };

    @Override
    public MixHandler getShareHandler() {
        return mvDownloader;
    }

    @Override
    public AnalyticsHandler getAnalyticsHandler() {
        return eventReporter;
    }

    @Override
    public DialogHandler getDialogHandler() {
        return config;
    }

    /**
     * A new observer is returned on each call, for activities and fragments alike.
     */
    @Override
    public LifecycleObserver getLifecycle(Activity activity) {
        return new FullLifecycleObserver() {
        };
    }

    @Override
    public LifecycleObserver getLifecycle(Fragment fragment) {
        return new FullLifecycleObserver() {
        };
    }
}
