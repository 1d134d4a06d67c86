package com.zaltatro.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BI events are kept per part in bi.db behind content://com.zaltatro.client.bi
 * (the manifest's BiContentProvider) and BiUploader.upload sends them. In the first commit
 * uploads are off (uploadEnabled false, no EventStore, ServerUploader empty): stored events stay.
 */
@RunWith(RobolectricTestRunner.class)
public class BiEventsTest {

    private static final Uri EVENTS = Uri.parse("content://com.zaltatro.client.bi/event");

    private static ContentValues event(String part, String text, int state) {
        ContentValues values = new ContentValues();
        values.put("part", part);
        values.put("event", text);
        values.put("state", state);
        return values;
    }

    private static int count(ContentResolver resolver, String selection, String... args) {
        try (Cursor c = resolver.query(EVENTS, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void eventsAreStoredPerPartMarkedByIdAndStayWhileUploadsAreOff() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(EVENTS, null, null);

        Uri first = resolver.insert(EVENTS, event("play", "song=1", 1));
        resolver.insert(EVENTS, event("play", "song=2", 1));
        resolver.insert(EVENTS, event("search", "kw=a", 1));
        assertTrue(ContentUris.parseId(first) > 0);
        assertEquals(2, count(resolver, "part=?", "play"));

        // one row marked as being sent (state 2), by its own uri
        ContentValues sending = new ContentValues();
        sending.put("state", 2);
        assertEquals(1, resolver.update(first, sending, "part=?", new String[] {"play"}));
        assertEquals(1, count(resolver, "state=?", "2"));
        try (Cursor c = resolver.query(first, new String[] {"event"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("song=1", c.getString(0));
        }

        // an event without its state is refused by the table: the uri ends in -1
        ContentValues noState = new ContentValues();
        noState.put("part", "play");
        noState.put("event", "song=3");
        assertEquals(-1, ContentUris.parseId(resolver.insert(EVENTS, noState)));

        // uploads are off: nothing is sent or cleared
        BiUploader.upload(RuntimeEnvironment.getApplication());
        Screens.idle();
        assertEquals(3, count(resolver, null));

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(2, count(resolver, null));
    }
}
