/*
 * Checks UserStateDao's account store for the password login: saving a new name returns false,
 * saving that name again updates the row and returns true, and deleting returns true only while a
 * row exists.
 */
package com.dalvotix.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvotix.client.login.UserStateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Password login remembers accounts for the account drop-down. */
@RunWith(RobolectricTestRunner.class)
public class UserStateDaoTest {

    @Test
    public void accountIsAddedThenUpdatedAndForgotten() {
        UserStateDao dao = new UserStateDao(RuntimeEnvironment.getApplication());
        // False here marks an insert; the true on the next save marks an update of the same
        // account, which leaves one row holding p2 and savePwd false.
        assertFalse(dao.saveUser(new UserStateInfo("u", "p1", true)));
        assertTrue(dao.saveUser(new UserStateInfo("u", "p2", false)));
        List<UserStateInfo> users = dao.getAllUsers();
        assertEquals(1, users.size());
        assertEquals("p2", users.get(0).getPwd());
        assertFalse(users.get(0).isSavePwd());
        assertTrue(dao.deleteUser("u"));
        assertFalse(dao.deleteUser("u"));
        assertEquals(0, dao.getAllUsers().size());
    }
}
