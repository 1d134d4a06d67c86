/*
 * Lifecycle callbacks a delegate receives: create, resume and destroy.
 */
package com.zaltatro.svedit.play;

public interface ViewDelegate {
    void onCreate();
    void onResume();
    void onDestroy();
}
