/*
 * Holds the album list and the ordered set of selected items. loadAlbums queries MediaStore once
 * to build one BucketAlbum per folder, with counts and cover paths. These sit after a leading
 * RecentAlbum whose count is the total. Selected items are keyed by file path in insertion order,
 * each with a 1-based position that addItem assigns and removeItem renumbers. addItem and
 * removeItem also move the static SelectionCounter.itemCount, and getItemCount reports the larger
 * of that counter and the map size.
 */
package com.zaltatro.materialselection.data;

import android.database.Cursor;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.materialselection.MaterialOptions;
import com.zaltatro.materialselection.b.SelectionCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumManager {
    private List<AlbumBucket> albums = new ArrayList<>();
    /**
     * LinkedHashMap keeps selection order, which drives the numbering that indexOf returns.
     */
    private LinkedHashMap<String, IndexedItem> itemsByPath = new LinkedHashMap<>();
    private AlbumBucket allAlbum;
    private AlbumBucket currentAlbum;

    public AlbumManager() {
        // Starts with count 0 and no cover; loadAlbums fills in both.
        allAlbum = new RecentAlbum(0, null);
        currentAlbum = allAlbum;
    }

    private static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public void addItem(MaterialItem item) {
        // The new entry gets the next number. With two items already selected, a new path gets 3.
        int index = itemsByPath.size() + 1;
        itemsByPath.put(item.getPath(), new IndexedItem(item, index));
        SelectionCounter.itemCount++;
    }

    /**
     * Rebuilds the numbering from the list order but leaves SelectionCounter.itemCount untouched.
     */
    public void setItems(List<MaterialItem> items) {
        itemsByPath.clear();
        for (int i = 0; i < items.size(); i++) {
            itemsByPath.put(items.get(i).getPath(), new IndexedItem(items.get(i), itemsByPath.size() + 1));
        }
    }

    public void removeItem(MaterialItem item) {
        itemsByPath.remove(item.getPath());
        int index = 0;
        // Renumbers 1..n in insertion order after the removal. Removing number 2 of 3 makes the
        // old number 3 become 2.
        for (IndexedItem i : itemsByPath.values()) {
            i.index = ++index;
        }
        SelectionCounter.itemCount--;
    }

    public int getItemCount() {
        // Takes the larger of the shared counter and the map size, so a map filled by setItems
        // still counts when the counter is lower.
        return Math.max(SelectionCounter.itemCount, itemsByPath.size());
    }

    public AlbumBucket getCurrentAlbum() {
        return currentAlbum;
    }

    public void setCurrentAlbum(AlbumBucket album) {
        currentAlbum = album;
    }

    public boolean containsItem(MaterialItem item) {
        if (item != null) {
            return itemsByPath.containsKey(item.getPath());
        }
        return false;
    }

    public int indexOf(MaterialItem item) {
        if (item != null) {
            IndexedItem indexedItem = itemsByPath.get(item.getPath());
            if (indexedItem != null) {
                return indexedItem.index;
            }
        }
        // Positions start at 1, so 0 means a null item or one that is not selected.
        return 0;
    }

    public List<AlbumBucket> loadAlbums() {
        long beforeTime = SystemClock.elapsedRealtime();
        albums.add(allAlbum);
        int mSelectionMode = MaterialOptions.getInstance().getSelectionMode();
        // Mode 3 queries images and videos together. Any other mode goes to SingleModeQuery, whose
        // getSelectionArgs throws unless the mode is 1 or 2.
        AlbumQuery query = mSelectionMode == 3 ? new MixedModeQuery() :
                new SingleModeQuery(mSelectionMode);

        Cursor media = SvEnvInnerManager.getInstance().getContext().getContentResolver().query(MaterialOptions.filesUri,
                query.getProjection(), query.getSelection(), query.getSelectionArgs(),
                MediaStore.Files.FileColumns.DATE_TAKEN + " DESC");
        // A null cursor returns the list holding only the all-items album, still with count 0.
        if (media == null) {
            return albums;
        }
        int allCount = 0;
        // On Q and later the query returns one row per file, so rows are tallied per bucket id
        // here. HashMap iteration leaves the bucket albums in no fixed order after the first
        // entry.
        if (isAndroidQ()) {
            // Android Q 起不在 selection 里分组，按 bucket_id 自行计数
            Map<String, BucketAlbum> bucketAlbums = new HashMap<>();
            while (media.moveToNext()) {
                String bucketId = media.getString(media.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                if (bucketAlbums.get(bucketId) != null) {
                    bucketAlbums.get(bucketId).count++;
                } else {
                    String bucketName = media.getString(media.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                    String coverPath = media.getString(media.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (allAlbum.coverPath == null) {
                        allAlbum.coverPath = coverPath;
                    }
                    BucketAlbum album = new BucketAlbum(
                            bucketName,
                            1,
                            coverPath);
                    bucketAlbums.put(bucketId, album);
                }
                // Every row counts toward the total, whatever its bucket.
                allCount++;
            }
            allAlbum.count = allCount;
            Set<String> keySet = bucketAlbums.keySet();
            for (String key : keySet) {
                albums.add(bucketAlbums.get(key));
            }
        } else {
            // Before Q, the query already groups rows, so each row is one bucket carrying its file
            // count in the "count" column.
            while (media.moveToNext()) {
                String bucketName = media.getString(media.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                int count = media.getInt(media.getColumnIndex("count"));
                String coverPath = media.getString(media.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                if (allAlbum.coverPath == null) {
                    allAlbum.coverPath = coverPath;
                }
                albums.add(new BucketAlbum(
                        bucketName,
                        count,
                        coverPath));
                // The total is the sum of the per-bucket counts.
                allAlbum.count += count;
            }
        }

        media.close();
        Log.d("Alex-PhotoSelect", "load album list: " + (SystemClock.elapsedRealtime() - beforeTime) + "ms");
        return albums;
    }

    /**
     * Pairs a selected item with its 1-based selection position.
     */
    private static class IndexedItem {
        MaterialItem item;
        int index;

        IndexedItem(MaterialItem item, int index) {
            this.item = item;
            this.index = index;
        }
    }

    /**
     * Album-list query covering images and videos with a size above zero.
     */
    private static class MixedModeQuery implements AlbumQuery {
        @Override
        public String[] getProjection() {
            // Before Q, an extra COUNT(*) column aliased "count" holds each group's size, which
            // loadAlbums reads.
            return isAndroidQ() ?
                    new String[]{FileColumns._ID,
                            FileColumns.BUCKET_ID, FileColumns.BUCKET_DISPLAY_NAME, FileColumns.MIME_TYPE, FileColumns.DATA} :
                    new String[]{FileColumns._ID,
                            FileColumns.BUCKET_ID, FileColumns.BUCKET_DISPLAY_NAME, FileColumns.MIME_TYPE, FileColumns.DATA, "COUNT(*) AS count"};
        }

        @Override
        public String getSelection() {

            // The pre-Q selection closes the WHERE parenthesis itself and appends GROUP BY
            // bucket_id. This relies on the provider wrapping the selection in parentheses, so
            // each group yields one row.
            return isAndroidQ() ? "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.Files.FileColumns.SIZE + ">0" :
                    "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.Files.FileColumns.SIZE + ">0) GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID;
        }

        @Override
        public String[] getSelectionArgs() {
            // Argument order matches the two MEDIA_TYPE placeholders: image first, then video.
            return new String[]{String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)};
        }
    }

    /**
     * Album-list query for one media type. Mode 2 selects videos, mode 1 selects images, and any
     * other mode throws when the selection arguments are built.
     */
    private static class SingleModeQuery implements AlbumQuery {

        private final int mode;

        public SingleModeQuery(int mode) {
            this.mode = mode;
        }

        @Override
        public String[] getProjection() {
            return isAndroidQ() ?
                    new String[]{FileColumns._ID,
                            FileColumns.BUCKET_ID, FileColumns.BUCKET_DISPLAY_NAME, FileColumns.MIME_TYPE, FileColumns.DATA} :
                    new String[]{FileColumns._ID,
                            FileColumns.BUCKET_ID, FileColumns.BUCKET_DISPLAY_NAME, FileColumns.MIME_TYPE, FileColumns.DATA, "COUNT(*) AS count"};
        }

        @Override
        public String[] getSelectionArgs() {
            String mediaType = "";
            if (mode == 2) {
                mediaType = String.valueOf(FileColumns.MEDIA_TYPE_VIDEO);
            } else if (mode == 1) {
                mediaType = String.valueOf(FileColumns.MEDIA_TYPE_IMAGE);
            } else {
                throw new IllegalArgumentException("selection mode either ONLY_IMAGE or ONLY_VIDEO");
            }
            return new String[]{mediaType};
        }

        @Override
        public String getSelection() {
            // Uses the same GROUP BY trick as the mixed query before Q, with a single type
            // placeholder.
            return isAndroidQ() ? MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0" :
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0) GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID;
        }
    }

}
