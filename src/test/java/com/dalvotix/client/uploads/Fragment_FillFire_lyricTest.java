/*
 * Drives Fragment_FillFire_lyric in lyric mode inside a bare FragmentActivity and answers the file
 * picker it starts with paths in a temporary folder. The pick helper taps the add button, checks
 * the started intent and delivers a RESULT_OK result that carries the path. The test then runs the
 * main looper until the fragment's read shows up. Three picks run in order against the same
 * editor: a missing file, a file into the empty editor, and a file over typed text, which must
 * wait for the dialog's answer.
 */
package com.dalvotix.client.uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Legacy song-upload flow, the lyric: Fragment_FillFire_lyric in lyric mode
 * (type 4) opens the file picker for lyric files (SelectUploadActivity, filter 18); the picked
 * file (extra lrc_path) is read into the lyric editor, a file that can not be read gives
 * "歌词文件解析失败", and over text already typed it asks first and replaces only on "继续".
 */
@RunWith(RobolectricTestRunner.class)
public class Fragment_FillFire_lyricTest {
    /**
     * A fresh folder for each test, removed after it, so the lyric files never leak between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * UTF-8 bytes, so the text the fragment reads back matches the expected strings exactly.
     */
    private File lyricFile(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Taps "添加歌词" and answers the picker the fragment opened with the path. */
    private static void pick(FragmentActivity host, String path) {
        host.findViewById(R.id.tv_add_lyric).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectUploadActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(18, picker.intent.getIntExtra("filter", 0));
        // The support library packs the fragment's index into the upper 16 bits of the request
        // code, so only the low 16 bits equal the fragment's own code 34.
        assertEquals(34, picker.requestCode & 0xffff);
        // The activity routes the result to the fragment by those upper bits, which is why the
        // intent from the started request is passed back.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(Upload.SELECT_FILE_RESULT_PATH, path));
        Screens.idle();
    }

    @Test
    public void aPickedLyricFileFillsTheEditorAndReplacesTypedTextOnlyAfterAsking() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment_FillFire_lyric lyric = new Fragment_FillFire_lyric();
        lyric.setLyricType(4);
        // commitNow creates the fragment's view at once, so the title and editor can be found on
        // the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lyric).commitNow();
        assertEquals("歌词填写", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        EditText editor = host.findViewById(R.id.et_lyric);

        // A path in the folder that was never written, so reading it must fail.
        pick(host, new File(folder.getRoot(), "missing.lrc").getAbsolutePath());
        // The wait covers work that lands after the pick; the second check gives a clear failure
        // if the toast never came.
        Screens.until(() -> Screens.toasted("歌词文件解析失败"));
        assertTrue(Screens.toasted("歌词文件解析失败"));
        assertEquals("", editor.getText().toString());

        File first = lyricFile("first.lrc", "[00:01.00]morning river\n[00:05.00]light on the water\n");
        pick(host, first.getAbsolutePath());
        Screens.until(() -> editor.getText().length() > 0);
        // The file has "\n" endings but the editor is expected to hold "\r\n" after each line, so
        // the fragment rewrites line ends.
        assertEquals("[00:01.00]morning river\r\n[00:05.00]light on the water\r\n", editor.getText().toString());

        // With text already typed, the next pick must ask before replacing anything.
        editor.setText("my own words");
        File second = lyricFile("second.txt", "quiet harbour\n");
        pick(host, second.getAbsolutePath());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The dialog is showing and the typed text is still there: nothing is replaced before the
        // answer.
        assertEquals("my own words", editor.getText().toString());
        TextView carryOn = ask.findViewById(R.id.bt_logout_dailog_exit);
        assertEquals("继续", carryOn.getText().toString());
        carryOn.performClick();
        Screens.until(() -> editor.getText().toString().startsWith("quiet"));
        // A plain text file without timestamps is loaded as well, again with "\r\n" at the end of
        // its line.
        assertEquals("quiet harbour\r\n", editor.getText().toString());
    }
}
