/*
 * Holds process-wide publish state in a lazily created singleton; the volatile field and
 * double-checked lock make getInstance create a single instance even when several threads call it.
 */
package com.zaltatro.publish.entity;

public class PublishState {

    private static volatile PublishState instance;
    public String videoPath;
    public String coverPath;
    public boolean ready;
    public String message;
    public Object payload;

    public PublishState() {

    }

    public static PublishState getInstance() {
        if (instance == null) {
            synchronized (PublishState.class) {
                if (instance == null) {
                    instance = new PublishState();
                }
            }
        }
        return instance;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Sets empty strings rather than null, clears the payload and marks the state as ready.
     */
    public void reset() {
        videoPath = "";
        coverPath = "";
        ready = true;
        payload = null;
        message = "";
    }
}
