/*
 * Moves state updates and listener changes onto one background HandlerThread. Each public call
 * only posts a message. DispatchHandler later runs onStateChanged or edits the listener list on
 * that thread, in the order the messages were sent. Subclasses supply onStateChanged, and the
 * private listener list is only touched from the handler thread.
 */
package com.zaltatro.common.player.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class StateDispatcher<T> {
	private List<T> listeners = new ArrayList<T>();
    private DispatchHandler handler;
    private HandlerThread thread = new HandlerThread("StateDispatcher");

    private static final int UPDATE_STATE = 0x1000;
    private static final int ADD_LISTENER = 0x1001;
    private static final int REMOVE_LISTENER = 0x1002;
    private HashMap<IBinder, T> clientsByBinder;

    public StateDispatcher() {
        // The thread must be started before getLooper, which returns a looper only for a running
        // thread and blocks until that looper is ready.
        thread.start();
        handler = new DispatchHandler(thread.getLooper());
        clientsByBinder = new HashMap<IBinder, T>();
    }
    
    protected abstract void onStateChanged(StateMessage m);

    /**
     * This is an inner, non-static class, so each message is created through a dispatcher
     * instance; the one-argument form leaves arg1 and arg2 at 0 and extra null.
     */
    public class StateMessage {
    	public int state;
    	public int arg1;
    	public int arg2;
    	public String extra;
    	public StateMessage(int state) {
			super();
			this.state = state;
		}
    	public StateMessage(int state, int arg1, int arg2, String extra) {
			super();
			this.state = state;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.extra = extra;
		}
    }

    /**
     * Sends the size as the state field, which gives the same message as sendState(size).
     */
    public void setSize(int size) {
        handler.obtainMessage(UPDATE_STATE, new StateMessage(size))
                .sendToTarget();
    }
    
    public void sendState(int state) {
        sendState(state, 0, 0);
    }

    public void sendState(int state, int arg1, int arg2){
        handler.obtainMessage(UPDATE_STATE, new StateMessage(state, arg1, arg2, null))
        .sendToTarget();
    }
    
    public void sendState(int state, int arg1, int arg2, String extra){
        handler.obtainMessage(UPDATE_STATE, new StateMessage(state, arg1, arg2, extra))
        .sendToTarget();
    }
    
    public void addListener(T listener) {
        handler.obtainMessage(ADD_LISTENER, listener).sendToTarget();
        // This is logged when the message is queued, before the handler thread adds the listener.
        KGLog.d("StateDispatcher", "addStateListener successful!");
    }

    public void removeListener(T listener) {
        handler.obtainMessage(REMOVE_LISTENER, listener).sendToTarget();
    }

    private class DispatchHandler extends Handler {

        private DispatchHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            // Unknown message codes fall through and are ignored.
            switch (msg.what) {
            case UPDATE_STATE:
                StateDispatcher.this.onStateChanged((StateMessage)msg.obj);
                break;
            case ADD_LISTENER:
                listeners.add((T) msg.obj);
                break;
            case REMOVE_LISTENER:
                listeners.remove((T) msg.obj);
                break;
            }
        }
    }

}
