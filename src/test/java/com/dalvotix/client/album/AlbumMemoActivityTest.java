/*
 * Builds a DJSongList with an id, name, intro and cover address, and passes it to
 * AlbumMemoActivity under the "complete" extra with "isSelf" false. The test checks what the
 * created screen shows, then expects a click on the cover to start ImagePagerActivity with a
 * one-item url list and index 0.
 */
package com.dalvotix.client.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.loadimage.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Read an album or song-list intro: AlbumMemoActivity as the song list page's
 * title opens it (extra "complete"), and its cover opening the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumMemoActivityTest {

    @Test
    public void showsTheSongListsIntroAndOpensItsCover() {
        DJSongList list = new DJSongList();
        list.setId("7001");
        list.setName("Evening Folk");
        list.setDescribe("Songs for the walk home");
        list.setPhotoUrl("http://img.example/l/7001.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumMemoActivity.class)
                .putExtra("complete", list).putExtra("isSelf", false);
        AlbumMemoActivity memo = Robolectric.buildActivity(AlbumMemoActivity.class, intent).setup().get();
        // The name view is expected to show the list's name after the "歌单: " prefix, so "Evening
        // Folk" reads "歌单: Evening Folk".
        assertEquals("歌单: Evening Folk", ((TextView) memo.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Songs for the walk home", ((TextView) memo.findViewById(R.id.tv_memo)).getText().toString());

        memo.findViewById(R.id.album_img).performClick();
        // getNextStartedActivity pops the intent Robolectric recorded for startActivity; it would
        // be null if the click started nothing, and the next line would then throw.
        Intent viewer = shadowOf(memo).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new ArrayList<String>(Collections.singletonList("http://img.example/l/7001.jpg")),
                viewer.getStringArrayListExtra("image_urls"));
        assertEquals(0, viewer.getIntExtra("image_index", -1));
    }
}
