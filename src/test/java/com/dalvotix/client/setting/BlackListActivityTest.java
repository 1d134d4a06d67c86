/*
 * Signs in and blocks user 1001 through VisitorPresenter. Then it opens SetActivity and follows
 * its blacklist entry to BlackListActivity, which must list that user. The user is removed with
 * the clean button and its confirmation dialog, and finally queryBlackStatus is polled until the
 * server reports arg1 0. The presenter callbacks only record results into lists; the test waits on
 * those lists because every request answers asynchronously.
 */
package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dalvotix.client.R;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.message.SetActivity;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A user blocked from the visitor page (VisitorPresenter.addToBlacklist) shows on the
 * blacklist that the notification and privacy settings open (user/BlackList); its remove button with the
 * confirmation takes them off it on the server (user/BlackPeople remove).
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    @Test
    public void aBlockedUserIsListedAndRemovedAgain() throws Exception {
        ServerSession.signIn("13800000003");
        // Only whether a code arrived is used: it marks that the block request has answered.
        List<Integer> answers = new ArrayList<>();
        User singer = new User();
        singer.setId(1001);
        new VisitorPresenter("test", (result, what) -> answers.add(what)).addToBlacklist(singer);
        Screens.until(() -> !answers.isEmpty());

        SetActivity set = Screens.open(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        set.findViewById(R.id.new_black_layout).performClick();
        // Picks up the activity that the click started, so its class and contents can be checked.
        Activity blacklist = Screens.follow(set);
        assertEquals(BlackListActivity.class, blacklist.getClass());
        Screens.until(() -> Screens.shows(blacklist.getWindow().getDecorView(), "Lin Yue"));
        assertTrue(Screens.texts(blacklist.getWindow().getDecorView()).toString(),
                Screens.shows(blacklist.getWindow().getDecorView(), "Lin Yue"));

        blacklist.findViewById(R.id.clean).performClick();
        // The remove button opens a confirmation dialog; bt_logout_dailog_exit is its confirming
        // button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.idle();
        List<LogicResult> status = new ArrayList<>();
        // Each poll clears the previous answer, queries afresh and pumps the looper up to 20 times
        // for the reply. It ends only on an answer whose arg1 is 0, since the server may apply the
        // removal after the dialog has closed.
        Screens.until(() -> {
            status.clear();
            new VisitorPresenter("check", (result, what) -> status.add(result)).queryBlackStatus(singer);
            for (int i = 0; i < 20 && status.isEmpty(); i++) {
                Screens.idle();
            }
            return !status.isEmpty() && status.get(0).getArg1() == 0;
        });
        assertEquals(0, status.get(0).getArg1());
    }
}
