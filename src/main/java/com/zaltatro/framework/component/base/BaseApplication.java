package com.zaltatro.framework.component.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * The app's application logic, kept apart from the {@link Application} that Android creates:
 * that application constructs it with itself and the start-up facts, and hands on its
 * lifecycle calls ({@link #onCreate()}, {@link #onLowMemory()}, ...). Until then and after,
 * {@link #getBaseContext()} gives the application's context to code that has none.
 */
public abstract class BaseApplication {

  private static Context baseContext;

  private final Application application;
  private final int lastVersionCode;
  private final boolean debugMode;
  private final long appStartupTimeFromZygote;
  private final long appStartupTimeFromBindApplication;
  private final Intent clickNotificationIntent;

  public BaseApplication(Application application, int lastVersionCode, boolean debugMode,
      long appStartupTimeFromZygote, long appStartupTimeFromBindApplication,
      Intent clickNotificationIntent) {
    this.application = application;
    this.lastVersionCode = lastVersionCode;
    this.debugMode = debugMode;
    this.appStartupTimeFromZygote = appStartupTimeFromZygote;
    this.appStartupTimeFromBindApplication = appStartupTimeFromBindApplication;
    this.clickNotificationIntent = clickNotificationIntent;
    baseContext = application;
    KGLog.setDebug(debugMode);
  }

  /** The application's context, or null before an application has been set up. */
  public static Context getBaseContext() {
    return baseContext;
  }

  public Application getApplication() {
    return application;
  }

  public int getLastVersionCode() {
    return lastVersionCode;
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  public long getAppStartupTimeFromZygote() {
    return appStartupTimeFromZygote;
  }

  public long getAppStartupTimeFromBindApplication() {
    return appStartupTimeFromBindApplication;
  }

  public Intent getClickNotificationIntent() {
    return clickNotificationIntent;
  }

  public void onCreate() {
    if (application != null) {
      Context context = application.getApplicationContext();
      baseContext = context != null ? context : application;
    }
  }

  public void onLowMemory() {
  }

  public void onTrimMemory(int level) {
  }

  public void onTerminate() {
  }

  public void onConfigurationChanged(Configuration newConfig) {
  }
}
