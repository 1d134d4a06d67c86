/*
 * Drives Fragment_SelectFile inside a bare FragmentActivity over a temporary folder of small
 * files. rows reads each row's first shown text by building the adapter's views, and tap clicks a
 * row by that name. The test expects folders before files, names sorted without regard to case,
 * and filter 16 to keep the song files while 18 keeps the text and lyric files. Inside a subfolder
 * a back row comes first. A file tap finishes the activity with RESULT_OK and the file's path.
 */
package com.dalvotix.client.uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Legacy song-upload flow, select the file: Fragment_SelectFile (arguments
 * ROOT_PATH and filter, 16 for songs, 18 for lyrics) lists a folder's subfolders first, then the
 * files of the filter's kinds, by name; a folder opens with a "back up" row first, and a file
 * row returns its path (Upload.SELECT_FILE_RESULT_PATH) with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class Fragment_SelectFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * mkdirs on the parent lets a path such as "Album/c.mp3" create its folder; each file gets
     * 2048 bytes so none is empty.
     */
    private File file(String path) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        return file;
    }

    /**
     * The arguments must be set before commitNow, which creates the view that reads ROOT_PATH and
     * filter.
     */
    private static FragmentActivity host(String root, int filter) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment_SelectFile picker = new Fragment_SelectFile();
        Bundle args = new Bundle();
        args.putString("ROOT_PATH", root);
        args.putInt("filter", filter);
        picker.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        return activity;
    }

    /** The names the rows show, top down. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row; get(0) is the row's first
            // non-empty text and throws if the row shows none.
            names.add(Screens.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return names;
    }

    private static void tap(ListView list, String name) throws Exception {
        // indexOf gives -1 for a missing name; the message then lists the rows that were seen.
        int position = rows(list).indexOf(name);
        assertTrue(name + " in " + rows(list), position >= 0);
        // Calls the list's item click listener with the row view, its position and the position
        // again as id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void songsAndLyricsAreListedByFilterAndAPickedFileIsReturned() throws Exception {
        file("b.mp3");
        file("A.WMA");
        file("notes.txt");
        file("words.lrc");
        File inside = file("Album/c.mp3");
        String root = folder.getRoot().getAbsolutePath();

        FragmentActivity songs = host(root, 16);
        ListView list = songs.findViewById(R.id.lv_files);
        // The list may fill after the view is made, so this waits until the adapter has rows.
        Screens.until(() -> list.getAdapter().getCount() > 0);
        // "Album" is first as a folder, and "A.WMA" comes before "b.mp3" though 'A' and 'b' differ
        // in case; notes.txt and words.lrc are left out by filter 16.
        assertEquals(java.util.Arrays.asList("Album", "A.WMA", "b.mp3"), rows(list));

        tap(list, "Album");
        Screens.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(java.util.Arrays.asList("返回上一级", "c.mp3"), rows(list));
        tap(list, "c.mp3");
        // A file tap ends the picker: finishing, RESULT_OK, and the full path of the file inside
        // Album.
        assertTrue(songs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        assertEquals(inside.getAbsolutePath(), shadowOf(songs).getResultIntent().getStringExtra(Upload.SELECT_FILE_RESULT_PATH));

        // A second host over the same root with filter 18: the folder is still first, and the song
        // files are now left out.
        FragmentActivity lyrics = host(root, 18);
        ListView lyricList = lyrics.findViewById(R.id.lv_files);
        Screens.until(() -> lyricList.getAdapter().getCount() > 0);
        assertEquals(java.util.Arrays.asList("Album", "notes.txt", "words.lrc"), rows(lyricList));
    }
}
