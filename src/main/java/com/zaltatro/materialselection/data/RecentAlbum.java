/*
 * Album of all matching files, with no folder filter, serving as the first entry in AlbumManager's
 * list. Its display name and query kind both follow the global selection mode: mode 3 mixes images
 * and videos, and modes 1 and 2 take one type.
 */
package com.zaltatro.materialselection.data;

import android.provider.MediaStore;

import com.zaltatro.materialselection.MaterialOptions;

public class RecentAlbum extends AlbumBucket {

    public RecentAlbum(int count, String coverPath) {
        // The name passed up is null because the query ignores it. The real name is set just
        // below, after createQuery has already run in the superclass.
        super(null, count, coverPath);
        // Each mode gets its own display name, and any other mode falls back to a generic one.
        // Unlike createQuery, this step does not throw for other modes.
        int mode = MaterialOptions.getInstance().getSelectionMode();
        if (mode == 3) {
            name = "所有照片";
        } else if (mode == 1) {
            name = "最近图片";
        } else if (mode == 2) {
            name = "最近视频";
        } else {
            name = "最近";
        }
    }

    @Override
    protected AlbumQuery createQuery() {
        // An unsupported mode throws here, inside the superclass constructor, before the name
        // above is assigned.
        int mode = MaterialOptions.getInstance().getSelectionMode();
        if (mode == 3) {
            return new RecentMixedQuery();
        } else if (mode == 1 || mode == 2) {
            return new RecentSingleQuery(mode);
        }
        throw new IllegalArgumentException("nor mix, only_iamge, only_video");
    }

    /**
     * Matches every image and video with a size above zero.
     */
    private static class RecentMixedQuery implements AlbumQuery {
        @Override
        public String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public String[] getSelectionArgs() {
            return new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        }

        @Override
        public String getSelection() {
            return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.Files.FileColumns.SIZE + ">0";
        }
    }

    /**
     * Matches one media type, chosen by mode, with a size above zero.
     */
    private static class RecentSingleQuery implements AlbumQuery {
        private final int mode;

        public RecentSingleQuery(int mode) {
            this.mode = mode;
        }

        @Override
        public String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public String[] getSelectionArgs() {
            String mediaType = "";
            // Mode 2 maps to the video type and mode 1 to the image type. Any other mode throws.
            if (mode == 2) {
                mediaType = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            } else if (mode == 1) {
                mediaType = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } else {
                throw new IllegalArgumentException("selection mode either ONLY_IMAGE or ONLY_VIDEO");
            }
            return new String[]{mediaType};
        }

        @Override
        public String getSelection() {
            return MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0";
        }
    }
}
