/*
 * Album for one folder, whose items are matched on the folder's display name. The query kind is
 * chosen from the global selection mode at construction, through AlbumBucket's constructor calling
 * createQuery.
 */
package com.zaltatro.materialselection.data;

import android.provider.MediaStore.Files.FileColumns;

import com.zaltatro.materialselection.MaterialOptions;

public class BucketAlbum extends AlbumBucket {

    public BucketAlbum(String name, int count, String coverPath) {
        super(name, count, coverPath);
    }

    @Override
    protected AlbumQuery createQuery() {
        // Runs inside the superclass constructor, so an unsupported mode makes construction itself
        // throw.
        int mode = MaterialOptions.getInstance().getSelectionMode();
        if (mode == 3) {
            // name is already set by the superclass before createQuery runs, so the bucket filter
            // gets the real name.
            return new BucketMixedQuery(name);
        } else if (mode == 1 || mode == 2) {
            return new BucketSingleQuery(name, mode);
        }
        throw new IllegalArgumentException("nor mix or only_image or only_video");
    }

    /**
     * Matches images or videos with a size above zero whose bucket display name equals this
     * album's name. Folders that share a display name therefore share items.
     */
    private static class BucketMixedQuery implements AlbumQuery {

        private final String bucketName;

        public BucketMixedQuery(String bucketName) {
            this.bucketName = bucketName;
        }

        @Override
        public String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public String[] getSelectionArgs() {
            // Argument order follows the placeholders: image type, video type, then bucket name.
            return new String[]{String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO), bucketName};
        }

        @Override
        public String getSelection() {
            return "(" + FileColumns.MEDIA_TYPE + "=? OR " + FileColumns.MEDIA_TYPE + "=?) AND " + FileColumns.BUCKET_DISPLAY_NAME + "=? AND " + FileColumns.SIZE + ">0";
        }
    }

    private static class BucketSingleQuery implements AlbumQuery {

        private final String bucketName;
        private final int mode;

        public BucketSingleQuery(String bucketName, int mode) {
            this.bucketName = bucketName;
            this.mode = mode;
        }

        @Override
        public String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public String[] getSelectionArgs() {
            // Mode 1 selects images and mode 2 selects videos. The bucket name is the second
            // argument to match the selection's placeholder order.
            if (mode == 1) {
                return new String[]{String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), bucketName};
            } else if (mode == 2) {
                return new String[]{String.valueOf(FileColumns.MEDIA_TYPE_VIDEO), bucketName};
            }
            throw new IllegalArgumentException("not ONLY_IMAGE or ONLY_VIDEO");
        }

        @Override
        public String getSelection() {
            return FileColumns.MEDIA_TYPE + "=? AND " + FileColumns.BUCKET_DISPLAY_NAME + "=? AND " + FileColumns.SIZE + ">0";
        }
    }
}
