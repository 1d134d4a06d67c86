/*
 * Orders image items newest first by parsing each item's dateModified string as a long. compare
 * casts both arguments to ImageItem and passes them to compareDateModified. A null item sorts
 * before a non-null one. If the right date can't be parsed the left item comes first, and if only
 * the left date fails the right item comes first.
 */
package com.dalvotix.client.find.release.album.picker;

import com.zaltatro.coolshot.file.Logger;

import java.util.Comparator;

public class ImageDateComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        ImageItem image1 = (ImageItem) o1;
        ImageItem image2 = (ImageItem) o2;
        return compareDateModified(image1, image2);
    }

    public int compareDateModified(ImageItem lhs, ImageItem rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null && rhs != null) {
            return -1;
        }
        if (lhs != null && rhs == null) {
            return 1;
        }
        if(Logger.isDebug()){
            Logger.log("rhs.dateModified :" + rhs.dateModified + "  lhs.dateModified:" + lhs.dateModified);
        }
        long lTime = 0;
        long rTime = 0;
        try {
            rTime = Long.valueOf(rhs.dateModified);
        } catch (Exception e) {
            if(Logger.isDebug()){
                e.printStackTrace();
            }
            return -1;
        }

        try {
            lTime = Long.valueOf(lhs.dateModified);
        } catch (Exception e) {
           return 1;
        }
        // Positive when rhs is newer, so larger timestamps sort earlier: rhs 200 and lhs 100 give
        // 100, which places lhs after rhs.
        return (int) (rTime - lTime);

    }




}
