package com.dalvotix.client;

import android.content.Context;
import android.content.Intent;

import com.dalvotix.client.service.InitIntentService;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

/**
 * The deferred start-up work that MainActivity's startup task asks for once the main screen is
 * up: InitIntentService runs MyApplication's delayed per-process set-up off the main thread, and
 * the download service is bound, since the screens that download (song menus, batch download, the
 * downloads page, the main screen's exit) ask it only when bound.
 */
public class AppInitializer {

    public static void init() {
        Context context = MyApplication.getContext();
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, InitIntentService.class));
            DownloadServiceUtils.bindToService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
