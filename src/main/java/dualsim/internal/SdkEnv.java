/*
 * Holds process-wide SDK settings in static state: a string config map seeded with defaults, the
 * licence key, code and URL, and the application context. init checks the native helper, the
 * licence properties and a list of classes, then rewrites the version and channel entries in the
 * map. getConfig reads that map, and getAppContext needs a prior successful init. The ready flag
 * is separate and changes only through setReady.
 */
package dualsim.internal;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.sdk.licence.LicenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

import pelmelix.common.JniLicenceHelper;

@SdkMark(code = 58)
public class SdkEnv
{
  private static Context appContext;
  public static String kcUrl;
  public static String licenceCode;
  public static String licenceKey;
  public static final Lock initLock;
  private static boolean ready = false;
  private static Map<String, String> configMap;
  private static AtomicBoolean initDone;

  static {
    PlainHelloAlt.printHello();
    initLock = new ReentrantLock(true);
    configMap = new HashMap<String, String>();
    configMap.put("sdk_libname", "Kcsdk-2.0.9");
    configMap.put("pre_lib_path", null);
    configMap.put("softversion", "5.1.0");
    configMap.put("use_ip_list", "true");
    configMap.put("lc", TextUtils.isEmpty("LC_PLACEHOLDER") ? "" : "LC_PLACEHOLDER");
    configMap.put("channel", "null");
    configMap.put("platform", "default");
    configMap.put("pversion", "3");
    configMap.put("cversion", "2");
    configMap.put("hotfix", "0");
    configMap.put("sub_platform", "201");
    configMap.put("product", "76");
    configMap.put("pkgkey", "null");
    initDone = new AtomicBoolean(false);
  }

  /**
   * Returns null for unknown keys and also for "pre_lib_path", which is seeded with null.
   */
  public static String getConfig(String key)
  {
    try {
      String value = configMap.get(key);
      return value;
    }
    catch (Throwable e) {
    }return null;
  }

  public static boolean isReady()
  {
    return ready;
  }

  /**
   * Synchronized and guarded by initDone, so once a run succeeds, later calls return true
   * immediately. Every failure path returns false before initDone is set, so a failed init can be
   * retried.
   */
  public static synchronized boolean init(Context appC) {
    if (initDone.get()) {
      return true;
    }

    if ((appC == null) || (appC.getApplicationContext() == null)) {
      return false;
    }

    appContext = appC.getApplicationContext();

    if (!JniLicenceHelper.initWithContext(appContext)) {
      Logger.log("SdkEnv", "init JniEnv failed");
      return false;
    }

    // For example, an empty key and URL with a present code give missing = "key,kcurl". Each
    // present value is written to its public static field at once, even if init later fails.
    String missing = null;
    boolean licenceValid = true;
    if (LicenceManager.getInstance(appContext).checkLicence())
    {
      LicenceManager keyManager = LicenceManager.getInstance(appContext);
      String key;
      if (keyManager.licence == null) {
        key  = "";
      } else {
        key  = keyManager.licence.properties.getProperty("key");
      }

      LicenceManager codeManager = LicenceManager.getInstance(appContext);
      String code;
      if (codeManager.licence == null) {
        code = "";
      } else {
        code  = codeManager.licence.properties.getProperty("code");
      }

      LicenceManager urlManager = LicenceManager.getInstance(appContext);
      String url;

      if (urlManager.licence == null) {
        url = "";
      } else {
        url = urlManager.licence.properties.getProperty("kcurl");
      }

      // collects the names of all missing licence properties
      boolean complete = true;
      if (TextUtils.isEmpty(key)) {
        missing = "key";
        complete = false;
      } else {
        licenceKey = key;
      }

      if (TextUtils.isEmpty(code)) {
        if (missing == null)
          missing = "code";
        else {
          missing = missing + ",code";
        }

        complete = false;
      } else {
        licenceCode = code;
      }

      if (TextUtils.isEmpty(url)) {
        if (missing == null)
          missing = "kcurl";
        else {
          missing = missing + ",kcurl";
        }

        complete = false;
      } else {
        kcUrl = url;
      }

      if (!complete) {
        Logger.log("SdkEnv", "Licence is invalid(missing " + missing + "), Please contact EDP(Example Device Protection) group.");
        licenceValid = false;
      }
    } else {
      licenceValid = false;
    }

    if (!licenceValid) {
      Logger.log("SdkEnv", "init checkLisence failed");
      return false;
    }

    // ProguardConfig is an empty list, so checkClasses returns true unless entries are added to
    // it.
    if (!checkClasses(new ProguardConfig())) {
      Logger.log("SdkEnv", "init proguard config error");
      return false;
    }

    LicenceManager channelManager = LicenceManager.getInstance(appContext);
    String channel;
    if (channelManager.licence == null) {
      channel = "";
    } else {
      channel = channelManager.licence.properties.getProperty("lc_sdk_channel");
    }

    // A licence without the channel property gives the text "null", while a missing licence gives
    // an empty string.
    if (channel == null) {
      channel = "null";
    }

    Logger.log("SdkEnv", "channel ".concat(String.valueOf(channel)));

    String savedKey = licenceKey;
    String savedCode = licenceCode;
    kcUrl = kcUrl;
    licenceKey = savedKey;
    licenceCode = savedCode;

    // The default "5.1.0" splits on literal dots into pversion 5, cversion 1 and hotfix 0. Fewer
    // than three parts keep the seeded values.
    String[] versionParts = getConfig("softversion").trim().split("[\\.]");
    if (versionParts.length >= 3) {
      configMap.put("pversion", versionParts[0]);
      configMap.put("cversion", versionParts[1]);
      configMap.put("hotfix", versionParts[2]);
    }
    try
    {
      // the first six characters are the channel, the rest is stored as kc_channel
      if ((!TextUtils.isEmpty(channel)) && (channel.length() > 6))
      {
        // The suffix is taken before channel is shortened: "ABCDEF123" gives channel "ABCDEF" and
        // kc_channel "123". Six or fewer characters leave kc_channel unset.
        String kcChannel = channel.substring(6);
        channel = channel.substring(0, 6);
        configMap.put("kc_channel", kcChannel);
      }
    }
    catch (Throwable e) {
    }

    Map<String, String> map = configMap;
    if (channel == null) {
      channel = "null";
    }

    map.put("channel", channel);

    initDone.set(true);

    return true;
  }

  private static boolean checkClasses(List<String> classNames)
  {
    // An empty list passes. Otherwise the first class that fails to load logs an error and ends
    // the check with false.
    if (classNames.size() == 0) {
      return true;
    }

    for (String className : classNames) {
      try {
        Class.forName(className);
      } catch (Throwable e) {
        Logger.logError();
        return false;
      }
    }
    return true;
  }

  public static void setReady() {
    ready = true;
  }

  public static String getVersion()
  {
    return "5.1.0.5100";
  }

  public static Context getAppContext() {
    // Throws NullPointerException if no init call has got far enough to set appContext.
    return appContext.getApplicationContext();
  }
}
