package com.dalvotix.client.find.release.album.picker;

/**
 * The helper AlbumFolderAdapter creates with each adapter; the adapter calls nothing on it.
 */
public class FlymeStatusBar {
}
