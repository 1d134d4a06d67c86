package com.dalvotix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.dalvotix.client.teenagers.TeenyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, as Android runs it: the manifest's Application (created and started by the
 * host), then the launcher activity from its launch intent, then each screen that the code itself
 * starts, answering the agreement as a user who agrees. Each screen's activity and visible texts are
 * printed and a screenshot is saved under target/start/.
 * Run: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final File shots = new File("target/start");
    private int screen;

    @Test
    public void launcherReachesTheMainScreen() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        CharSequence know = null, open = null;
        for (int step = 0; step < 6 && intent != null; step++) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = null;
            for (int wait = 0; wait < 5 && intent == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // the agreement and the permission prompt can be open together; the permission
                // prompt and its refuse dialog are answered "not now", which lets the start go on
                for (Dialog dialog : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
                    if (!dialog.isShowing()) continue;
                    show(dialog.getClass().getName(), dialog.getWindow().getDecorView());
                    View agree = dialog.findViewById(app.getResources().getIdentifier("yesTv", "id", app.getPackageName()));
                    View notNow = dialog.findViewById(app.getResources().getIdentifier("permission_close", "id", app.getPackageName()));
                    if (dialog instanceof TeenyDialog) {
                        know = ((TextView) dialog.findViewById(R.id.know_btn)).getText();
                        open = ((TextView) dialog.findViewById(R.id.open_teeny_btn)).getText();
                    }
                    dialog.dismiss();
                    if (agree != null) agree.performClick();
                    if (notNow != null) notNow.performClick();
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
            show(activity.getClass().getName(), activity.getWindow().getDecorView());
        }
        assertEquals("com.dalvotix.client.activity.MainActivity", activity.getClass().getName());
        if (know == null) {
            // the teen-mode check's answer can come after the start's screens: its notice then opens on the main screen
            com.dalvotix.client.testing.Screens.until(() -> ShadowDialog.getLatestDialog() instanceof TeenyDialog);
            Dialog teeny = ShadowDialog.getLatestDialog();
            if (teeny instanceof TeenyDialog) {
                show(teeny.getClass().getName(), teeny.getWindow().getDecorView());
                know = ((TextView) teeny.findViewById(R.id.know_btn)).getText();
                open = ((TextView) teeny.findViewById(R.id.open_teeny_btn)).getText();
                teeny.dismiss();
            }
        }
        // the teen-mode notice says on its buttons which closes it and which opens teen mode
        assertTrue("teen-mode notice's buttons: " + know + " / " + open,
                know != null && know.length() > 0 && open.length() > 0);
        // The main screen's other tabs, each as a user taps it in the bottom bar (R.id.main_radio),
        // then back to the home tab.
        for (String tab : new String[] {"musicbox", "find", "my", "dynamic"}) {
            View button = activity.findViewById(app.getResources().getIdentifier(tab, "id", app.getPackageName()));
            if (button == null) continue;
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(activity.getClass().getName() + "#" + tab, activity.getWindow().getDecorView());
        }
    }

    private void show(String name, View root) throws Exception {
        System.out.println("screen " + (++screen) + ": " + name);
        printTexts(root, "  ");
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shots.mkdirs();
        File file = new File(shots, screen + "-" + name.substring(name.lastIndexOf('.') + 1).replace('#', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
