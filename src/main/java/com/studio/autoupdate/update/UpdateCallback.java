/*
 * Single callback delivering an integer status together with an UpdateInfo.
 */
package com.studio.autoupdate.update;

public interface UpdateCallback {
    void onResult(int status, UpdateInfo ui);
}
