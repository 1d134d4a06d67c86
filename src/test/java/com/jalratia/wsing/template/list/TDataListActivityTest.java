/*
 * Drives the paged list screen against the test server. It signs a user in and creates a follow of
 * 1001, so the followings list has a name to show once loaded, then opens that list with the
 * connection cut. It asserts the no-network page of the state flipper, a toast on a tap while
 * still offline, and a load after the connection returns. The finally block restores the previous
 * network info and logs out, because both live in the shared application.
 */
package com.jalratia.wsing.template.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.FansListActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.jalratia.wsing.http.JsonResponseListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The paged list template (TDataListActivity, here under the followings list
 * FansListActivity). Opened offline with nothing shown, it shows the no-network view; a tap on it
 * while still offline only says so; once online, the tap loads the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TDataListActivityTest {

    /**
     * Sets the active NetworkInfo on the shadow ConnectivityManager: a connected Wi-Fi info when
     * on is true, and null when it is false, which callers asking for the active network see as
     * offline.
     */
    private static void network(Application app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void anOfflineListShowsTheNoNetworkViewAndItsTapLoadsOnceOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Saved so the finally block can put back whatever network state the environment had.
        NetworkInfo before = cm.getActiveNetworkInfo();
        User me = new User();
        me.setId(ServerSession.signIn("13800000003"));
        try {
            // A one-slot array, because the anonymous listener can only write through an
            // effectively final local; null means no reply yet.
            final JSONObject[] answer = new JSONObject[1];
            FollowApi.getInstance().createFollow("1001", UserApi.getLoginSign(app), 1, "test", new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject json, int reqCode) {
                    answer[0] = json;
                }

                @Override
                public void onErrorResponse(VolleyError error, int reqCode) {
                }
            });
            // Waits for the follow reply before opening the list; the error callback stores
            // nothing, so a failed request never fills the slot.
            Screens.until(() -> answer[0] != null);

            Intent intent = new Intent(app, FansListActivity.class);
            // Extras the list screen is given: the "listfriends" type, the signed-in id, the User
            // serialized in a bundle, and isHome false.
            intent.putExtra("Type", "listfriends");
            intent.putExtra("ID", me.getId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("User", me);
            intent.putExtras(bundle);
            intent.putExtra("isHome", false);

            // Cut before opening, so the very first load happens offline.
            network(app, false);
            FansListActivity list = Screens.open(FansListActivity.class, intent);
            Screens.idle();
            ViewFlipper states = list.findViewById(R.id.data_error);
            View noNetwork = list.findViewById(R.id.no_wifi);
            // Child 2 of the data_error flipper is the no-network view, and it must stay enabled
            // for the taps below to reach its listener.
            assertEquals(2, states.getDisplayedChild());
            assertTrue(noNetwork.isEnabled());

            noNetwork.performClick();
            // Still offline, the tap only shows the err_no_net toast.
            assertTrue(Screens.toasted(list.getString(R.string.err_no_net)));

            network(app, true);
            // The same view tapped again once online triggers the load; the wait ends when the
            // followed account's name appears among the window's texts.
            noNetwork.performClick();
            Screens.until(() -> Screens.texts(list.getWindow().getDecorView()).contains("Lin Yue"));
            assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("Lin Yue"));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(before);
            MyApplication.getMyApplication().logout();
        }
    }
}
