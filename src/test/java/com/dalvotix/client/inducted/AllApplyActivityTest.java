/*
 * Walks a certified account through the musician application from the intro page to the musician
 * centre. It calls the pages' JS bridge methods directly instead of running scripts. The album
 * comes from the Album provider, registered under the MediaStore authority, so the app's picker
 * lists exactly one photo. The cropper never runs: the test writes the crop output file itself and
 * returns the result to the activity. The static photo path is shared by choosePhoto, which sets
 * it, and Album.query, which reports it. After each test the download service is unbound and the
 * login flag cleared; the server stops after the class.
 */
package com.dalvotix.client.inducted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.ApiServer;

/**
 * Applying to become a musician, past the identity page: a real-name certified user who is no musician (the
 * catalogue's Zhou Ming) picks an identity on the join page (weblistener.musicianApply), reads the
 * agreement for 5 seconds, fills the basic information with a photo from the phone's album (the
 * app's own picker over MediaStore, then the system cropper), submits for review and ends in the
 * musician centre, which shows the application under review.
 */
@RunWith(RobolectricTestRunner.class)
public class AllApplyActivityTest {

    /**
     * Set by choosePhoto before the provider is registered; Album.query puts it in the _data
     * column. It is null until the first choosePhoto.
     */
    private static String photo;

    /** The phone's photo library (MediaStore, a stand-in provider): one picture in the camera folder. */
    public static class Album extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order and always returns the same columns. Any URI
         * containing "thumbnails" gets an empty cursor; every other URI gets the one camera-folder
         * row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "bucket_id", "bucket_display_name", "_data", "date_modified"});
            if (!uri.toString().contains("thumbnails")) {
                rows.addRow(new Object[] {1, "cam", "Camera", photo, 1760000000});
            }
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Unbinds the download service the screens bound and clears the login flag set by
     * ServerSession.signIn, so the next test starts signed out.
     */
    @After
    public void signOut() {
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Returns the object each screen registered as "weblistener" on its wv_topic WebView. The
     * intro and identity pages each have one, and calling it stands in for the page's own script.
     */
    private static SingJsInterface page(Activity screen) {
        return (SingJsInterface) shadowOf((WebView) Screens.view(screen, "wv_topic")).getJavascriptInterface("weblistener");
    }

    /** The album's picture, chosen in the app's picker and cropped by the system's cropper. */
    private static void choosePhoto(AllApplyActivity apply) throws Exception {
        // The file only has to exist at the path the album reports; its three bytes are not an
        // image.
        photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "me.jpg").getPath();
        Files.write(new File(photo).toPath(), new byte[] {1, 2, 3});
        // From here on, content queries to the MediaStore authority are answered by Album.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        // Granted before the tap, so the photo row opens the picker instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.view(apply, "item_photo").performClick();
        ShadowActivity.IntentForResult choose = shadowOf(apply).getNextStartedActivityForResult();
        ImageGridChoiceActivity picker = Screens.open(ImageGridChoiceActivity.class, choose.intent);
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        Screens.until(() -> {
            Screens.texts(picker.getWindow().getDecorView()); // lays the grid out
            return grid.findViewHolderForAdapterPosition(1) != null; // after the camera's tile
        });
        // Position 1 is the album's single photo.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the photo finishes the picker with RESULT_OK right away, with no confirm step.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's own result intent back to the application screen, as if the picker
        // had returned to it.
        shadowOf(apply).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(apply).getNextStartedActivityForResult();
        // Receiving the picked photo makes the application screen start the system crop action on
        // that file's URI.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(new File(photo)), crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the cropped file where the crop intent's EXTRA_OUTPUT points, the way a cropper
        // would, and then returns that URI as the result data.
        Files.write(new File(cropped.getPath()).toPath(), new byte[] {4, 5, 6});
        shadowOf(apply).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        Screens.idle();
    }

    /**
     * The steps are fragments of one activity that are shown and hidden. This returns the first
     * one of the given type that is not hidden, or null if there is none.
     */
    private static Fragment shown(AllApplyActivity apply, Class<? extends Fragment> type) {
        for (Fragment fragment : apply.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void aCertifiedUserAppliesAsASingerAndIsInReview() throws Exception {
        // This account is a real-name certified user who is not yet a musician, so agreeing leads
        // to the basic-information step and not to certification.
        ServerSession.signIn("13800000002");
        PropagandaActivity intro = Screens.open(PropagandaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PropagandaActivity.class));
        page(intro).musicianJoin();
        // musicianJoin may reach the server before it starts the identity page, so the test waits
        // until an activity has been started before following it.
        Screens.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Activity identity = Screens.follow(intro);
        assertEquals(IdentityActivity.class, identity.getClass());
        // the join page's choice: 2002, the catalogue's 歌手
        page(identity).musicianApply(2002);
        AllApplyActivity apply = (AllApplyActivity) Screens.follow(identity);
        assertTrue(Screens.texts(apply.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("阅读协议", "实名认证", "基础信息", "提交审核")));

        // the agreement page has loaded; its button unlocks after 5 seconds
        WebView agreement = (WebView) Screens.view(apply, "wv_topic");
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the last
        // URL; this is the call that starts the 5-second lock.
        shadowOf(agreement).getWebViewClient().onPageFinished(agreement, shadowOf(agreement).getLastLoadedUrl());
        // Six seconds of looper time passes the 5-second mark, so the agree button is enabled when
        // it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Screens.clickText(apply.getWindow().getDecorView(), "阅读并同意");
        Screens.until(() -> shown(apply, BasicInfoFragment.class) != null && apply.findViewById(R.id.item_photo) != null);

        choosePhoto(apply);
        ((EditText) Screens.view(apply, "et_nickname")).setText("Zhou Ming");
        // Each pick confirms the dialog's first choice; the expected texts are the first type,
        // area and genre the server offers.
        assertEquals("个人", ModifyActivityTest.pick(apply, "item_type", "tv_type"));
        assertEquals("内地", ModifyActivityTest.pick(apply, "item_prefecture", "tv_prefecture"));
        assertEquals("流行", ModifyActivityTest.pick(apply, "item_schools", "tv_schools"));
        ((EditText) Screens.view(apply, "et_introduce")).setText(
                "I write songs about small towns, long roads and the people I meet on the way home.");
        ((EditText) Screens.view(apply, "et_phone")).setText("13800000002");
        ((EditText) Screens.view(apply, "et_vrcode")).setText("1234");
        ((EditText) Screens.view(apply, "et_email")).setText("zhouming@mail.example");
        // Submits the form; the wait below ends only when the success fragment is the one shown.
        Screens.view(apply, "nextLayout").performClick();
        Screens.until(() -> shown(apply, SubmitSuccessFragment.class) != null);

        // The success step's next button finishes the application screen and the identity screen
        // and opens the musician centre.
        shown(apply, SubmitSuccessFragment.class).getView().findViewById(R.id.next).performClick();
        Screens.idle();
        assertTrue(apply.isFinishing());
        assertTrue(identity.isFinishing());
        Activity centre = Screens.follow(apply);
        assertEquals(MusicianCenterActivity.class, centre.getClass());
        // The centre loads the status from the server, so the test waits until the under-review
        // text appears.
        Screens.until(() -> Screens.shows(centre.getWindow().getDecorView(), "身份审核中"));
        assertTrue(Screens.shows(centre.getWindow().getDecorView(), "身份审核中"));
    }
}
