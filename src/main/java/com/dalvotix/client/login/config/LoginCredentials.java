/*
 * Plain holder that pairs a username with a password in public, mutable fields.
 */
package com.dalvotix.client.login.config;

public class LoginCredentials {
    public String username;
    public String password;

    public LoginCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
