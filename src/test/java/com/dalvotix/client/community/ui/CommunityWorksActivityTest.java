/*
 * Opens the works page with the same two extras the circle page passes, finds the songs fragment
 * among the attached fragments, and polls until its list shows the circle's song. A song from
 * another circle must then be missing, so the list is bound to block 301.
 */
package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.fragments.CommunityWorksFragment_Music;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * 圈内作品: CommunityWorksActivity, opened with the circle as the circle page opens
 * it (CommunityBlockId, CommunityInfoListDetail), lists the circle's songs in its 歌曲 tab
 * (circle/list_block_audio_post, audio type 2), and no other circle's.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityWorksActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void theSongsTabListsTheCirclesSongs() throws Exception {
        ApiServer.start();
        CmyInfoListDetailEntity circle = new CmyInfoListDetailEntity();
        circle.setId("301");
        circle.setTitle("Lin Yue Fans");
        Bundle extras = new Bundle();
        extras.putInt("CommunityBlockId", 301);
        extras.putSerializable("CommunityInfoListDetail", circle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityWorksActivity.class).putExtras(extras);
        final CommunityWorksActivity works = Screens.open(CommunityWorksActivity.class, intent);
        View songs = null;
        // If several songs fragments were attached, the last one found would be kept; its view can
        // still be null here.
        for (Fragment tab : works.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CommunityWorksFragment_Music) {
                songs = tab.getView();
            }
        }
        // The final copy lets the lambda capture it; while it is null the wait condition stays
        // false.
        final View songsTab = songs;
        Screens.until(() -> songsTab != null && Screens.shows(songsTab, "Morning River"));
        assertTrue(Screens.shows(songsTab, "Morning River"));
        assertTrue(Screens.shows(songsTab, "Lin Yue"));
        // "Quiet Harbour" is a song outside circle 301, so its absence shows the list is limited
        // to that circle.
        assertFalse(Screens.shows(songsTab, "Quiet Harbour"));
    }
}
