package com.zaltatro.android.player;

import android.app.Service;

/**
 * Base of the app's own services (playback, background lyric/info, download).
 */
public abstract class BaseService extends Service {

    /** Log tag: the service's class name. */
    protected final String TAG = getClass().getSimpleName();
}
