/*
 * Receives a check's status, 2, 3, 6 or 7, with info null when the status is 6.
 */
package com.studio.autoupdate;

public interface UpdateListener {

    void onUpdateStatus(int code,UpdateInfo info);

}
