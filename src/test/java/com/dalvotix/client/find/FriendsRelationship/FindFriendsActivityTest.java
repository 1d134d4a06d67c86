/*
 * Runs the phone-contacts friend screen against the test server with a fake address book. The test
 * signs in, follows one user through FollowApi and waits for its callback, grants the contact
 * permissions and registers PhoneContacts under the contacts authority. Only then does it open
 * FindFriendsActivity, so the screen's upload sees both the follow and the contacts. The three
 * list fragments are found through the fragment manager, and the last check reads the server's
 * store rather than the screen.
 */
package com.dalvotix.client.find.FriendsRelationship;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.VolleyError;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.jalratia.wsing.json.JsonResponseListener2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * 手机通讯录 (FindFriendsActivity with action_friends 1, as 添加关注's entry opens
 * it). With the contacts readable, the phone's contacts are uploaded (FriendsChain/SaveFriends)
 * and come back split (FriendsChain/list) into 待关注 (users not followed yet), 可邀请 (numbers of
 * no user) and 已关注; 一键关注 follows all of 待关注 (FriendsChain/MutiAttent).
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsActivityTest {

    /** The phone's address book: two numbers of users here, one of nobody. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same three rows for every query, whatever the uri, selection or sort, in a
         * cursor whose columns are the caller's projection. MatrixCursor.addRow throws unless that
         * projection has exactly four columns. One number is written with spaces and two are
         * plain.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {1, "Lin", "138 0000 0001", "lin"});
            rows.addRow(new Object[] {2, "Chen", "13800000003", "chen"});
            rows.addRow(new Object[] {3, "Aunt May", "13900000009", "may"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Logs out after each test so the signed-in session does not carry into later tests in the
     * same process.
     */
    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Returns the root view of the first fragment of the given class the activity's fragment
     * manager holds, or null while there is none, which the wait below tolerates.
     */
    private static View tab(FindFriendsActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void contactsAreSplitIntoToFollowToInviteAndFollowedAndAllAreFollowedAtOnce() throws Exception {
        // The follow is made and awaited through its success callback before anything else. An
        // error leaves the flag false, so the wait does not pass on that path.
        final int me = ServerSession.signIn("13800000002");
        // Zhou Ming follows Chen Xi already
        final boolean[] followed = new boolean[1];
        FollowApi.getInstance().createFollow("1003", UserApi.getLoginSign(RuntimeEnvironment.getApplication()), 1, "test",
                new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject json, int what) {
                        followed[0] = true;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int what) {
                    }
                });
        Screens.until(() -> followed[0]);
        // Grants the permissions and installs the fake provider before the screen opens, so it
        // finds the contacts readable and gets the three fake rows under
        // ContactsContract.AUTHORITY.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindFriendsActivity.class)
                .putExtra("phoneBindStatus", 1).putExtra("action_friends", 1);
        final FindFriendsActivity screen = Screens.open(FindFriendsActivity.class, intent);
        // The wait needs the followed fragment to exist and show the already-followed user, and
        // the to-follow fragment to show the other contact's user. These lists fill only after the
        // server calls return.
        Screens.until(() -> tab(screen, FriendsCareListFragment.class) != null
                && Screens.shows(tab(screen, FriendsCareListFragment.class), "Chen Xi")
                && Screens.shows(tab(screen, FriendsNoCareListFragment.class), "Lin Yue"));
        View toFollow = tab(screen, FriendsNoCareListFragment.class);
        assertTrue(Screens.texts(toFollow).toString(), Screens.shows(toFollow, "Lin Yue"));
        assertTrue(Screens.shows(tab(screen, FriendsInviteListFragment.class), "Aunt May"));
        assertTrue(Screens.shows(tab(screen, FriendsCareListFragment.class), "Chen Xi"));

        // all_care is the follow-all button. After its success toast, the test checks the server's
        // store for a follow from the signed-in user to user 1001.
        toFollow.findViewById(R.id.all_care).performClick();
        Screens.until(() -> Screens.toasted("一键关注成功"));
        assertTrue(Screens.toasted("一键关注成功"));
        assertTrue(server.LiveRoutes.of(ApiServer.start().getStore()).follows(me, 1001));
    }
}
