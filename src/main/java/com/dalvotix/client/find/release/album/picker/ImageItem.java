/*
 * Holds one image's title, folder, path, modification date string, selection flag and adapter
 * position, and can be serialized. equals and hashCode use all six fields, including the mutable
 * selected and position, so an item's equality and hash change when it is selected or moved. Both
 * call methods on title directly and so expect it to be non-null.
 */
package com.dalvotix.client.find.release.album.picker;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String title;
    public String folder;
    public String imagePath;
    public boolean selected = false;
    /**
     * Kept as a string; ImageDateComparator parses it as a long when sorting.
     */
    public String dateModified = "";
    /**
     * Set by single-choice selection to the adapter position, which is the image's list index plus
     * one.
     */
    public int position = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        ImageItem imageItem = (ImageItem)o;
        if (this.selected != imageItem.selected) {
            return false;
        } else if (this.position != imageItem.position) {
            return false;
        } else if (!this.title.equals(imageItem.title)) {
            return false;
        } else if (this.folder != null ? !this.folder.equals(imageItem.folder) : imageItem.folder != null) {
            return false;
        } else if (this.imagePath != null ? !this.imagePath.equals(imageItem.imagePath) : imageItem.imagePath != null) {
            return false;
        } else {
            return this.dateModified != null ? this.dateModified.equals(imageItem.dateModified) : imageItem.dateModified == null;
        }
    }

    @Override
    public int hashCode() {
        int result = this.title.hashCode();
        result = 31 * result + (this.folder != null ? this.folder.hashCode() : 0);
        result = 31 * result + (this.imagePath != null ? this.imagePath.hashCode() : 0);
        result = 31 * result + (this.selected?1:0);
        result = 31 * result + (this.dateModified != null?this.dateModified.hashCode():0);
        result = 31 * result + this.position;
        return result;
    }
}
