/*
 * Stores one voice draft through DraftsContentProvider.contentUri and reads it back. The read is
 * sorted by write_time descending. It then deletes the draft by file_path and expects exactly one
 * row removed. Last, it queries a path the provider doesn't match and expects an
 * IllegalArgumentException. The single-row count relies on an empty draft store at test start.
 */
package com.dalvotix.client.community.drafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice-post drafts (草稿箱) kept through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class DraftsContentProviderTest {

    @Test
    public void draftIsListedThenDeletedAndOtherPathsAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues draft = new ContentValues();
        draft.put("title", "voice");
        draft.put("file_path", "/drafts/1.wav");
        draft.put("write_time", 5L);
        resolver.insert(DraftsContentProvider.contentUri, draft);
        // A null projection returns all columns, so file_path can be read by name.
        Cursor cursor = resolver.query(DraftsContentProvider.contentUri, null, null, null, "write_time desc");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("/drafts/1.wav", cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        cursor.close();
        // The selection is bound from the arguments array, and the delete must report exactly one
        // row.
        assertEquals(1, resolver.delete(DraftsContentProvider.contentUri, "file_path = ?", new String[]{"/drafts/1.wav"}));
        try {
            // Only the provider's own path is served, and any other path under the drafts
            // authority must be refused.
            resolver.query(Uri.parse("content://com.dalvotix.client.drafts/other"), null, null, null, null);
            fail("unknown path served");
        } catch (IllegalArgumentException expected) {
        }
    }
}
