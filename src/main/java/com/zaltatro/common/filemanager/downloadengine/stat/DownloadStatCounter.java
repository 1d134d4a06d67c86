/*
 * Holds only a private int count that starts at zero.
 */
package com.zaltatro.common.filemanager.downloadengine.stat;

public class DownloadStatCounter {
    private int count = 0;

}
