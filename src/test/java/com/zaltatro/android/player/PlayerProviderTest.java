/*
 * Checks PlayerProvider's URIs through the ContentResolver: bulk inserts into the play list keep
 * one row per song_key, SongUrlStore keeps one cached URL per key with the latest winning, and an
 * insert through jumpUri with a c_key places a song right after that anchor. Each test reads the
 * queue back ordered by position and compares its keys as one space-separated string.
 */
package com.zaltatro.android.player;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltatro.common.player.manager.storage.SongUrlStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The play queue and the resolved play URLs survive a restart (playList.db), through the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * One queue row; the name repeats the key, and position sets the order keysByPosition reads.
     */
    private static ContentValues song(String key, int position) {
        ContentValues values = new ContentValues();
        values.put("song_key", key);
        values.put("song_name", key);
        values.put("position", position);
        return values;
    }

    /**
     * Returns the keys in ascending position joined by single spaces, e.g. "k1 k4 k2 k3"; trim
     * drops the trailing space, so an empty queue gives "".
     */
    private String keysByPosition() {
        StringBuilder keys = new StringBuilder();
        Cursor cursor = resolver.query(PlayerProvider.playListUri, null, null, null, "position asc");
        while (cursor.moveToNext()) {
            keys.append(cursor.getString(cursor.getColumnIndexOrThrow("song_key"))).append(' ');
        }
        cursor.close();
        return keys.toString().trim();
    }

    @Test
    public void queueIsSavedOncePerSongAndPlayUrlsAreCached() {
        resolver.bulkInsert(PlayerProvider.playListUri, new ContentValues[]{song("k1", 1), song("k2", 2)});
        // Re-inserting k1 at position 3 replaces its earlier row instead of adding one, so the
        // order becomes k2 (2), then k1 (3).
        resolver.bulkInsert(PlayerProvider.playListUri, new ContentValues[]{song("k1", 3)});
        assertEquals("k2 k1", keysByPosition());
        SongUrlStore.saveUrl(context, "k1", "http://a.example/1.mp3");
        // The second save for k1 overwrites the first: loadUrl returns the later URL and the cache
        // table holds a single row.
        SongUrlStore.saveUrl(context, "k1", "http://a.example/2.mp3");
        assertEquals("http://a.example/2.mp3", SongUrlStore.loadUrl(context, "k1"));
        Cursor cursor = resolver.query(PlayerProvider.cacheUrlUri, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void playNextPutsANewSongRightAfterItsAnchorAndNeedsTheAnchor() {
        resolver.bulkInsert(PlayerProvider.playListUri, new ContentValues[]{song("k1", 1), song("k2", 2), song("k3", 3)});
        ContentValues next = song("k4", 0);
        // c_key names the anchor and jump 1 asks for placement right after it; the position 0 in
        // these values does not decide where k4 lands.
        next.put("c_key", "k1");
        next.put("jump", 1);
        // Returns 1 for the single placed row, and k4 lands between k1 and k2.
        assertEquals(1, resolver.bulkInsert(PlayerProvider.jumpUri, new ContentValues[]{next}));
        assertEquals("k1 k4 k2 k3", keysByPosition());
        ContentValues orphan = song("k5", 0);
        orphan.put("c_key", "gone");
        orphan.put("jump", 1);
        // An anchor missing from the queue returns -10 and leaves the queue unchanged.
        assertEquals(-10, resolver.bulkInsert(PlayerProvider.jumpUri, new ContentValues[]{orphan}));
        assertEquals("k1 k4 k2 k3", keysByPosition());
    }

    @Test
    public void playNextMovesAQueuedSongRightAfterItsAnchor() {
        resolver.bulkInsert(PlayerProvider.playListUri, new ContentValues[]{song("k1", 1), song("k2", 2), song("k3", 3)});
        ContentValues next = song("k3", 0);
        next.put("c_key", "k1");
        next.put("jump", 1);
        // k3 is already queued, so the jump moves its row after k1 instead of adding a second one:
        // k1 k2 k3 becomes k1 k3 k2.
        resolver.bulkInsert(PlayerProvider.jumpUri, new ContentValues[]{next});
        assertEquals("k1 k3 k2", keysByPosition());
    }
}
