/*
 * Checks choosing a page background on ModifyBackgroundActivity, opened with the UBG extra naming
 * the background in use. A Listener is registered on the default EventBus before the screen opens
 * and removed in finally, so a failed assertion cannot leave it registered for later tests.
 * Tapping the in-use preset must toast 正在使用中 and keep the screen open. Tapping another preset must
 * finish the screen and post exactly one IndexedValue with code 3 and the new address. To find a
 * button, useButton scrolls the RecyclerView found by list and walks the view tree with
 * useButtons.
 */
package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.ypy.eventbus.EventBus;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** Change my page background (空间背景), opened as AlterUserInfoActivity opens it, with UBG the current one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyBackgroundActivityTest {

    /** What AlterUserInfoActivity hears: the new background's address. */
    public static class Listener {
        /**
         * Every IndexedValue the bus delivers while the listener is registered, in delivery order.
         */
        final List<IndexedValue> heard = new ArrayList<>();

        /**
         * This EventBus calls a method of this name on the main thread for each posted event of
         * the parameter's type.
         */
        public void onEventMainThread(IndexedValue value) {
            heard.add(value);
        }
    }

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /**
     * Depth-first walk that collects each view with the given id and a non-null tag. Untagged
     * views are skipped because matching by position relies on the tag.
     */
    private static void useButtons(View view, int id, List<View> found) {
        if (view.getId() == id && view.getTag() != null) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                useButtons(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Returns the first RecyclerView found depth-first, or null. useButton calls it without a null
     * check, so the screen must contain one.
     */
    private static android.support.v7.widget.RecyclerView list(View view) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The use button of the grid cell at this adapter position. */
    private static View useButton(ModifyBackgroundActivity screen, int position) {
        View root = screen.getWindow().getDecorView();
        // each generated cell fills the list's height: bring the cell into view first
        list(root).scrollToPosition(position);
        Screens.texts(root);
        Screens.texts(root);
        List<View> found = new ArrayList<>();
        // The use_but id is resolved by name at run time in the screen's package.
        useButtons(root, screen.getResources().getIdentifier("use_but", "id", screen.getPackageName()), found);
        for (View view : found) {
            // Only an Integer tag equal to the position matches; a tag of any other type, such as
            // the String "0", never does.
            if (Integer.valueOf(position).equals(view.getTag())) {
                return view;
            }
        }
        // The message gives the number of tagged buttons found, which shows whether the row was
        // missing or only its tag differed.
        throw new AssertionError("no use button at " + position + " among " + found.size());
    }

    @Test
    public void aFreePresetBecomesMyBackgroundAndTheOneInUseIsNotSentAgain() throws Exception {
        ServerSession.signIn("13800000002");
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyBackgroundActivity.class);
            // The UBG address is what the screen treats as the current background; here it makes
            // row 0 the one in use.
            intent.putExtra("UBG", "http://img.example/bg/31.jpg");
            ModifyBackgroundActivity screen = Screens.open(ModifyBackgroundActivity.class, intent);
            View root = screen.getWindow().getDecorView();
            // 晨光 showing means the preset rows have loaded.
            Screens.until(() -> Screens.texts(root).contains("晨光"));
            assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("空间背景"));

            // rows: 晨光 (in use), the custom cell the task puts second, 星空, 金色年华
            useButton(screen, 0).performClick();
            Screens.idle();
            assertTrue(Screens.toasted("正在使用中"));
            // The screen stays open after the in-use tap; only choosing a different background
            // closes it.
            assertFalse(screen.isFinishing());

            useButton(screen, 2).performClick();
            Screens.until(screen::isFinishing);
            assertTrue(screen.isFinishing());
            // Exactly one event proves that the earlier tap on the in-use row posted nothing.
            assertEquals(1, listener.heard.size());
            assertEquals(3, listener.heard.get(0).code);
            // Row 2 (星空 in the row order above) carries the address 32.jpg, which is sent with
            // code 3.
            assertEquals("http://img.example/bg/32.jpg", listener.heard.get(0).payload);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
