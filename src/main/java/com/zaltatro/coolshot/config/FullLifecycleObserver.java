package com.zaltatro.coolshot.config;

import android.arch.lifecycle.LifecycleObserver;

/**
 * The lifecycle observer the record module gets for an activity or fragment.
 */
public interface FullLifecycleObserver extends LifecycleObserver {
}
