/*
 * Declares a view-update callback, overloaded to optionally carry a mode and the video size, plus
 * an empty type that names the updated view.
 */
package com.dalvotix.client.videorecord.widget;

public interface VideoViewContracts {

    public interface ViewCallback {
        void onViewUpdate(ViewTarget viewTarget);

        void onViewUpdate(ViewTarget viewTarget, int videoWidth, int videoHeight);

        void onViewUpdate(ViewTarget viewTarget, int mode, int videoWidth, int videoHeight);
    }

    public interface ViewTarget {
    }
}
