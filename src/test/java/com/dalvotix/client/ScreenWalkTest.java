/*
 * Walks the app from its launch intent to the main screen and through its tabs, making every move
 * with Touch.tap. Screens are built one after another from the intent that the last one started.
 * Between builds the main looper is idled, and each shown dialog is saved and answered by the
 * first of its known controls that is shown. Each save numbers its files through the screen
 * counter, so the files under target/walk sort in the order of the walk.
 */
package com.dalvotix.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.search.SearchActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.Touch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start walked by touch on a phone of 360 by 740 dp: each control the walk uses is tapped as a finger
 * does (Touch.tap fails on one that is 0 px, off the screen or covered). Each screen's views, with their
 * sizes and places, and a picture of it are saved under target/walk/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    /**
     * Both the view dump and the picture of each save go here; the folder is made on the first
     * save.
     */
    private final File out = new File("target/walk");
    /**
     * Raised before each save, so the first saved screen is 1 and each file name is unique within
     * a run.
     */
    private int screen;

    @Test
    public void theStartAndTheMainTabsWorkByTouch() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most six screens are built, and the loop ends early once a screen has waited without
        // starting another, which leaves activity at the last screen reached.
        for (int step = 0; step < 6 && intent != null; step++) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // Up to five rounds of idling and answering dialogs, because a screen may start the
            // next one only after a dialog is answered.
            for (int wait = 0; wait < 5 && intent == null; wait++) {
                Screens.idle();
                // Iterates over a copy, because a tap can dismiss a dialog and change the shown
                // list while it is being walked.
                for (Dialog dialog : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
                    if (!dialog.isShowing()) continue;
                    save(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                    // The controls are tried in this order, and only the first that exists and is
                    // shown gets tapped, so each dialog gets at most one answer per round.
                    for (String answer : new String[] {"yesTv", "permission_close", "know_btn"}) {
                        View control = dialog.findViewById(app.getResources().getIdentifier(answer, "id", app.getPackageName()));
                        if (control != null && control.isShown()) { Touch.tap(control); break; }
                    }
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
            save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        }
        // The walk has to end on the main screen, so a start that stops on an earlier screen fails
        // here.
        assertEquals("com.dalvotix.client.activity.MainActivity", activity.getClass().getName());
        for (String tab : new String[] {"musicbox", "find", "my", "dynamic"}) {
            Touch.tap(activity.findViewById(app.getResources().getIdentifier(tab, "id", app.getPackageName())));
            save("MainActivity-" + tab, activity.getWindow().getDecorView());
        }
        // a control in each tab: the home tab's search box, 互动's 最新 list, 广场's refresh, 我的's sign-in,
        // and the sign-in screen's fields and button; then the bar's player disc
        View tabs = activity.findViewById(R.id.tab_content);
        // Looked up through shown, because hidden tab pages keep views with the same id and
        // findViewById could return one of those.
        Touch.tap(shown(tabs, R.id.titleLayout));
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Touch.tap(activity.findViewById(R.id.musicbox));
        Touch.tap(shown(tabs, R.id.btu_new));
        Touch.tap(activity.findViewById(R.id.find));
        Touch.tap(shown(tabs, R.id.refresh_button));
        Touch.tap(activity.findViewById(R.id.my));
        Touch.tap(shown(tabs, R.id.btu_login));
        Activity login = Screens.follow(activity);
        Screens.idle();
        save(login.getClass().getSimpleName(), login.getWindow().getDecorView());
        // Taps the two fields, the terms control and the login button in turn, so each one has to
        // be on screen and uncovered on the 360 by 740 dp screen.
        for (int id : new int[] {R.id.et_login_username, R.id.et_login_password, R.id.reg_use_term, R.id.bt_login_login}) {
            Touch.tap(shown(login.getWindow().getDecorView(), id));
        }
        // Back on the main screen, the bar's disc has to start PlayerActivity.
        Touch.tap(activity.findViewById(R.id.player));
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The view of the id that is shown (tabs' pages keep views of the same id). */
    private static View shown(View root, int id) {
        // Searches depth-first and returns the first view with the id that is shown, so a copy on
        // a hidden page or under a hidden parent is skipped; the result is null when nothing
        // matches.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void save(String name, View root) throws Exception {
        out.mkdirs();
        // For example, with screen at 4 and the name MainActivity-find, the files are
        // 4-MainActivity-find.txt and 4-MainActivity-find.png.
        String file = (++screen) + "-" + name;
        try (PrintWriter w = new PrintWriter(new File(out, file + ".txt"), "UTF-8")) {
            for (String line : Touch.dump(root)) w.println(line);
        }
        // Bitmap.createBitmap rejects a width or height of 0, so a view with no size yet is drawn
        // on a 1 by 1 bitmap and the save does not fail.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, file + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
