/*
 * Robolectric checks that the accompaniment content provider stores download rows and search
 * history through a ContentResolver, and that an empty bulkInsert on the downloads Uri resets
 * unfinished downloads. Rows are written with insert, the reset is triggered, and then each row is
 * read back by its key or by a plain query.
 */
package com.dalvotix.client.live_audio.accsong.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pick an accompaniment for the audio live (downloads and search history it keeps). */
@RunWith(RobolectricTestRunner.class)
public class AccSongProviderTest {

    /**
     * Builds one downloads row from a key and a state, with a file path derived from the key, so
     * "done" gets /acc/done.mp3.
     */
    private static ContentValues download(String key, int state) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("state", state);
        values.put("filePath", "/acc/" + key + ".mp3");
        return values;
    }

    /**
     * Reads the state of the first row whose key matches; the key must have a row, since the
     * cursor's first row is read without checking what moveToFirst returned.
     */
    private static int state(ContentResolver resolver, String key) {
        Cursor cursor = resolver.query(AccSongProvider.downloadsUri, null, "key = ?", new String[]{key}, null);
        cursor.moveToFirst();
        int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        cursor.close();
        return state;
    }

    @Test
    public void downloadsAndSearchesAreKeptAndARestartStopsUnfinishedDownloads() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(AccSongProvider.downloadsUri, download("loading", 2));
        resolver.insert(AccSongProvider.downloadsUri, download("done", 5));
        ContentValues search = new ContentValues();
        search.put("search_value", "moon");
        resolver.insert(AccSongProvider.searchsUri, search);
        // The empty array adds no rows; the call is what triggers the reset, after which the row
        // inserted with state 2 reads back as 4 and the row with state 5 keeps 5.
        resolver.bulkInsert(AccSongProvider.downloadsUri, new ContentValues[0]);
        assertEquals(4, state(resolver, "loading"));
        assertEquals(5, state(resolver, "done"));
        Cursor cursor = resolver.query(AccSongProvider.searchsUri, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("moon", cursor.getString(cursor.getColumnIndexOrThrow("search_value")));
        cursor.close();
    }
}
