/*
 * Holds lifecycle event codes, numbered one to seven, as int constants inside a nested annotation
 * kept only in source.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.listener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IDelegate {
    @Retention(RetentionPolicy.SOURCE)
    @interface ILifeCycler {
        int onResume = 1;
        int onPause = 2;
        int onStart = 3;
        int onStop = 4;
        int onDestroy = 5;
        int detachView = 6;
        int onBackPressed = 7;
    }
}
