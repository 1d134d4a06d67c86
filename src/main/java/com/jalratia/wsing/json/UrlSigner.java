/*
 * Builds signed API URLs. It fills in a fixed set of common query parameters when they are
 * missing: app id, client version, client time in seconds, device id, uuid and device fingerprint.
 * It then adds an MD5 signature over ANDROID_KEY, the parameter string from
 * NewInstallTask.getSigna, the request body and ANDROID_KEY again. buildRequestUrl only adds the
 * parameters, while the signing entry points all end in signUrlWithBody. Parameters already on the
 * URL are never replaced.
 */
package com.jalratia.wsing.json;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.common.dfid.DeviceFingerId;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.NewInstallTask;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UrlSigner {
  public static final String KEY_APPID = "appid";
  public static final String KEY_CLIENTVER = "clientver";
  public static final String KEY_CLIENTTIME = "clienttime";
  public static final String KEY_MID = "mid";
  public static final String KEY_UUID = "uuid";
  public static final String KEY_DFID = "dfid";
  public static final String KEY_SIGNATURE = "signature";
  /**
   * Wraps the signed text on both sides in both signature branches below.
   */
  private static final String ANDROID_KEY = "YOUR_SIGNING_KEY";


  /**
   * Returns the given map unchanged; appId is not read.
   */
  public static LinkedHashMap<String, String> passThroughParams(LinkedHashMap<String, String> map, String appId) {
    return map;
  }

  /**
   * Opaque URIs have no query to read and are returned as they are, as is any URL that already has
   * a non-empty signature. All other URLs are signed with an empty body.
   */
  public static String signUrl(String url) {
    Uri uri = Uri.parse(url);
    if(uri != null && !uri.isOpaque()) {
      String signature = uri.getQueryParameter("signature");
      return !TextUtils.isEmpty(signature)?url:signUrlWithJson(url, (JSONObject)null);
    } else {
      return url;
    }
  }

  /**
   * Adds only the common parameters, with no signature, and returns the input string when
   * addCommonParams gives null.
   */
  public static String buildRequestUrl(String url) {
    Uri uri = addCommonParams(url);
    if(uri == null) {
     return url;
    } else {
      return uri.toString();
    }
  }

  private static Uri addCommonParams(String url) {
    Uri uri = Uri.parse(url);
    if(uri != null) {
      Uri.Builder builder = uri.buildUpon();

        // Opaque URIs are skipped, since reading their query parameters throws.
        if(!uri.isOpaque()) {
          DeviceInfo.ImeiInfo imeiInfo = DeviceInfo.getImei(MyApplication.getContext(), true);
          appendIfAbsent(uri, builder, KEY_APPID, "YOUR_APP_ID");
          appendIfAbsent(uri, builder, KEY_CLIENTVER, String.valueOf(610960));
          // Client time is in whole seconds; for example, 12345678 ms becomes 12345.
          appendIfAbsent(uri, builder, KEY_CLIENTTIME, String.valueOf(System.currentTimeMillis() / 1000L));
          if(imeiInfo != null) {
            appendIfAbsent(uri, builder, KEY_MID, DeviceInfo.toDecimalString(imeiInfo.content));
          } else {
            appendIfAbsent(uri, builder, KEY_MID, DeviceInfo.getDeviceId(MyApplication.getContext()));
          }

          appendIfAbsent(uri, builder, KEY_UUID, "-");
          appendIfAbsent(uri, builder, KEY_DFID, DeviceFingerId.getDeviceFingerIdValue());
          uri = builder.build();
        }

      return uri;
    } else {
      return null;
    }
  }

  /**
   * Checks the original uri rather than the builder, and treats an empty value as absent. A URL
   * with "mid=" therefore gets a second mid parameter appended.
   */
  private static void appendIfAbsent(Uri uri, Uri.Builder builder, String key, String defaultValue) {
    String params = uri.getQueryParameter(key);
    if(TextUtils.isEmpty(params)) {
      builder.appendQueryParameter(key, defaultValue);
    }
  }

  public static String nullToEmpty(String str) {
    return !TextUtils.isEmpty(str)?str:"";
  }

  /**
   * Each map entry is appended even if the key is already in the URL, and a null value becomes an
   * empty string. The result is then signed with an empty body.
   */
  public static String signUrlWithParams(String url, Map<String, String> paramMap) {
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    if(paramMap != null) {
      Set keySet = paramMap.keySet();
      if(keySet.size() > 0) {
        Iterator iterable = keySet.iterator();

        while(iterable.hasNext()) {
          String key = (String)iterable.next();
          if(paramMap.get(key) == null) {
            builder.appendQueryParameter(key, "");
          } else {
            builder.appendQueryParameter(key, paramMap.get(key));
          }
        }
      }
    }

    uri = builder.build();
    return signUrlWithJson(uri.toString(), (JSONObject)null);
  }

  public static String signUrlWithJson(String url, JSONObject jsonModel) {
    return signUrlWithBody(url, jsonModel != null?jsonModel.toString():"");
  }

  public static String signUrlWithBody(String url, String requestBody) {
    Uri uri = Uri.parse(url);
    // Insertion-ordered, so the URL's parameters keep their order, followed by any defaults added
    // below. getSigna sees them in this order.
    LinkedHashMap params = new LinkedHashMap();
    if(!uri.isOpaque()) {
      Set queryNames = uri.getQueryParameterNames();
      if(queryNames != null && queryNames.size() > 0) {
        Iterator iter = queryNames.iterator();

        while(iter.hasNext()) {
          String name = (String)iter.next();
          // If a name repeats, only its first value is kept.
          params.put(name, uri.getQueryParameter(name));
        }
      }
    }

    // Unlike appendIfAbsent, presence here depends on the key alone, so an empty value in the URL
    // stays as it is.
    if(!params.containsKey("appid")) {
      params.put(KEY_APPID, "YOUR_APP_ID");
    }

    if(!params.containsKey(KEY_CLIENTVER)) {
      params.put(KEY_CLIENTVER, String.valueOf(610960));
    }

    if(!params.containsKey(KEY_CLIENTTIME)) {
      params.put(KEY_CLIENTTIME, String.valueOf(System.currentTimeMillis() / 1000L));
    }

    DeviceInfo.ImeiInfo imeiInfo = DeviceInfo.getImei(MyApplication.getContext(), true);
    if(imeiInfo != null) {
      if(!params.containsKey(KEY_MID)) {
        params.put(KEY_MID, DeviceInfo.toDecimalString(imeiInfo.content));
      }
    } else if(!params.containsKey(KEY_MID)) {
      params.put(KEY_MID, DeviceInfo.getDeviceId(MyApplication.getContext()));
    }

    if(!params.containsKey(KEY_UUID)) {
      params.put(KEY_UUID, "-");
    }

    if(!params.containsKey(KEY_DFID)) {
      params.put(KEY_DFID, DeviceFingerId.getDeviceFingerIdValue());
    }
    // Bodies longer than 256 bytes are signed over their first 256 bytes only
    if(!TextUtils.isEmpty(requestBody) && requestBody.getBytes().length > 256) {
      // For example, a 300-byte body is signed over bytes 0 to 255, and the other 44 bytes are not
      // covered. Length is counted in bytes of the platform default charset.
      byte[] buffer = new byte[256];
      System.arraycopy(requestBody.getBytes(), 0, buffer, 0, 256);
      String signa = NewInstallTask.getSigna(params);
      byte[] data = concatBytes(
          ANDROID_KEY.getBytes(),signa.getBytes(),
          buffer,ANDROID_KEY.getBytes()
      );
      String digest = md5Hex(data);
      // Stored under the key that the next check tests, so the short-body branch is skipped.
      params.put("signature",digest);
    }
    // Runs only for bodies of 256 bytes or fewer, the empty body included, and only when the URL
    // carried no signature.
    if(!params.containsKey("signature")) {
      StringBuilder sb = new StringBuilder();
      sb.append(ANDROID_KEY);
      sb.append(NewInstallTask.getSigna(params));
      sb.append(requestBody);
      sb.append(ANDROID_KEY);
      params.put(KEY_SIGNATURE,NewInstallTask.md5(sb.toString()));
    }

    Uri.Builder builder = uri.buildUpon();
    Iterator keyIterator = params.keySet().iterator();

    while(keyIterator.hasNext()) {
      String key = (String)keyIterator.next();
      // Only parameters missing from the original URL are appended, so values already on it are
      // neither duplicated nor replaced.
      if(uri.getQueryParameter(key) == null) {
        builder.appendQueryParameter(key, (String)params.get(key));
      }
    }

    return builder.build().toString();
  }
  /**
   * Sums the lengths first, then copies each array right after the previous one. For example,
   * arrays of 3 and 2 bytes give 5 bytes, with the second array starting at offset 3.
   */
  private static byte[] concatBytes(byte[]... arrays) {
    int len = 0;
    for (int i = 0; i < arrays.length; ++ i) {
      len += arrays[i].length;
    }
    byte[] bytes = new byte[len];
    int offset = 0;
    for (int i = 0; i < arrays.length; ++ i) {
      System.arraycopy(arrays[i], 0, bytes, offset, arrays[i].length);
      offset += arrays[i].length;
    }
    return bytes;
  }
  /**
   * Gives a lower-case hex string with two characters per byte. A signed byte of -1 becomes 255,
   * written "ff", and 10 is padded to "0a". Any exception yields an empty string.
   */
  public static String md5Hex(byte[] data) {
    String result = "";

    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(data);
      byte[] hash = digest.digest();
      StringBuffer hex = new StringBuffer("");

      for(int i = 0; i < hash.length; ++i) {
        int value = hash[i];
        if(value < 0) {
          value += 256;
        }

        if(value < 16) {
          hex.append("0");
        }

        hex.append(Integer.toHexString(value));
      }

      result = hex.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}
