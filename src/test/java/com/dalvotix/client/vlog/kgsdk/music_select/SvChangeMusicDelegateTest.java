package com.dalvotix.client.vlog.kgsdk.music_select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.testing.Touch;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.dalvotix.client.vlog.util.VlogPathManager;
import com.example.svedit.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.materialselection.data.MaterialItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import server.ApiServer;

/**
 * The editor's 配乐 panel. The app's songs (vlog/get_songs) are listed after
 * 曲库; tapping a song not yet on the phone asks the download permission (songdownload/
 * getPermission, then download), the song's address (song/getSongUrl) and fetches the file to
 * the path VlogPathManager gives it, which becomes the session's background audio; moving the
 * original-sound bar to 0 mutes the clip's own sound.
 */
@RunWith(RobolectricTestRunner.class)
public class SvChangeMusicDelegateTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void tearDown() {
        SvEditSessionManager.getInstance().clearSession(true);
    }

    /** The picker's intent for the editor with one clip. */
    static Intent oneClip() {
        ArrayList<MaterialItem> list = new ArrayList<>();
        list.add(new MaterialItem("/sdcard/DCIM/a.mp4", "video/mp4", 1000, 720, 1280, 5000));
        Bundle ext = new Bundle();
        ext.putParcelableArrayList("mediaList", list);
        return new Intent().putExtra("ext", ext);
    }

    /** Taps 配乐 and waits for its song strip to list the app's songs. */
    static RecyclerView openMusic(KG5singSvEditActivity editor) throws Exception {
        Screens.clickText(editor.getWindow().getDecorView(), "配乐");
        final RecyclerView strip = editor.findViewById(R.id.videoedit_change_audio_recyclerview);
        Screens.until(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 1);
        return strip;
    }

    /** The editor with one clip, the 配乐 panel open and its song strip laid out. */
    static KG5singSvEditActivity musicPanel() throws Exception {
        KG5singSvEditActivity editor = Screens.open(KG5singSvEditActivity.class, oneClip());
        layout(openMusic(editor));
        return editor;
    }

    static void layout(RecyclerView strip) {
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 300);
    }

    /** Signs in on wifi with no download of the song yet (a new install): where the app will keep the song's file. */
    static File signedInWithout(int id, String type) throws Exception {
        ServerSession.signIn("13800000001");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Song song = new Song();
        song.setId(id);
        song.setType(type);
        File file = new File(VlogPathManager.getInstance().getSongFilePath(song));
        file.delete();
        return file;
    }

    @Test
    public void aSongNotOnThePhoneIsDownloadedAndBecomesTheBackground() throws Exception {
        File file = signedInWithout(5002, "fc");
        KG5singSvEditActivity editor = musicPanel();
        RecyclerView strip = editor.findViewById(R.id.videoedit_change_audio_recyclerview);
        assertEquals("曲库", Screens.texts(strip).get(0));

        Screens.clickText(strip, "Paper Lanterns");
        Screens.until(() -> file.getPath().equals(SvEditSessionManager.getInstance().getBackgroundAudioPath()));
        assertEquals(file.getPath(), SvEditSessionManager.getInstance().getBackgroundAudioPath());
        assertEquals(5002, SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian.audio.audio_id);
        // the file the server holds for the song: its tag names it
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals("ID3", new String(bytes, 0, 3, StandardCharsets.US_ASCII));
        assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains(
                new String("Paper Lanterns".getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1)));

        SeekBar original = editor.findViewById(R.id.ori_seek_bar);
        assertEquals(5, SvEditSessionManager.getInstance().getVideoVolume());
        original.setProgress(0);
        assertEquals(0, SvEditSessionManager.getInstance().getVideoVolume());
    }

    /** 曲库 opens the picker on the user's own works; tapping the second header turns its pages to that list. */
    @Test
    public void tappingTheSecondWorksHeaderShowsThatList() throws Exception {
        signedInWithout(5002, "fc");
        KG5singSvEditActivity editor = musicPanel();
        Screens.clickText(editor.findViewById(R.id.videoedit_change_audio_recyclerview), "曲库");
        Activity picker = Screens.follow(editor);
        View fc = Screens.view(picker, "title_fc");
        ViewPager pages = (ViewPager) ((ViewGroup) fc.getParent()).findViewById(com.dalvotix.client.R.id.vp);
        assertEquals(0, pages.getCurrentItem());

        Touch.tap(fc);
        assertTrue(fc.isSelected());
        assertEquals(1, pages.getCurrentItem());
    }

    /** A rotation re-creates the editor after 配乐 listed the songs (its view model keeps them): 配乐 lists them again. */
    @Test
    public void songsShowAgainAfterTheEditorIsRotated() throws Exception {
        ActivityController<KG5singSvEditActivity> controller = Robolectric.buildActivity(KG5singSvEditActivity.class, oneClip()).setup();
        openMusic(controller.get());

        controller.recreate();
        Screens.idle();
        assertTrue(openMusic(controller.get()).getAdapter().getItemCount() > 1);
    }
}
