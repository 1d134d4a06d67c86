/*
 * Robolectric tests that drive MessageDetailActivity against the local ApiServer, signing in as
 * different accounts through ServerSession and opening the screen with an intent built by
 * conversationWith. The shows helper forces the conversation list to lay out before its texts are
 * read, and type fills the input and presses send. Server replies arrive asynchronously, so each
 * check first polls with Screens.until and then asserts, with the screen's texts as the failure
 * message. Tests share the server and the app's login: each test signs in itself, and signOut
 * clears the login afterwards.
 */
package com.dalvotix.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * A private-letter conversation, opened as MyLetterFragment opens a row of the
 * letter list (extras msg, position): the letters so far, then a letter typed and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

    /**
     * Runs once, after every test in the class, so a running server keeps its letters from one
     * test to the next.
     */
    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        // Clears the login after each test so that the next test's signIn starts from a signed-out
        // app.
        MyApplication.getInstance().logout();
    }

    /** The list row MyLetterFragment hands on: the conversation with the other user. */
    private static Intent conversationWith(String userId, String nickname) {
        MessageInfo message = new MessageInfo();
        message.setOtherUserId(userId);
        Letter other = new Letter();
        // The relation user's id is parsed from the same string as otherUserId, so both agree; a
        // non-numeric id throws NumberFormatException here, before any screen opens.
        other.setId(Long.parseLong(userId));
        other.setNickname(nickname);
        message.setRelationUser(other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", message);
        bundle.putInt("position", 0);
        intent.putExtras(bundle);
        return intent;
    }

    /** Whether the conversation list shows the text (the placeholder layout gives the list no height: lay out its rows). */
    private static boolean shows(MessageDetailActivity screen, String text) {
        View list = Screens.view(screen, "list_message_instation");
        // Exact 320 by 2000 specs give the list room to create its row views; without measure and
        // layout it has no children and no letter text can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        // Matches whole texts only, so "hi" does not match "hello there".
        return Screens.texts(list).contains(text);
    }

    private static void type(MessageDetailActivity screen, String text) {
        ((EditText) Screens.view(screen, "mEditText")).setText(text);
        // The text is set before the click, so send reads the typed letter.
        Screens.view(screen, "send").performClick();
    }

    @Test
    public void theConversationIsShownAndATypedLetterIsSent() throws Exception {
        ServerSession.signIn("13800000002");
        // Seeds a letter from the 13800000002 account to user 1003 through the app's own
        // MessageApi, so the conversation already holds a letter from the other side before the
        // screen opens.
        new MessageApi().sendLetter(UserApi.getLoginSign(RuntimeEnvironment.getApplication()), "1003", "hello there");
        ServerSession.signIn("13800000003");

        MessageDetailActivity screen = Screens.open(MessageDetailActivity.class, conversationWith("1002", "Zhou Ming"));
        View root = screen.getWindow().getDecorView();
        // The title comes from the nickname in the extras, "Zhou Ming" here.
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("Zhou Ming"));
        Screens.until(() -> shows(screen, "hello there"));
        assertTrue(Screens.texts(root).toString(), shows(screen, "hello there"));

        type(screen, "hi");
        Screens.until(() -> Screens.toasted("发送成功"));
        assertTrue(Screens.toasted("发送成功"));
        assertTrue(Screens.texts(root).toString(), shows(screen, "hi"));
        // the other side's conversation now holds it
        ServerSession.signIn("13800000002");
        // Signing back in as the sender and opening the reverse conversation checks that the sent
        // "hi" reached the server, not just the local list.
        MessageDetailActivity other = Screens.open(MessageDetailActivity.class, conversationWith("1003", "Chen Xi"));
        Screens.until(() -> shows(other, "hi") && shows(other, "hello there"));
        assertTrue(shows(other, "hi"));
    }

    @Test
    public void aRefusedLetterShowsTheReasons() throws Exception {
        ServerSession.signIn("13800000003");
        // a user the server does not know takes no letters
        MessageDetailActivity screen = Screens.open(MessageDetailActivity.class, conversationWith("9999", "Nobody"));
        type(screen, "hi");
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).toString(),
                Screens.texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("原因可能有：")));
    }

    @Test
    public void theSystemSessionIsTitledSystemMessage() throws Exception {
        ServerSession.signIn("13800000003");
        MessageDetailActivity screen = Screens.open(MessageDetailActivity.class, conversationWith("100000", "Helper"));
        View root = screen.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains(screen.getString(R.string.system_msg)));
        // The passed nickname must not appear: the title for user 100000 is the system-message
        // string alone.
        assertFalse(Screens.texts(root).toString(), Screens.texts(root).contains("Helper"));
    }

    @Test
    public void aFailedFirstLetterIsResentInItsOwnRow() throws Exception {
        ServerSession.signIn("13800000003");
        MessageDetailActivity screen = Screens.open(MessageDetailActivity.class, conversationWith("9999", "Nobody"));
        type(screen, "hi");
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal dialog is dismissed so the next latest dialog can be told apart from it.
        refused.dismiss();

        // the failed row's alert asks to resend it; confirmed, the letter goes again from that row
        View list = Screens.view(screen, "list_message_instation");
        assertTrue(shows(screen, "hi"));
        // The alert icon in the failed "hi" row starts the resend and asks for confirmation first.
        Screens.inRow(list, "hi", R.id.alert).performClick();
        Screens.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Screens.clickText(confirm.getWindow().getDecorView(), "确定");
        // Waits for a dialog newer than the confirmation; user 9999 still refuses, so a second
        // refusal dialog shows.
        Screens.until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != refused);
        // Called only to lay out the list so that the count below sees every row.
        shows(screen, "hi");
        // Exactly one "hi": the resend reuses the failed row instead of adding a second one.
        assertEquals(Screens.texts(list).toString(), 1, Screens.texts(list).stream().filter("hi"::equals).count());
    }
}
