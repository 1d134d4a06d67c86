/*
 * Outcome of one BindRequests call: a success flag and the message shown in toasts.
 */
package com.dalvotix.client.setting.bind;

public class BindAuthCodeResult {

    public boolean success;
    public String message;

}
