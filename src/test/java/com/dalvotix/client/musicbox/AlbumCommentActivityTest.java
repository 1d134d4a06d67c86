package com.dalvotix.client.musicbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.ActivityUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * A song list's or album's comments: the album's comment page, opened as the album
 * page opens it, sets up its comment input bar inside comments_view (input, send button and
 * emoticon pages, as the song comment page has them).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumCommentActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void albumCommentsOpenWithTheirInputBar() throws Exception {
        AlbumInfo album = new AlbumInfo();
        album.setId("1");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toAlbumCommendActivity(from, album);
        Activity page = Screens.follow(from);
        Screens.idle();
        assertFalse(page.isFinishing());
        View bar = page.findViewById(R.id.comments_view);
        assertNotNull(bar.findViewById(R.id.mEditText));
        assertNotNull(bar.findViewById(R.id.send));
        assertNotNull(bar.findViewById(R.id.mViewPager));
    }
}
