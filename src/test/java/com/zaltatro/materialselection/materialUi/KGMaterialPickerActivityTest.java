package com.zaltatro.materialselection.materialUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.example.materialselection.R;
import com.zaltatro.api.materialselection.SvMaterialPicker;
import com.zaltatro.materialselection.b.SelectionCounter;
import com.zaltatro.materialselection.data.MaterialItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pick album media for a vlog. The picker is started as the recorder's upload
 * button and the drafts page start it (SvMaterialPicker, request 1); the phone's media come from
 * MediaStore (a stand-in provider here). Nothing chosen gives the minimum hint; a 5 s video and a
 * photo chosen from their tabs go on to the app's editor with ext{mediaList} in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class KGMaterialPickerActivityTest {

    public static String dir;

    /** An mp4 file (its "ftyp" box, brand isom) that the media classes read as a 5 s H.264 video. */
    private static String video(String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280), new byte[0]);
        return file.getPath();
    }

    /** The phone's media library: one camera folder with a video, a photo and a too-short video. */
    public static class MediaLibrary extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "bucket_id", "bucket_display_name", "_data",
                    "mime_type", "width", "height", "_size", "duration", "count"});
            rows.addRow(new Object[] {1, "cam", "Camera", dir + "/trip.mp4", "video/mp4", 720, 1280, 900000, 5000, 3});
            rows.addRow(new Object[] {2, "cam", "Camera", "/sdcard/DCIM/sea.jpg", "image/jpeg", 800, 600, 200000, 0, 3});
            rows.addRow(new Object[] {3, "cam", "Camera", dir + "/blink.mp4", "video/mp4", 720, 1280, 10000, 1000, 3});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The picker opened as the recorder's upload button opens it, over the stand-in library. */
    public static KGMaterialPickerActivity openPicker() throws Exception {
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
        video("trip.mp4");
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SvMaterialPicker.startMediaPicker(host, KGMaterialPickerActivity.class);
        ShadowActivity.IntentForResult start = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SvMaterialPicker.REQUEST_CODE_MEDIA_MAIN, start.requestCode);
        shadowOf(host).getNextStartedActivity();
        KGMaterialPickerActivity picker = Screens.open(KGMaterialPickerActivity.class, start.intent);
        Screens.idle();
        return picker;
    }

    /** The grid row (a fresh view from the page's adapter) that shows the file. */
    public static android.view.View row(KGMaterialPickerActivity picker, int page, String path) {
        List<MaterialPickerFragment> pages = new ArrayList<>();
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialPickerFragment) {
                pages.add((MaterialPickerFragment) f);
            }
        }
        GridView grid = pages.get(page).getView().findViewById(R.id.medias_gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (path.equals(((MaterialItem) grid.getAdapter().getItem(i)).getPath())) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        throw new AssertionError("no row " + path + " on page " + page);
    }

    /** Taps the tick of the grid row that shows the file. */
    private static void tick(KGMaterialPickerActivity picker, int page, String path) {
        row(picker, page, path).findViewById(R.id.image_item_select_container).performClick();
        Screens.idle();
    }

    /** The picker's tallies are process-wide; a publish resets them in the app. */
    @After
    public void tearDown() {
        SelectionCounter.reset();
    }

    @Test
    public void theChosenVideoAndPhotoGoOnToTheEditor() throws Exception {
        KGMaterialPickerActivity picker = openPicker();

        picker.findViewById(R.id.btn_select_ok).performClick();
        assertEquals("至少选择1个素材", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        tick(picker, 0, dir + "/blink.mp4");
        assertEquals("选择视频不能小于1.5秒", ShadowToast.getTextOfLatestToast());
        tick(picker, 0, dir + "/trip.mp4");
        tick(picker, 1, "/sdcard/DCIM/sea.jpg");
        picker.findViewById(R.id.btn_select_ok).performClick();

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(KG5singSvEditActivity.class.getName(), editor.getComponent().getClassName());
        Bundle ext = editor.getBundleExtra("ext");
        ArrayList<MaterialItem> chosen = ext.getParcelableArrayList("mediaList");
        assertEquals(2, chosen.size());
        assertEquals(dir + "/trip.mp4", chosen.get(0).getPath());
        assertEquals("/sdcard/DCIM/sea.jpg", chosen.get(1).getPath());
        assertTrue(chosen.get(0).isVideo());
    }
}
