/*
 * Holds a login status with an optional message; skipBackgroundService is a process-wide switch
 * that the login flows read.
 */
package com.dalvotix.client.login.model;

public class LoginState {
    public int status;
    public String message;
    public static boolean skipBackgroundService = false;


    public LoginState(int status) {
        this.status = status;
    }
    public LoginState(int status ,String message) {
        this.status = status;
        this.message = message;
    }
}
