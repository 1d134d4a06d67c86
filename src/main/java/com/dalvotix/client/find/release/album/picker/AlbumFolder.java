/*
 * Carries one media bucket's name, kept-image count and items.
 */
package com.dalvotix.client.find.release.album.picker;

import java.util.List;

public class AlbumFolder {
    public String name;
    public int count = 0;
    public List<ImageItem> images;
}
