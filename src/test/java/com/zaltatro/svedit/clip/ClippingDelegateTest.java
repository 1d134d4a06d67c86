package com.zaltatro.svedit.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.example.svedit.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.svedit.clip.widget.SlideClippingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The editor's 截取 panel. Dragging the left handle of a 10 s clip by a fifth of
 * the strip and confirming keeps the clip from about 2 s to its end in the session; a drag that
 * is cancelled leaves the session as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ClippingDelegateTest {

    @After
    public void tearDown() {
        SvEditSessionManager.getInstance().clearSession(true);
    }

    /** The editor as the picker opens it with one 10 s clip, its 截取 panel open. */
    private static KG5singSvEditActivity trimPanel() {
        ArrayList<MaterialItem> list = new ArrayList<>();
        list.add(new MaterialItem("/sdcard/DCIM/ten.mp4", "video/mp4", 1000, 720, 1280, 10000));
        Bundle ext = new Bundle();
        ext.putParcelableArrayList("mediaList", list);
        KG5singSvEditActivity editor = Screens.open(KG5singSvEditActivity.class, new Intent().putExtra("ext", ext));
        Screens.clickText(editor.getWindow().getDecorView(), "截取");
        return editor;
    }

    /** Drags the left handle to the right by the given share of the strip's content width. */
    private static void dragLeftHandle(SlideClippingView slider, float share) {
        slider.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 1024, 100);
        float rod = slider.getPaddingWidth(); // the handle's width (no border padding here)
        float content = 1024 - 2 * rod;
        float x = slider.getSelectLeft() - rod / 2;
        long t = SystemClock.uptimeMillis();
        slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        slider.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + content * share, 50, 0));
        slider.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + content * share, 50, 0));
        Screens.idle();
    }

    @Test
    public void aConfirmedTrimIsKeptAndACancelledOneIsNot() {
        KG5singSvEditActivity editor = trimPanel();
        View root = editor.getWindow().getDecorView();

        SlideClippingView slider = editor.findViewById(R.id.sv_video_edit_func_clipping_slide_view);
        dragLeftHandle(slider, 0.2f);
        editor.findViewById(R.id.sv_video_edit_clipping_confirm).performClick();
        Screens.idle();

        com.zaltatro.svedit.entity.MaterialEditPlayerItem clip = SvEditSessionManager.getInstance().getMaterialList().get(0);
        assertEquals(2000, clip.getSourceStart(), 50);
        assertEquals(10000, clip.getDisplayEnd(), 50);
        assertEquals(8000, clip.getEffectiveDuration(), 50);
        assertTrue(SvEditSessionManager.getInstance().hasClip());

        Screens.clickText(root, "截取");
        dragLeftHandle(slider, 0.3f);
        editor.findViewById(R.id.sv_video_edit_clipping_cancel).performClick();
        Screens.idle();
        assertEquals(2000, clip.getSourceStart(), 50);
        assertEquals(8000, clip.getEffectiveDuration(), 50);
    }

    @Test
    public void aCancelledTrimIsNotAppliedByALaterConfirm() {
        KG5singSvEditActivity editor = trimPanel();
        View root = editor.getWindow().getDecorView();

        SlideClippingView slider = editor.findViewById(R.id.sv_video_edit_func_clipping_slide_view);
        dragLeftHandle(slider, 0.3f);
        editor.findViewById(R.id.sv_video_edit_clipping_cancel).performClick();
        Screens.idle();

        // Opening the panel again and confirming without a drag keeps the whole clip.
        Screens.clickText(root, "截取");
        editor.findViewById(R.id.sv_video_edit_clipping_confirm).performClick();
        Screens.idle();

        com.zaltatro.svedit.entity.MaterialEditPlayerItem clip = SvEditSessionManager.getInstance().getMaterialList().get(0);
        assertEquals(0, clip.getSourceStart(), 50);
        assertEquals(10000, clip.getEffectiveDuration(), 50);
        assertFalse(SvEditSessionManager.getInstance().hasClip());
    }
}
