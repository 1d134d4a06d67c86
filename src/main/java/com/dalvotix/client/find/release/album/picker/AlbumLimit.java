/*
 * Holds a changeable global selection cap and builds its limit message.
 */
package com.dalvotix.client.find.release.album.picker;

public class AlbumLimit {
    public static int maxSelectable = 9;

    public static String getLimitMessage(){
        return "最多只能选择"+AlbumLimit.maxSelectable+"张图片";
    }
}
