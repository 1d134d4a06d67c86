/*
 * Keeps one static binding to the download service for the whole app. Each request is either an
 * AccompanimentEntity, which becomes addDownload, or a key string, which becomes continueDownload.
 * While no service is connected, requests wait in pending and a bind is started unless one is
 * already under way.
 */
package com.dalvotix.client.live_audio.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live_audio.entity.AccompanimentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts accompaniment downloads through DownLoadAccSongService. The service is bound on first
 * use; requests made before it is connected are sent once it is.
 */
public class DownLoadAccSongManager {
    private static IDownLoadAccSongService service;
    private static boolean binding;
    /**
     * Holds entities and keys mixed; it is guarded by its own lock.
     */
    private static final List<Object> pending = new ArrayList<>();

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            binding = false;
            // A binder of another type leaves service null and the queue untouched.
            if (binder instanceof IDownLoadAccSongService) {
                service = (IDownLoadAccSongService) binder;
                List<Object> requests;
                synchronized (pending) {
                    // The queue is copied and cleared under the lock, then sent outside it.
                    requests = new ArrayList<>(pending);
                    pending.clear();
                }
                for (Object request : requests) {
                    send(request);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service cleared, later requests queue up and start a new bind.
            service = null;
            binding = false;
        }
    };

    private DownLoadAccSongManager() {
    }

    /** Downloads, or goes on downloading, the accompaniment stored under this hash key. */
    public static void download(String key) {
        request(key);
    }

    /** Stores a found accompaniment as a download and starts it. */
    public static void add(AccompanimentEntity entity) {
        request(entity);
    }

    private static void send(Object request) {
        if (request instanceof AccompanimentEntity) {
            service.addDownload((AccompanimentEntity) request);
        } else {
            service.continueDownload((String) request);
        }
    }

    private static void request(Object request) {
        if (service != null) {
            send(request);
            return;
        }
        synchronized (pending) {
            // Duplicates by equals are queued once, so asking twice for the same key before the
            // bind finishes sends one request.
            if (!pending.contains(request)) {
                pending.add(request);
            }
        }
        if (!binding) {
            Context context = MyApplication.getContext();
            // A failed bindService returns false, leaving binding false so the next request tries
            // again.
            binding = context.bindService(new Intent(context, DownLoadAccSongService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }
}
