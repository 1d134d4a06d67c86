/*
 * Carries a page number together with an ArrayList of users, both in public fields.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.User;

import java.util.ArrayList;

public class UserPage {
    public int page;
    public ArrayList<User> users;

    public UserPage(int page, ArrayList<User> users) {
        this.page = page;
        this.users = users;
    }
}
