// Stands in for the embedded video-trimmer library's two-value result callback.
package com.zaltatro.coolshot.file.callback;

public interface Callback<R, P> {
    void onResult(R result, P param);
}
