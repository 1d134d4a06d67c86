/*
 * Checks the provider behind the log table by going through the app's ContentResolver. One row is
 * inserted on the collection URI and then updated through the row URI that the insert returned.
 * The test expects an update to count only when the selection also matches the row. It also
 * expects an insert on a row URI to be rejected, and the next insert on the collection to get the
 * following id.
 */
package com.dalvotix.client.ufl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Listening preferences (favor labels) recorded through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class UFLContentProviderTest {
    /**
     * The collection URI: an insert here returns a row URI that ends in the new row's id, which
     * ContentUris.parseId reads back.
     */
    private static final Uri LOG = Uri.parse("content://com.dalvotix.client.ufl/log");

    @Test
    public void labelCountsAreStoredAndChangedByRowOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("label", "rock");
        values.put("user_id", "1");
        values.put("collection", 1);
        values.put("state", 0);
        Uri row = resolver.insert(LOG, values);
        ContentValues more = new ContentValues();
        more.put("collection", 2);
        // The row URI picks the row, but the selection asks for user_id "2" while the row holds
        // "1", so nothing may change and the count is 0.
        assertEquals(0, resolver.update(row, more, "user_id = ?", new String[]{"2"}));
        assertEquals(1, resolver.update(row, more, "user_id = ?", new String[]{"1"}));
        Cursor cursor = resolver.query(row, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("rock", cursor.getString(cursor.getColumnIndexOrThrow("label")));
        assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("collection")));
        cursor.close();
        try {
            // A row URI already names an id, so the provider is expected to throw
            // IllegalArgumentException; reaching fail means it accepted the insert.
            resolver.insert(row, values);
            fail("insert on a row uri");
        } catch (IllegalArgumentException expected) {
        }
        // If the first row got id 5, this insert must get 6, so the rejected insert above must not
        // have used up an id.
        assertEquals(ContentUris.parseId(row) + 1, ContentUris.parseId(resolver.insert(LOG, values)));
    }
}
