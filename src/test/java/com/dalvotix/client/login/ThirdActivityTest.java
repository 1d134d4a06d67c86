package com.dalvotix.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvotix.client.login.fragment.LoginFragment;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Older third-party landing: after a social sign-in the page offers "new user" and
 * "bind an existing account" as two radio pages; the bind page is the sign-in form of an existing
 * account. The sign-in SDKs are stand-ins, so the page is started as its caller would, with the
 * ThirdPartyInfo in the extra.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdActivityTest {

    /** The page the pager adapter made primary (the one the user sees), or null. */
    private static Fragment shownPage(ThirdActivity page) {
        Fragment shown = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && fragment.getUserVisibleHint()) {
                assertEquals("two pages shown", null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void theBindRadioShowsTheSignInOfAnExistingAccount() {
        ThirdPartyInfo info = new ThirdPartyInfo("qq", "openid-1", "token-1", "7200");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdActivity.class);
        intent.putExtra("com.dalvotix.client.login.thirdinfo", info);
        ThirdActivity page = Screens.open(ThirdActivity.class, intent);
        assertEquals("openid-1", page.getThirdInfo().getOpenId());

        // the new-user page comes first
        Fragment first = shownPage(page);
        assertNotNull(first);
        assertFalse(first instanceof LoginFragment);

        Screens.view(page, "rd_third_bind_user").performClick();
        Screens.idle();
        Fragment bind = shownPage(page);
        assertTrue(String.valueOf(bind), bind instanceof LoginFragment);

        // and back to the new-user page, the same one as before
        Screens.view(page, "rd_third_new_user").performClick();
        Screens.idle();
        assertSame(first, shownPage(page));
    }
}
