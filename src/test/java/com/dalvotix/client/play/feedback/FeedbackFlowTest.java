/*
 * Walks a play-problem report from the chooser to the server. The chooser opens with a Song extra,
 * its play row starts the form, an empty submit is refused with a toast, and a filled submit sends
 * one record. The test reads that record back from the test server's store and checks it field by
 * field.
 */
package com.dalvotix.client.play.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ApiServer;
import server.MusicRoutes;

/**
 * Report a playback problem: the player's menu opens FeedbackChooseActivity
 * with the playing Song (as NewPlayActivity does); the "play" row opens FeedbackActivity with
 * type 2; the form asks for a description before it sends, then FeedbackSubmitter sends the
 * report (other/insertappproblem), "问题已提交..." is shown and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {

    @Test
    public void aPlayProblemIsRefusedWithoutADescriptionThenReachesTheServer() throws Exception {
        // The returned server is kept because its store is where the sent reports are read back.
        ApiServer server = ApiServer.start();
        Song song = new Song(5001, "yc");
        song.setName("Morning River");
        Bundle bundle = new Bundle();
        bundle.putSerializable("Song", song);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackChooseActivity.class).putExtras(bundle);
        FeedbackChooseActivity choose = Screens.open(FeedbackChooseActivity.class, intent);

        choose.findViewById(R.id.rl_bofang).performClick();
        Activity form = Screens.follow(choose);
        assertTrue(form instanceof FeedbackActivity);
        assertEquals("播放问题描述", String.valueOf(((TextView) form.findViewById(R.id.client_layer_title_text)).getText()));
        ((RadioButton) form.findViewById(R.id.rb_net_type1)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_net_operator3)).setChecked(true);

        form.findViewById(R.id.bt_submit).performClick();
        Screens.idle();
        assertTrue(Screens.toasted("问题描述还未填哦"));
        // Counted after the refused submit, so the before-plus-one check below ties exactly one
        // new record to the completed submit.
        int before = MusicRoutes.of(server.getStore()).problems().size();

        ((EditText) form.findViewById(R.id.et_describe)).setText("播放到一半就停了");
        form.findViewById(R.id.bt_submit).performClick();
        // Sending is asynchronous, so the form closing is the sign that the answer came back, and
        // the toast is checked only then.
        Screens.until(form::isFinishing);
        assertTrue(Screens.toasted("问题已提交，我会鞭策开发君修改问题的"));
        List<JsonObject> problems = MusicRoutes.of(server.getStore()).problems();
        assertEquals(before + 1, problems.size());
        // The newest record is the last in the list.
        JsonObject sent = problems.get(problems.size() - 1);
        assertEquals("5001", sent.get("sid").getAsString());
        // The "yc" song goes out as songtype 1 and the play row as type 2; nettype and operator
        // are the values the two checked radios produce.
        assertEquals("1", sent.get("songtype").getAsString());
        assertEquals("2", sent.get("type").getAsString());
        assertEquals("1", sent.get("nettype").getAsString());
        assertEquals("1", sent.get("operator").getAsString());
        assertEquals("播放到一半就停了", sent.get("description").getAsString());
        // Only the form closes; the chooser stays open.
        assertFalse(choose.isFinishing());
    }
}
