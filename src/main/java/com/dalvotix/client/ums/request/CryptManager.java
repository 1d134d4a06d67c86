/*
 * Runs a two-step exchange with a server: a GET carrying an RSA-encrypted token built from the
 * device id and a random salt, then a POST of the caller's parameters once the server answers with
 * AES-encrypted handshake values. The POST is encrypted under a key hashed from those values. The
 * singleton keeps the device id and salt in static fields that both steps read, so they must not
 * change between the handshake and the post. requestSessionKey is the entry point, and
 * postEncryptedData runs only from its success callback on OkHttp's callback thread. Every failure
 * is printed or logged and dropped, and no result reaches the caller.
 */
package com.dalvotix.client.ums.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.ums.request.crypto.AesCipher;
import com.dalvotix.client.ums.request.crypto.CryptoUtils;
import com.dalvotix.client.ums.request.crypto.HashUtil;
import com.dalvotix.client.ums.request.crypto.RequestSigner;
import com.dalvotix.client.ums.util.DeviceIdProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptManager {
    private static CryptManager instance;

    private final String logTag = "CryptManager";

    /**
     * Holds the device id, not a key; it serves as the token content, the AES IV and part of the
     * derived AES key.
     */
    private static String publicKey;
    /**
     * A 32-character salt made once, when the singleton is built, so every handshake in the
     * process sends and expects the same salt.
     */
    private static String randomSalt;

    private final String defaultValue = "";

    private CryptManager() {
        randomSalt = randomString(32);
        publicKey = DeviceIdProvider.getDeviceId();
    }

    /**
     * The instance is created lazily on first call, so the constructor, and with it the salt
     * generation, runs at most once per class load.
     */
    public static CryptManager getInstance() {
        if (instance == null) {
            synchronized (CryptManager.class) {
                if (instance == null) {
                    instance = new CryptManager();
                }
            }
        }

        return instance;
    }

    public void requestSessionKey(final Map<String, String> params) {
        Hashtable<String, String> map = new Hashtable<>();
        // encodeClientToken returns null when the salt is empty or RSA yields nothing, and
        // Hashtable.put throws NullPointerException on a null value, which this method does not
        // catch.
        map.put("", encodeClientToken());

        // The GET passes no body, so the signature covers only the query entries; the timestamp is
        // in whole seconds.
        RequestSigner.signRequest(map, "2918", "", System.currentTimeMillis() / 1000L, null);

        OkHttpClient httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(30000, defaultValue).build();
        Uri.Builder uriBuilder = Uri.parse(defaultValue).buildUpon();

        // The order of the query parameters does not affect the signature, because the signer
        // sorts keys itself before hashing.
        Object[] keySet = map.keySet().toArray();
        for (Object key : keySet) {
            uriBuilder.appendQueryParameter((String) key, map.get(key));
        }

        Uri uri = uriBuilder.build();
        Request httpRequest = new Request.Builder().url(uri.toString()).build();

        // enqueue returns at once, and the callbacks below run later on another thread.
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                    KGLog.d(logTag, "gen onFailure:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpCode = response.code();
                if (KGLog.isDebug()) {
                    KGLog.d(logTag, "gen onResponse httpCode=" + httpCode);
                }

                if (httpCode == HttpURLConnection.HTTP_OK) {
                    String result = response.body().string();
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int status = resultJson.optInt("status");
                        int errorCode = resultJson.optInt("errcode");
                        String data = resultJson.optString("data");

                        // optInt yields 0 for a missing field, so a reply without status, or with
                        // any errcode other than 0 or empty data, ends the exchange here.
                        if (status != 1 || errorCode != 0 || TextUtils.isEmpty(data)) {
                            if (KGLog.isDebug()) {
                                KGLog.d(logTag,
                                        String.format("gen onResponse status = %s errcode = %s", status, errorCode));
                            }
                            return;
                        }

                        byte[] dataData = Base64.decode(data, Base64.NO_WRAP);

                        // Only the first 16 characters of the device id form the IV; for example,
                        // a 20-character id gives 16 bytes. A shorter id is passed whole, which
                        // CBC rejects, and decrypt then returns null.
                        String keyStr = publicKey.length() > 16 ? publicKey.substring(0, 16) : publicKey;

                        AesCipher cipher = new AesCipher();
                        // The salt is the AES key and the device id prefix is the IV, so the
                        // server must hold both values from the token sent in the first step.
                        byte[] dataJson = cipher.decrypt(dataData, randomSalt.getBytes(), keyStr.getBytes());

                        // A null result means decryption failed; the handshake stops and no post
                        // is made.
                        if (dataJson == null) {
                            KGLog.d("dataJson  is  null");
                        } else {
                            JSONObject jsonObject = new JSONObject(new String(dataJson));
                            String cookie = jsonObject.optString("cookie");
                            String servertime = jsonObject.optString("servertime");
                            String serverstr = jsonObject.optString("serverstr");
                            String clienttime = jsonObject.optString("clienttime");
                            // Forwards the four handshake fields together with the caller's
                            // original params, which the closure has kept since the first call.
                            postEncryptedData(cookie, servertime, serverstr, clienttime, params);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds, encrypts, signs and posts the report body; any exception thrown while building is
     * printed and swallowed.
     */
    private void postEncryptedData(String cookie, String servertime, String serverstr, String clienttime,
                                                        Map<String, String> params) {
        try {

            final long timestamp = System.currentTimeMillis() / 1000L;

            Hashtable<String, String> map = new Hashtable<String, String>();
            map.put("cookie", cookie);

            // AES key derived from the handshake values
            HashUtil util = new HashUtil();
            // Both sides must hash the same concatenation in the same order: device id,
            // clienttime, salt, serverstr.
            String aesKey = util.hash((publicKey + clienttime + randomSalt + serverstr).getBytes());

            // The device id becomes the IV through getIvBytes. aesEncrypt returns the plaintext
            // unchanged if aesKey is empty, and null on a cipher error.
            byte[] postVal = CryptoUtils.aesEncrypt(aesKey, publicKey, RequestBuilder.buildBody(publicKey, params));

            if (KGLog.isDebug())
                KGLog.d(""+ DeviceIdProvider.bytesToString(postVal));

            // The encrypted bytes are appended to the signature source, so any change to the body
            // changes the sign entry.
            RequestSigner.signRequest(map, "2918", "", timestamp, postVal);

            OkHttpClient httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(30000, defaultValue).build();
            Uri.Builder uriBuilder = Uri.parse(defaultValue).buildUpon();
            Object[] keySet = map.keySet().toArray();
            for (Object key : keySet) {
                uriBuilder.appendQueryParameter((String) key, map.get(key));
            }

            Uri uri = uriBuilder.build();
            // The body is the raw ciphertext, not Base64.
            RequestBody postBody = RequestBody.create(MediaType.parse(""), postVal);
            Request httpRequest = new Request.Builder().url(uri.toString()).post(postBody).build();
            httpClient.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (KGLog.isDebug()) {
                        e.printStackTrace();
                        KGLog.d(logTag, "post onFailure:" + e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int httpCode = response.code();
                    if (KGLog.isDebug()) {
                        KGLog.d(logTag, "post onResponse httpCode=" + httpCode);
                    }

                    // The reply is only logged in debug builds; nothing is retried or reported
                    // back.
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        String result = response.body().string();
                        if (KGLog.isDebug()) {
                            KGLog.d(logTag," post onResponse result:" + result);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RSA-encrypts the device id and salt, joined by a tab and followed by a trailing tab, under
     * the public key parsed from rsaKey. The result is Base64 with no line breaks, or null if the
     * salt is empty or encryption fails.
     */
    private String encodeClientToken() {
        if (!TextUtils.isEmpty(randomSalt)) {
            String tokenString = publicKey + "\t" + randomSalt;
            String rsaKey = "";
            byte[] tokenByte = CryptoUtils.rsaEncrypt(tokenString + "\t", rsaKey);
            if (tokenByte != null && tokenByte.length > 0) {
                return Base64.encodeToString(tokenByte, Base64.NO_WRAP);
            }
        }
        return null;
    }

    /**
     * Draws each character by a SecureRandom index in 0..35 into the string random, so the result
     * has exactly length characters.
     */
    private String randomString(int length) {
        String random = "";

        StringBuilder result = new StringBuilder();
        Random rand = new SecureRandom();
        int[] n = new int[length];

        for (int i = 0; i < length; i++) {
            n[i] = rand.nextInt(36);
            result.append(random.charAt(n[i]));
        }
        return result.toString();
    }
}
