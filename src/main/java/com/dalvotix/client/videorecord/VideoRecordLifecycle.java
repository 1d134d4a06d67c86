/*
 * Supplies the recording module's services: one video handler, one event tracker and one UI
 * helper, each created with this object and returned by its getter. It also builds lifecycle
 * observers that tie analytics, the app's activity list, image loading and request cleanup to each
 * activity or fragment. Releasing the UI helper also cancels downloads on the shared
 * MvDownloadImpl, so those two fields are linked.
 */
package com.dalvotix.client.videorecord;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zaltatro.coolshot.config.AppServices;
import com.zaltatro.coolshot.config.SimpleLifecycleObserver;
import com.zaltatro.coolshot.framework.arch.lifecycle.LifecycleObserver;
import com.mob.MobSDK;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.videorecord.coolshot.CoolshotConfigImpl;
import com.dalvotix.client.videorecord.coolshot.MvDownloadImpl;
import com.dalvotix.client.videorecord.coolshot.UmsEventReporter;
import com.umeng.analytics.MobclickAgent;

public class VideoRecordLifecycle implements AppServices
{


    /**
     * The same instance is returned by every getVideoHandler call, and it is the one whose
     * downloads the UI helper's release cancels.
     */
    private MvDownloadImpl session = new MvDownloadImpl();

    @Override
    public VideoHandler getVideoHandler() {
        return session;
    }

    private UmsEventReporter panel = new UmsEventReporter();


    @Override
    public EventTracker getEventTracker() {
        return panel;
    }



    /**
     * Anonymous subclass so that release runs the base cleanup first and then cancels every
     * download on the session handler; getUiHelper always returns this single instance.
     */
    private CoolshotConfigImpl callback = new CoolshotConfigImpl() {

        @Override
        public void release() {
            super.release();
            session.cancelAllDownloads();
        }
    };

    @Override
    public UiHelper getUiHelper() {
        return callback;
    }


    @Override
    public LifecycleObserver createLifecycleObserver(final Activity activity) {
        // A new observer is built per call and captures the activity, so each activity gets its
        // own hooks.
        return new SimpleLifecycleObserver() {

            @Override
            public void onCreate() {

                // Initializes MobSDK with this activity, then registers the activity in the
                // application's activity list so that onDestroy can remove it again.
                MobSDK.init(activity, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

                MyApplication.getMyApplication().addActivity(activity);
            }

            @Override
            public void onResume() {
                MobclickAgent.onResume(activity);
                // Marks this activity as current and resumes the image loading that onPause
                // paused, so the two calls must stay paired.
                MyApplication.getMyApplication().setCurrentActivity(activity);
                ImageLoaderManager.getInstance().resumeLoading();
            }

            @Override
            public void onPause() {
                MobclickAgent.onPause(activity);
                ImageLoaderManager.getInstance().pauseLoading();
            }


            @Override
            public void onDestroy() {
                // Removes the activity from the app list, then cancels queued requests tagged with
                // the activity's class name, so only requests tagged that way are dropped, and
                // finally clears memory.
                MyApplication.getMyApplication().finishActivity(activity);
                //清理activity缓存
                MyApplication.getMyApplication();
                MyApplication.getRequestQueenManager().cancelAll(activity.getClass().getName());
                MyApplication.getMyApplication().clearMemory();
            }


        };
    }

    @Override
    public LifecycleObserver createLifecycleObserver(final Fragment fragment) {
        // Page start and end are keyed by the same class name so analytics can pair them; only
        // resume and pause are hooked.
        return new SimpleLifecycleObserver() {

            @Override
            public void onResume() {
                MobclickAgent.onPageStart(fragment.getClass().getName());
            }

            @Override
            public void onPause() {
                MobclickAgent.onPageEnd(fragment.getClass().getName());
            }
        };
    }




}
