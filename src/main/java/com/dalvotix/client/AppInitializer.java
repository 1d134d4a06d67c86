package com.dalvotix.client;

import android.content.Context;
import android.content.Intent;

import com.dalvotix.client.service.InitIntentService;

/**
 * The deferred start-up work that MainActivity's startup task asks for once the main screen is
 * up: InitIntentService runs MyApplication's delayed per-process set-up off the main thread.
 */
public class AppInitializer {

    public static void init() {
        Context context = MyApplication.getContext();
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, InitIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
