package com.zaltatro.shortvideo.media.utils.asyn;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * An object with its own thread: messages posted to it are handled one at a time, in order, by
 * handleMessage on that thread, until quit.
 */
public abstract class ActiveObject implements Handler.Callback {

    private final HandlerThread thread;
    protected final Handler mHandler;

    public ActiveObject() {
        thread = new HandlerThread(threadName());
        thread.start();
        mHandler = new Handler(thread.getLooper(), this);
    }

    /** The name of the object's thread. */
    protected abstract String threadName();

    public Handler getHandler() {
        return mHandler;
    }

    public void postMsg(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void postArgs(int what, int arg1, int arg2) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
    }

    /** Stops the thread once the messages already queued are handled. */
    public void quit() {
        thread.quitSafely();
    }
}
