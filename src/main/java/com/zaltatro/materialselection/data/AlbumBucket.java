/*
 * Base for one album of MediaStore files, which loads its items page by page. Each subclass
 * supplies the AlbumQuery filter through createQuery. loadItems appends the next page of up to
 * 1000 rows, newest modification first, to the shared items list, and updates hasMore. Name, count
 * and cover are plain public fields that AlbumManager fills in.
 */
package com.zaltatro.materialselection.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.materialselection.MaterialLog;
import com.zaltatro.materialselection.MaterialOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AlbumBucket {
    /**
     * Grows with each loadItems call. Its size is the offset of the next page.
     */
    public List<MaterialItem> items = new ArrayList<>();
    public String name;
    public int count;
    public String coverPath;
    public AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * True until a page returns fewer than 1000 rows.
     */
    public boolean hasMore = true;

    private final AlbumQuery query;
    /**
     * Columns read by loadItems. The Files columns are looked up by name, so each must be in the
     * projection the subclass query returns.
     */
    protected static final String[] PROJECTION = {
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DURATION};

    public AlbumBucket(String name, int count, String coverPath) {
        this.name = name;
        this.count = count;
        this.coverPath = coverPath;
        // createQuery runs inside this constructor, after name, count and coverPath are set but
        // before any subclass constructor body. An override can rely only on these fields.
        query = createQuery();
    }

    /**
     * Synchronized, so two concurrent calls cannot read the same offset and append a page twice.
     */
    public synchronized List<MaterialItem> loadItems() {
        long beforeStartTime = SystemClock.elapsedRealtime();
        Cursor itemsCursor;
        // From Android R on, limit and offset go in as query arguments. Older versions append them
        // to the sort-order string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, query.getSelection());
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, query.getSelectionArgs());
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1000);
            // Offset equals the rows already held. After two full pages, the next query starts at
            // 2000.
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, items.size());
            itemsCursor = SvEnvInnerManager.getInstance().getContext().getContentResolver().query(MaterialOptions.filesUri, query.getProjection(), queryArgs, null);
        } else {
            itemsCursor = SvEnvInnerManager.getInstance().getContext().getContentResolver().query(MaterialOptions.filesUri, query.getProjection(), query.getSelection(), query.getSelectionArgs(),
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc limit " + 1000 + " offset " + items.size());
        }

        MaterialLog.info("get cursor time: " + (SystemClock.elapsedRealtime() - beforeStartTime) + "ms");
        // A null cursor leaves both items and hasMore unchanged.
        if (itemsCursor == null) {
            return items;
        }
        int cursorCount = 0;
        while (itemsCursor.moveToNext()) {
            cursorCount++;
            items.add(new MaterialItem(
                    itemsCursor.getString(itemsCursor.getColumnIndex(FileColumns.DATA)),
                    itemsCursor.getString(itemsCursor.getColumnIndex(FileColumns.MIME_TYPE)),
                    itemsCursor.getLong(itemsCursor.getColumnIndex(FileColumns.SIZE)),
                    itemsCursor.getInt(itemsCursor.getColumnIndex(FileColumns.WIDTH)),
                    itemsCursor.getInt(itemsCursor.getColumnIndex(FileColumns.HEIGHT)),
                    itemsCursor.getLong(itemsCursor.getColumnIndex(FileColumns.DURATION))
            ));
        }
        itemsCursor.close();

        // A page of 1000 rows sets hasMore to true, and a page of 437 sets it to false. When the
        // last page holds exactly 1000 rows, one more call returns no rows and only then clears
        // the flag.
        hasMore = cursorCount == 1000;

        MaterialLog.info("album name: %s, get album image list, current size: %d, use time: %d",
                name, items.size(),
                SystemClock.elapsedRealtime() - beforeStartTime);

        // Returns the whole accumulated list, not just the new page.
        return items;
    }

    protected abstract AlbumQuery createQuery();

}
