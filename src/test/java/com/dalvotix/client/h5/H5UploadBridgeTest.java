/*
 * Drives the H5 image-upload bridge from a signed-in session. It opens a topic page, finds its
 * H5Fragment2 and the WebView's "weblistener" interface, and calls pickImages the way the page's
 * script would. It then checks the extras on the picker intent and feeds back an empty result and
 * then a real JPEG through onActivityResult with request code 325. Finally it polls the last
 * script the app evaluated in the WebView. The finally block logs out, so a failed assertion does
 * not leave the session signed in for the tests that follow.
 */
package com.dalvotix.client.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.H5Fragment2;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * An H5 page asks the app (its "weblistener" bridge) to pick images; H5UploadBridge
 * opens the image picker for result 325 with the page's limit and id, uploads what was picked to
 * choosesong/uploadimage and answers the page on the main thread with WSing.callByApp.uploadSuccess
 * and the images' addresses. An empty pick is refused with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class H5UploadBridgeTest {

    /** The last script the app ran in the page (TopicWebView evaluates javascript: calls). */
    private static String lastScript(WebView web) {
        // Robolectric keeps only the most recent evaluated script, and null before any has run.
        // The null is mapped to "" so the contains checks in the polling loop cannot throw.
        String script = shadowOf(web).getLastEvaluatedJavascript();
        return script == null ? "" : script;
    }

    @Test
    public void picturesPickedForThePageAreUploadedAndTheirAddressesGoBack() throws Exception {
        ServerSession.signIn("13800000001");
        try {
            Topic<String> topic = new Topic<>("7", "活动", "http://web.example/topic/7.html", "", -1L, "");
            FarmTopicActivity page = Screens.open(FarmTopicActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FarmTopicActivity.class).putExtra("topic", topic));
            // Scans every attached fragment and keeps the last H5Fragment2 it finds; if none is
            // attached, the assertNotNull below fails the test.
            H5Fragment2 h5 = null;
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof H5Fragment2) {
                    h5 = (H5Fragment2) f;
                }
            }
            assertNotNull(h5);
            WebView web = h5.getView().findViewById(R.id.wv_topic);
            // The shadow returns the object the fragment registered with addJavascriptInterface,
            // so these calls reach the same code a page script would.
            SingJsInterface bridge = (SingJsInterface) shadowOf(web).getJavascriptInterface("weblistener");
            assertNotNull(bridge);

            // The limit 3 and the id "m1" must come back as extras on the picker intent, and "m1"
            // again as the last argument of the success script.
            bridge.pickImages(3, "m1");
            // Runs whatever pickImages posted to the main looper before the started activity is
            // read.
            Screens.idle();
            ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(3, picker.intent.getIntExtra("UPLOAD_IMG_SIZE", 0));
            assertTrue(picker.intent.getBooleanExtra("MULTI_SELECT", false));
            assertEquals("m1", picker.intent.getStringExtra("UPLOAD_IMG_ID"));

            // nothing picked
            h5.onActivityResult(325, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_IMG_PATH", new ArrayList<String>()));
            // The toast is checked without waiting, so the empty pick has to be refused within
            // onActivityResult itself.
            assertTrue(Screens.toasted("选择图片失败"));

            // A real 400×300 JPEG is written so the upload has a decodable image; the "400x300"
            // assertion below expects these dimensions in the returned address.
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ArrayList<String> picked = new ArrayList<>();
            picked.add(photo.getPath());
            h5.onActivityResult(325, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("RESULT_IMG_PATH", picked).putExtra("UPLOAD_IMG_ID", "m1"));
            // Stops on either outcome, so a failed upload ends the wait at once and its script
            // appears in the assertion messages below.
            Screens.until(() -> lastScript(web).contains("uploadSuccess") || lastScript(web).contains("uploadFail"));
            String script = lastScript(web);
            assertTrue(script, script.startsWith("WSing.callByApp.uploadSuccess("));
            assertTrue(script, script.contains("img.example") && script.contains("400x300"));
            assertTrue(script, script.endsWith(",\"m1\");"));
        } finally {
            // Clears the session that signIn created, even when an assertion above has failed.
            MyApplication.getMyApplication().logout();
        }
    }
}
