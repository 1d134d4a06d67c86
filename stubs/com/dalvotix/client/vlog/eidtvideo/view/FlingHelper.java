// Stands in for the embedded video-trimmer library's two-value result callback (vlog editor copy): the same callback as the coolshot copy's.
package com.dalvotix.client.vlog.eidtvideo.view;

import com.zaltatro.coolshot.file.callback.Callback;

public interface FlingHelper<R, P> extends Callback<R, P> {
}
