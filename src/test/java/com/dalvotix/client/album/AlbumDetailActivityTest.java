package com.dalvotix.client.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job "open an album" of part music: the deep link page=albumDetail with isBuy=0 opens
 * AlbumDetailActivity, which asks songlist/AlbumDetail for the album.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    private Activity linked(String albumId) throws Exception {
        server.ApiServer.start();
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=albumDetail&isBuy=0&albumID="
                + albumId + "&ID=" + albumId));
        link.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity album = Screens.follow(Screens.open(MainActivity.class, link));
        assertEquals(AlbumDetailActivity.class, album.getClass());
        return album;
    }

    @Test
    public void theLinkedAlbumIsShown() throws Exception {
        Activity album = linked("77");
        Screens.until(() -> Screens.shows(album.getWindow().getDecorView(), "Harbour Songs"));
        assertTrue(Screens.shows(album.getWindow().getDecorView(), "Harbour Songs"));
    }

    @Test
    public void anAlbumOffTheShelfSaysSo() throws Exception {
        linked("78");
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "专辑已下架"));
    }
}
