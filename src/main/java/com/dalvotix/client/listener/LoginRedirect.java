/*
 * Single-method callback, toLogin, taking no arguments and returning nothing.
 */
package com.dalvotix.client.listener;

public interface LoginRedirect
{
    void toLogin();
}
