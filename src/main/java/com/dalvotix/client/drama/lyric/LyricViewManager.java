/*
 * Keeps a list of lyric views and sends lyric data, delay and playback position to each of them.
 * addView skips nulls and duplicates and applies skin colours or an empty default message,
 * depending on the view type. Delay and progress reach only DramaLyricView and SingleLyricView,
 * while other ILyricView types get only the lyric data. clear releases every view and then empties
 * the list.
 */
package com.dalvotix.client.drama.lyric;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.lyric.ILyricView;
import com.zaltatro.framework.lyric.LyricData;
import com.dalvotix.client.R;
import com.dalvotix.client.drama.widget.DramaLyricView;
import com.dalvotix.client.newplay.widget.SingleLyricView;

import java.util.ArrayList;

public class LyricViewManager {

    /**
     * Only addView, clear and releaseViews hold this lock; the update methods read the list
     * without it.
     */
    private final Object lock;

    public LyricViewManager() {
        this.views = new ArrayList<>();
        this.lock = new Object();
    }

    private ArrayList<ILyricView> views;

    /**
     * Every view gets the data, but only the two known view types also get the delay.
     */
    public void updateLyric(long delay, LyricData data) {
        if (views.isEmpty()) {
            return;
        }
        int size = views.size();
        for (int i = 0; i < size; i++) {
            ILyricView view = views.get(i);
            view.setLyricData(data);
            if (view instanceof DramaLyricView) {
                ((DramaLyricView) view).setDelay(delay);
            } else if (view instanceof SingleLyricView) {
                ((SingleLyricView) view).setDelay(delay);
            }
        }
    }

    /**
     * The position goes to the delayed-sync method of each known type, and views of any other type
     * are skipped.
     */
    public void updateProgress(long position) {
        if (views.isEmpty()) {
            return;
        }
        int size = views.size();
        for (int i = 0; i < size; i++) {
            ILyricView view = views.get(i);
            if (view instanceof DramaLyricView) {
                ((DramaLyricView) view).syncLyricDelayed(position);
            } else if (view instanceof SingleLyricView) {
                ((SingleLyricView) view).syncLyricWithDelay(position);
            }
        }
    }

    /**
     * Sets the same delay as updateLyric but leaves each view's lyric data unchanged.
     */
    public void setDelay2(long delay) {
        if (views.isEmpty()) {
            return;
        }
        int size = views.size();
        for (int i = 0; i < size; i++) {
            ILyricView view = views.get(i);
            if (view instanceof DramaLyricView) {
                ((DramaLyricView) view).setDelay(delay);
            } else if (view instanceof SingleLyricView) {
                ((SingleLyricView) view).setDelay(delay);
            }
        }
    }

    public void addView(ILyricView view) {
        synchronized (lock) {
            // Null and already-added views are ignored, so each view is styled once and updated
            // once per call.
            if (view == null || views.contains(view)) {
                return;
            }
            views.add(view);
            // Apply skin colours to drama lyric views; single-line views show no placeholder text
            if (view instanceof DramaLyricView) {
                ((DramaLyricView) view).setNotPlayColor(SkinManager.getInstance().getInteger(R.color.b_color_b2));
                ((DramaLyricView) view).setDefaultMsgColor(SkinManager.getInstance().getInteger(R.color.b_color_c37));
            } else if (view instanceof SingleLyricView) {
                view.setDefaultMsg("");
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            // releaseViews takes the same lock again, which works because Java monitors are
            // reentrant; the release happens before the list is emptied.
            releaseViews();
            views.clear();
        }
    }

    /**
     * Releases each view but keeps it in the list, so later update calls still reach released
     * views until clear is called.
     */
    public void releaseViews() {
        synchronized (lock) {
            int size = views.size();
            for (int i = 0; i < size; i++) {
                ILyricView view = views.get(i);
                view.release();
            }
        }
    }

}
