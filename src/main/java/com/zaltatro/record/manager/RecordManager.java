package com.zaltatro.record.manager;

import com.zaltatro.svedit.play.ViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the record screen's resume, pause and destroy to its delegates. As on the edit screens, a
 * delegate's onCreate is its resume hook and its onResume its pause hook.
 */
public class RecordManager {
    private final List<ViewDelegate> listeners = new ArrayList<>();

    public void addListener(ViewDelegate listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void resume() {
        for (ViewDelegate listener : listeners) {
            listener.onCreate();
        }
    }

    public void pause() {
        for (ViewDelegate listener : listeners) {
            listener.onResume();
        }
    }

    public void destroy() {
        for (ViewDelegate listener : listeners) {
            listener.onDestroy();
        }
        listeners.clear();
    }
}
