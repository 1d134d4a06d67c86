/*
 * Checks that one scan of a folder tree reports exactly the audio files it should. The test builds
 * a temporary tree of empty files, stores one folder as blocked in the "filterlog" preferences,
 * resets the shared scanner and scans the root. It then compares the sorted found paths with the
 * three files expected: a.mp3, b.FLAC and sub/e.m4a.
 */
package com.dalvotix.client.localmusic.scan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Scan local music (the scanner LocalMusicScanPresenter walks each chosen folder with). */
@RunWith(RobolectricTestRunner.class)
public class MusicScannerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Makes the parent folders first so nested paths such as "sub/e.m4a" can be created; the file
     * is left empty.
     */
    private File file(String path) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void findsAudioFilesButSkipsHiddenNomediaAndBlockedFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The blocked path ends with "/" and is saved after a ":" under "filterlogkey", so f.mp3
        // below it must not be found.
        String blocked = new File(folder.getRoot(), "blocked").getAbsolutePath() + "/";
        context.getSharedPreferences("filterlog", 0).edit().putString("filterlogkey", ":" + blocked).commit();
        File a = file("a.mp3");
        // The upper-case extension is expected to be found, so extension matching must ignore
        // case.
        File b = file("b.FLAC");
        File e = file("sub/e.m4a");
        file("notes.txt");
        // A hidden folder and a folder holding .nomedia are both expected to be skipped with
        // everything in them.
        file(".hidden/c.mp3");
        file("quiet/.nomedia");
        file("quiet/d.mp3");
        file("blocked/f.mp3");

        MusicScanner scanner = MusicScanner.getInstance();
        // The scanner is a shared instance, so reset comes before scan to keep paths from any
        // earlier scan out of the result.
        scanner.reset();
        scanner.scan(context, folder.getRoot().getAbsolutePath());

        // Both lists are sorted before comparing because the order of the walk is not fixed.
        List<String> found = new ArrayList<>(scanner.getFoundPaths());
        Collections.sort(found);
        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, a.getAbsolutePath(), b.getAbsolutePath(), e.getAbsolutePath());
        Collections.sort(expected);
        assertEquals(expected, found);
    }
}
