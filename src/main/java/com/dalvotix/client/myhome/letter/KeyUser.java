/*
 * Pairs a search keyword with the users it matched; both fields are public as well as readable
 * through getters, and the no-argument constructor leaves them null.
 */
package com.dalvotix.client.myhome.letter;

import com.dalvotix.client.model.User;

import java.util.ArrayList;

public class KeyUser {
    public String keyWord;

    public ArrayList<User> users;

    public KeyUser() {

    }

    public KeyUser(String keyWordString, ArrayList<User> users) {
        super();
        this.keyWord = keyWordString;
        this.users = users;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    @Override
    public String toString() {
        return "KeyUser [keyWordString=" + keyWord + ", users=" + users + "]";
    }

}
