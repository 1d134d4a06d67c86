package com.zaltatro.svedit.backgroundmusic.cutmusic.delegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the cut page's lifecycle on to its delegates. A delegate's onCreate starts its playback
 * and its onResume pauses it, so the activity's resume calls onCreate and its pause calls onResume.
 */
public class CutMusicLifecycle {

    private final List<BaseDelegate> delegates = new ArrayList<>();

    public void addDelegate(BaseDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void onResume() {
        for (BaseDelegate delegate : delegates) {
            if (delegate.alive) {
                delegate.onCreate();
            }
        }
    }

    public void onPause() {
        for (BaseDelegate delegate : delegates) {
            if (delegate.alive) {
                delegate.onResume();
            }
        }
    }

    public void onDestroy() {
        for (BaseDelegate delegate : delegates) {
            if (delegate.alive) {
                delegate.onDestroy();
            }
        }
        delegates.clear();
    }
}
