// Stands in for the embedded video-trimmer library's two-value result callback (vlog editor copy).
package com.dalvotix.client.vlog.eidtvideo.view;

public interface FlingHelper<R, P> {
    void onResult(R result, P param);
}
