/*
 * Follows a clip from the album picker into the editor and back through the editor's add button,
 * checking the merged material order in SvEditSessionManager. The first picker comes from
 * KGMaterialPickerActivityTest.openPicker; its OK starts the editor, whose add click starts a
 * second picker for a result. That picker's result intent is handed back to the editor through
 * receiveResult, after which the clip strip and the session both list the first clip, then the
 * photo. Selection counter, picker state and session are static, so teardown resets all three.
 */
package com.zaltatro.svedit.func;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.example.svedit.R;
import com.zaltatro.api.materialselection.SvMaterialPicker;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.materialselection.b.SelectionCounter;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.materialselection.state.PickerState;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivity;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The editor's clip strip. Opened from the album with one clip, "+" opens the album
 * again (request 2) with that clip still chosen; the photo chosen there comes back and is added
 * after the clip. Opened from the recorder, there is no "+".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditFuncDelegateTest {

    @After
    public void tearDown() {
        SelectionCounter.reset();
        PickerState.reset();
        SvEditSessionManager.getInstance().clearSession(true);
    }

    /**
     * Builds the intent the editor reads: a Bundle under "ext" holding the material list under
     * "mediaList", here a single 5000 ms video.
     */
    private static Intent editorIntent(String clip) {
        ArrayList<MaterialItem> list = new ArrayList<>();
        list.add(new MaterialItem(clip, "video/mp4", 1000, 720, 1280, 5000));
        Bundle ext = new Bundle();
        ext.putParcelableArrayList("mediaList", list);
        return new Intent().putExtra("ext", ext);
    }

    @Test
    public void plusAddsAlbumMediaAfterTheClipsAndIsHiddenAfterRecording() throws Exception {
        // picked first from the album (request 1), as the recorder's upload button starts it
        KGMaterialPickerActivity firstPick = KGMaterialPickerActivityTest.openPicker();
        String trip = KGMaterialPickerActivityTest.dir + "/trip.mp4";
        // Row 0 of the first picker is expected to be trip.mp4 from the shared test directory;
        // clicking its select container marks it as chosen.
        KGMaterialPickerActivityTest.row(firstPick, 0, trip)
                .findViewById(com.example.materialselection.R.id.image_item_select_container).performClick();
        firstPick.findViewById(com.example.materialselection.R.id.btn_select_ok).performClick();
        // The picker's OK starts the editor with a plain start, so the next started activity is
        // the editor's intent.
        Intent toEditor = shadowOf(firstPick).getNextStartedActivity();
        KG5singSvEditActivity editor = Screens.open(KG5singSvEditActivity.class, toEditor);
        View plus = editor.findViewById(R.id.sv_video_edit_option_add);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        // The add button must start the picker for a result with the edit request code, so the
        // answer can later be routed back to the editor.
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SvMaterialPicker.REQUEST_CODE_FROM_EDIT, add.requestCode);
        // Robolectric also lists a for-result start among plain started activities; this call
        // drains that entry so it is not left queued.
        shadowOf(editor).getNextStartedActivity();

        KGMaterialPickerActivity picker = Screens.open(KGMaterialPickerActivity.class, add.intent);
        Screens.idle(); // the clips already in the editor come back as the selection
        // Row 1 here is the photo; the clip chosen earlier already counts as selected, so this
        // click adds a second item.
        KGMaterialPickerActivityTest.row(picker, 1, "/sdcard/DCIM/sea.jpg")
                .findViewById(com.example.materialselection.R.id.image_item_select_container).performClick();
        picker.findViewById(com.example.materialselection.R.id.btn_select_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult hands the picker's result intent to the editor's onActivityResult under
        // the request code recorded for the add start, standing in for the picker finishing.
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Screens.idle();

        RecyclerView clips = editor.findViewById(R.id.sv_video_edit_option_selector);
        // Two items: the original clip keeps index 0 and the photo is appended at index 1.
        assertEquals(2, clips.getAdapter().getItemCount());
        assertEquals(trip, SvEditSessionManager.getInstance().getMaterialList().get(0).getPath());
        assertEquals("/sdcard/DCIM/sea.jpg", SvEditSessionManager.getInstance().getMaterialList().get(1).getPath());

        // A fresh editor opened with the same clip but from=record must hide the add button; only
        // that extra differs from the album path.
        KG5singSvEditActivity afterRecording = Screens.open(KG5singSvEditActivity.class,
                editorIntent(trip).putExtra("from", "record"));
        assertEquals(View.GONE, afterRecording.findViewById(R.id.sv_video_edit_option_add).getVisibility());
    }
}
