/*
 * Checks the app's local cache through two paths: the static LyricCache helpers, which write and
 * read lyrics keyed by song hash, and a ContentResolver aimed at SingCacheProvider.djSongListUri,
 * which stores song lists per list id and user. Each test writes through the application context
 * and reads back what was kept.
 */
package com.dalvotix.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvotix.client.model.LyricBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local cache store (lyrics, song lists) kept through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class SingCacheStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a lyric for one hash, deriving its file path from the hash and fixing the duration at
     * 180000 ms, so a later delay update can be shown to leave the duration alone.
     */
    private static LyricBean lyric(String hash, String content) {
        LyricBean bean = new LyricBean();
        bean.setSongHash(hash);
        bean.setConTent(content);
        bean.setFilePath("/lrc/" + hash);
        bean.setDuration(180000L);
        return bean;
    }

    @Test
    public void lyricIsKeptOncePerSongAndItsDelayChangesAlone() {
        LyricCache.saveLyric(context, lyric("h1", "old"));
        // The second save under "h1" replaces the first rather than adding a row: the read gets
        // "new" and clearLyrics later counts just 1 row.
        LyricCache.saveLyric(context, lyric("h1", "new"));
        // The delay is passed as a float (1500f) and read back as the long 1500.
        LyricCache.updateDelay(context, 1500f, "h1");
        LyricBean read = LyricCache.getLyric(context, "h1");
        assertEquals("new", read.getConTent());
        assertEquals(1500L, read.getDelay());
        assertEquals(180000L, read.getDuration());
        // A hash never saved reads as null, not as an empty bean.
        assertNull(LyricCache.getLyric(context, "h2"));
        assertEquals(1, LyricCache.clearLyrics(context));
    }

    private static ContentValues songList(String id, String userId, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user_id", userId);
        values.put("name", name);
        return values;
    }

    @Test
    public void songListsAreUpsertedPerListAndUserAndNullSlotsSkipped() {
        ContentResolver resolver = context.getContentResolver();
        // Four slots: list 7 for user 1 named a, a null, list 7 for user 1 named b, list 7 for
        // user 2 named c. The null is skipped and b replaces a, so 2 rows remain, and sorted by
        // user_id the first row is user 1's, named "b".
        resolver.bulkInsert(SingCacheProvider.djSongListUri, new ContentValues[]{
                songList("7", "1", "a"), null, songList("7", "1", "b"), songList("7", "2", "c")});
        Cursor cursor = resolver.query(SingCacheProvider.djSongListUri, null, null, null, "user_id asc");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("b", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        cursor.close();
    }
}
