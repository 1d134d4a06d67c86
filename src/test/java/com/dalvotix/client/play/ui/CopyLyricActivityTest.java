/*
 * Opens the lyric-copy page the way the player does and waits for its lyric list to load from the
 * test server. It then checks that copying with nothing ticked is refused and that two ticked
 * lines land on the clipboard.
 */
package com.dalvotix.client.play.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Copy lyric lines: CopyLyricActivity.goTo as the player's lyric panel calls
 * it for a song's plain lyrics, which it loads from the server (song/newget), then ticks and copies.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyLyricActivityTest {

    /**
     * Depth-first search for the first RecyclerView under the view, the view itself included;
     * returns null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ticksTwoLinesOfTheSongsLyricsAndCopiesThem() throws Exception {
        server.ApiServer.start();
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        Song song = new Song();
        song.setId(5001);
        song.setType(Song.SongYC);
        CopyLyricActivity.goTo(player, song, CopyLyricActivity.TYPE_ST);
        // The intent goTo started is taken from the shadow's record and used to build the page,
        // since nothing launches it in a Robolectric test.
        Intent intent = shadowOf(player).getNextStartedActivity();
        CopyLyricActivity copy = Robolectric.buildActivity(CopyLyricActivity.class, intent).setup().get();

        RecyclerView list = findList(copy.getWindow().getDecorView());
        // The lyrics arrive asynchronously, so this runs up to 500 rounds of idling the main
        // looper and sleeping 10 ms, about five seconds, until the adapter holds three items.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, list.getAdapter().getItemCount());

        copy.findViewById(R.id.copyLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先选择歌词", ShadowToast.getTextOfLatestToast());

        // A RecyclerView binds view holders only once it is laid out, so the list is measured and
        // laid out at 1080 by 1920 before rows are looked up by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Rows are ticked out of order, position 2 before position 0.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        copy.findViewById(R.id.copyLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copied line ends with a newline, the last one included.
        assertEquals("Morning river runs\nI follow it home\n", clipboard.getText().toString());
    }
}
