package com.zaltatro.api.env;

import android.app.Application;

/**
 * What the short-video module asks of its host app: the application, the signed-in user, and
 * where it may keep its files.
 */
public interface IBaseSvEnv {

    Application getContext();

    long getUserId();

    boolean isLogin();

    /** Whether native libraries are loaded with System.loadLibrary. */
    boolean needSystemLoadLib();

    String getRootPath();
}
