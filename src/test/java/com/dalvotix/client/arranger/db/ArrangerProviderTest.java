/*
 * Inserts rows through the application's ContentResolver at ArrangerContract.contentUri, so
 * Robolectric routes them to the provider registered for that authority. The tests check ordering,
 * deletion by file path, and the answer for a path the provider does not serve; each row is a
 * title, path and add time built by work.
 */
package com.dalvotix.client.arranger.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The arranger's local works, kept through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ArrangerProviderTest {

    private static ContentValues work(String title, String path, long addTime) {
        ContentValues values = new ContentValues();
        values.put("_title", title);
        values.put("_filepath", path);
        values.put("_add_time", addTime);
        return values;
    }

    @Test
    public void storesListsNewestFirstAndDeletesByPath() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(ArrangerContract.contentUri, work("old", "/a.mp3", 1L));
        resolver.insert(ArrangerContract.contentUri, work("new", "/b.mp3", 2L));
        // The sort "_add_time desc" puts "new" (time 2) before "old" (time 1), so the first row's
        // title is "new".
        Cursor cursor = resolver.query(ArrangerContract.contentUri, null, null, null, "_add_time desc");
        cursor.moveToFirst();
        assertEquals("new", cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        cursor.close();
        // Only "/a.mp3" matches the selection, so one row is deleted and one remains for the count
        // below.
        assertEquals(1, resolver.delete(ArrangerContract.contentUri, "_filepath= ?", new String[]{"/a.mp3"}));
        cursor = resolver.query(ArrangerContract.contentUri, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void otherPathsAreNotServed() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri other = Uri.parse("content://com.dalvotix.client.arranger.authorities/remote");
        // The "remote" path under the same authority is expected to be refused: insert returns
        // null and delete reports -1.
        assertNull(resolver.insert(other, work("x", "/x.mp3", 1L)));
        assertEquals(-1, resolver.delete(other, null, null));
    }
}
