/*
 * Exercises the certification form opened with the "au" extra. One test switches between passport
 * and ID card and submits without a photo; the other opens the form signed out and checks how a
 * failed record fetch ends.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The legacy ID-document path: the certification form opened as
 * certify.ui.CertFailActivity opens it (extra "au"). The card type switches the number hint and
 * the selection mark; a submit without a document photo is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    /**
     * A card type counts as marked when the second child of its parent group is visible. The
     * parent must be a ViewGroup with at least two children, or getChildAt returns null and this
     * throws.
     */
    private static boolean marked(RadioButton type) {
        return ((ViewGroup) type.getParent()).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theCardTypeSetsTheHintAndASubmitWithoutPhotoIsRefused() throws Exception {
        ServerSession.signIn("13800000001");
        CertificationActivity page = Screens.open(CertificationActivity.class, new Intent().putExtra("au", 1));
        EditText number = page.findViewById(R.id.edit_card_num);
        RadioButton idCard = page.findViewById(R.id.idcard);
        RadioButton passport = page.findViewById(R.id.passport_card);

        passport.performClick();
        assertEquals("请输入您的护照号码", number.getHint().toString());
        assertTrue(marked(passport));
        assertTrue(!marked(idCard));

        idCard.performClick();
        assertEquals("请输入18位身份证号码", number.getHint().toString());
        assertTrue(marked(idCard));
        assertTrue(!marked(passport));

        ((EditText) page.findViewById(R.id.edit_name)).setText("Lin Yue");
        ((EditText) page.findViewById(R.id.edit_phone_num)).setText("13800000001");
        // The number has eighteen characters, matching the ID card hint, so the refusal below
        // comes from the missing photo and not from the number's length.
        number.setText("11010519491231002X");
        page.findViewById(R.id.client_layer_help_button).performClick();
        assertTrue(Screens.toasted("亲，您还未添加证件扫描照片"));
    }

    @Test
    public void aRefusedFetchOfTheRecordClosesTheLoadingAndSaysSo() throws Exception {
        ApiServer.start();
        // not signed in: the stand-in answers user/getcert with a failure
        CertificationActivity page = Screens.open(CertificationActivity.class, new Intent().putExtra("au", -1));
        // getLatestDialog returns null when no dialog was shown, so the page must already have
        // shown its loading dialog; the wait ends once that dialog is dismissed.
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The expected text is read from the app's server_err resource, so this check follows
        // whatever that string holds.
        assertTrue(Screens.toasted(page.getString(R.string.server_err)));
    }
}
