package com.dalvotix.client.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.model.Song;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * The emoticon panel of the comment inputs: on a song's comment page the smiley
 * button opens the emoticon pages; a tap on the first emoticon writes its token ("[p0]", which the
 * input draws as the emoticon's picture, fanxing_m_0, which DankuTextUtil finds by name) into the
 * input, and the grid's delete cell acts as the backspace key.
 */
@RunWith(RobolectricTestRunner.class)
public class SongCommentEmoticonTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The song comment page of song 5001 ("yc"), opened through ActivityUtils.toMusicCommentActivity. */
    private static Activity openCommentPage() throws Exception {
        Song song = new Song();
        song.setId(5001);
        song.setType("yc");
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toMusicCommentActivity(player, song);
        return Screens.follow(player);
    }

    @Test
    public void anEmoticonIsWrittenAsItsTokenAndTheDeleteCellIsABackspace() throws Exception {
        Activity page = openCommentPage();
        EditText input = (EditText) page.findViewById(R.id.mEditText);
        ViewPager emoticons = (ViewPager) page.findViewById(R.id.mViewPager);
        assertEquals(View.GONE, emoticons.getVisibility());

        page.findViewById(R.id.input_button).performClick();
        assertEquals(View.VISIBLE, emoticons.getVisibility());
        View firstPage = (View) emoticons.getAdapter().instantiateItem(emoticons, 0);
        GridView grid = (GridView) firstPage.findViewById(R.id.liveroom_emoticon_gridview);
        grid.performItemClick(null, 0, 0);
        assertEquals("[p0]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, 4, ImageSpan.class).length);

        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // the delete cell is the keyboard's backspace: the drawn emoticon goes as one
        assertEquals("", input.getText().toString());
    }

    @Test
    public void anEmoticonTappedWithTheCaretAtTheStartGoesInFront() throws Exception {
        Activity page = openCommentPage();
        EditText input = (EditText) page.findViewById(R.id.mEditText);
        ViewPager emoticons = (ViewPager) page.findViewById(R.id.mViewPager);
        input.setText("nice");
        input.setSelection(0);

        page.findViewById(R.id.input_button).performClick();
        View firstPage = (View) emoticons.getAdapter().instantiateItem(emoticons, 0);
        GridView grid = (GridView) firstPage.findViewById(R.id.liveroom_emoticon_gridview);
        grid.performItemClick(null, 0, 0);
        assertEquals("[p0]nice", input.getText().toString());
        assertEquals(4, input.getSelectionStart());
    }
}
