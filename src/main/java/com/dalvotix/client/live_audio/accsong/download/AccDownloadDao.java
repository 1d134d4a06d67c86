/*
 * Stores the download library's records through DownloadProviderHelper in AccSongProvider's
 * downloads table. It inserts a record and reads back its row id, updates a record by its key, and
 * turns query rows into DownloadFile objects.
 */
package com.dalvotix.client.live_audio.accsong.download;

import android.content.Context;
import android.database.Cursor;

import com.dalvotix.client.live_audio.accsong.provider.AccSongProvider;
import com.dalvotix.client.live_audio.accsong.provider.DownloadProviderHelper;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.FileStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The download store of the accompaniment downloads: the records of AccSongProvider.
 */
public class AccDownloadDao implements FileStore {
    private final Context context;

    public AccDownloadDao(Context context) {
        // Uses the application context when there is one, and falls back to the given context when
        // that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Writes the record's state, progress and paths back to its row. */
    public void update(DownloadFile downloadFile) {
        DownloadProviderHelper.update(context, downloadFile);
    }

    @Override
    public long insertFile(DownloadFile downloadFile) {
        DownloadProviderHelper.insert(context, downloadFile);
        // The insert's result is not used; the row is looked up again by key to get its id, and -1
        // is returned when no row with that key is found.
        DownloadFile stored = DownloadProviderHelper.getDownload(context, downloadFile.getKey());
        return stored == null ? -1 : stored.getId();
    }

    @Override
    public boolean updateFile(DownloadFile downloadFile) {
        // True only when at least one row with the record's key was changed.
        return DownloadProviderHelper.update(context, downloadFile) > 0;
    }

    @Override
    public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
        List<DownloadFile> list = new ArrayList<>();
        // A null projection reads every column; a null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(AccSongProvider.downloadsUri, null, selection, selectionArgs, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(DownloadProviderHelper.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
