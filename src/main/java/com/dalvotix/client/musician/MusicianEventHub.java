/*
 * Process-wide Observable that relays posted payloads to its observers on the looper of a bound
 * Handler. bindHandler must run before postMessage, or posts are silently dropped. Each delivered
 * message passes the whole varargs array to the observers as one argument.
 */
package com.dalvotix.client.musician;

import android.os.Handler;
import android.os.Message;

import java.util.Observable;

public class MusicianEventHub extends Observable {

    public static MusicianEventHub instance;

    public static MusicianEventHub getInstance() {
        if (instance == null) {
            instance = new MusicianEventHub();
        }
        return instance;
    }

    private MusicianEventHub() {}

    private Handler handler;

    public void bindHandler(Handler handler) {
        this.handler = new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Observable only notifies after setChanged, so without this call notifyObservers
                // would do nothing.
                MusicianEventHub.this.setChanged();
                MusicianEventHub.this.notifyObservers(msg.obj);
            }
        };
    }

    public void postMessage(Object... obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, obj));
        }
    }

}
