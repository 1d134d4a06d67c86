/*
 * Drives a quick-login hand-off to another installed app through one lazily created singleton.
 * startQuickLogin first tries to open that app's authorization activity for a result. If the
 * activity cannot be resolved, it reads a user ID from the other app's shared preferences or from
 * an AES-encrypted file on external storage, and on success sends a VIEW intent back to that app.
 * The authorization result comes back through handleLoginResult, which reads and decrypts the
 * returned content, stores the user ID and sends the same intent. Both paths overwrite the shared
 * userId field.
 */
package com.bravenor.kugouthirdpartlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.bravenor.kugouthirdpartlogin.f.AesKeyProvider;
import com.bravenor.kugouthirdpartlogin.f.AppUtils;
import com.bravenor.kugouthirdpartlogin.f.HexDecoder;
import com.bravenor.kugouthirdpartlogin.f.MetaDataUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 该类主要负责拉起酷狗音乐快速登录
 */
public class KugouQuickLogin {

    /**
     * 当前用户ID
     */
    private long userId;

    /**
     * 默认回调
     */
    private LoginListener mListener = new LoginListener() {
        // A no-op default, so dispatchLoginResult can call the listener before setListener has
        // been used.
        @Override
        public void onLoginResult(KugouOpenInfo result) {

        }
    };


    /**
     * Stays 0 until loadUserIdFromApp or handleLoginResult finds a value. It is also 0 when
     * "kg_userId" is absent, because optLong falls back to 0.
     */
    public long getUserId() {
        return userId;
    }

    private static KugouQuickLogin instance;

    /**
     * 获取单例
     */
    public static synchronized KugouQuickLogin getInstance() {
        if (instance == null) {
            instance = new KugouQuickLogin();
        }
        return instance;
    }

    /**
     * 释放单例
     */
    public static void clearInstance() {
        // The next getInstance builds a fresh object with userId 0 and the no-op listener. Any
        // caller still holding the old reference keeps the old state.
        instance = null;
    }

    private KugouQuickLogin() {
    }

    /**
     * 启动快速登录
     */
    public void startQuickLogin(Activity activity) {
        // Tries three routes in order: the result-based activity, then locally stored data plus
        // the VIEW intent, then the install prompt. The prompt is shown when the package is
        // missing, when both other routes fail, or when anything throws, including a startActivity
        // with no handler.
        if (AppUtils.isAppInstalled(activity, "com.zaltatro.android")) {
            try {
                // A true result means the activity was started, and the answer arrives later
                // through handleLoginResult, so nothing more happens here.
                if (!startQuickLoginActivity(activity)) {
                    if (loadUserIdFromApp(activity)) {
                        launchKugouQuickLogin(activity);
                    } else {
                        showInstallPrompt(activity);
                    }
                }
            } catch (Exception e) {
                showInstallPrompt(activity);
            }

        } else {
            showInstallPrompt(activity);
        }

    }

    /**
     * 显示安装提示
     */
    private void showInstallPrompt(Context activity) {
        ToastUtils.show(activity, "请安装最新版本的酷狗音乐App");
    }

    /**
     * 从酷狗音乐App读取用户信息
     */
    private boolean loadUserIdFromApp(Context context) {
        boolean isSuccess = false;
        try {
            if (AppUtils.isAppInstalled(context, "com.zaltatro.android")) {
                String data = "";
                // The meta-data version picks the data source. Version 1 reads preferences only.
                // Version 2 reads preferences and falls back to the file when they give nothing.
                // Version 3 or above reads the file only. Values of 0 or below leave data empty,
                // so the method returns false.
                int quickLoginVersion = MetaDataUtils.getMetaDataInt(context, "com.zaltatro.android", "quick_login_version");
                if (quickLoginVersion > 0 && quickLoginVersion < 3) {
                    data = readSharedPreferencesData(context);
                    if (TextUtils.isEmpty(data) && quickLoginVersion == 2) {
                        data = readQuickLoginData();
                    }
                } else if (quickLoginVersion >= 3) {
                    data = readQuickLoginData();
                }

                // Success only needs non-empty data that parses as JSON, even when kg_userId is
                // missing and userId becomes 0. A parse error is caught, returns false and leaves
                // userId unchanged.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject dataJSONObject = new JSONObject(data);
                    userId = dataJSONObject.optLong("kg_userId", 0);
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 从SharedPreferences拿信息
     */
    private String readSharedPreferencesData(Context context) {
        String data = "";
        try {
            // Reads another package's preferences through a package context. Any failure, such as
            // an unknown package or a decode error, returns "".
            Context ctx = context.createPackageContext("com.zaltatro.android", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences pref = ctx.getSharedPreferences("fanxing", Context.MODE_MULTI_PROCESS);
            data = pref.getString("fanxing", "");
            // The stored value is Base64 text. The decoded bytes are turned into a string with the
            // platform default charset.
            String newData = new String(Base64.decode(data, Base64.DEFAULT));
            return newData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 从quickLoginFile文件读取用户信息
     */
    private String readQuickLoginData() {
        try {
            return readQuickLoginFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取本地文件
     */
    private String readQuickLoginFile() {
        // The file sits at a fixed path under the external storage root.
        String filepath = Environment.getExternalStorageDirectory().getPath()
                + "/kugou/quicklogin";
        File fp = new File(filepath, "quicklogin");
        String encryptData = "";

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fp));
            // Only the first line is used. Any further lines are ignored.
            encryptData = br.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A missing or empty file skips decryption and returns "".
        if (!TextUtils.isEmpty(encryptData)) {
            encryptData = decryptData(encryptData);
        }

        KGLog.d("file data:" + encryptData);

        return encryptData;
    }

    /**
     * 解密数据
     */
    private String decryptData(String encryptData) {
        // The provider key must be at least 32 characters. Characters 0–15 become the AES key and
        // 16–31 the IV. A shorter key throws, and callers catch that.
        String key_aes = new AesKeyProvider().getKey("kugou_quick_aes").substring(
                0, 16);
        String key_iv = new AesKeyProvider().getKey("kugou_quick_aes").substring(16,
                32);

        // The input is hex text, which is turned into raw ciphertext bytes before decryption.
        return aesDecrypt(HexDecoder.decode(encryptData), "utf-8", key_aes,
                key_iv);
    }

    /**
     * AES解密
     */
    private String aesDecrypt(byte[] encrypt, String charSet, String key,
                              String iv) {
        try {
            // Sixteen ASCII characters give a 16-byte key, so this is AES-128. The IV also has to
            // come out as 16 bytes for CBC.
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
                    iv.getBytes()));
            byte[] cipherText = cipher.doFinal(encrypt);
            String decrypted = new String(cipherText, charSet);
            return decrypted;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, such as wrong key or bad padding, gives "", which every caller treats as no
        // data.
        return "";
    }

    /**
     * 启动酷狗音乐App快速登录
     */
    private void launchKugouQuickLogin(final Context context) {
        // Sends a custom-scheme VIEW intent carrying a return URI and an app name as extras.
        // startActivity throws if no activity handles the scheme.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("quick_login_uri", "wusingapps://app.kugou.login/main?tab=3");
        intent.putExtra("quick_login_app_name", "5sing");
        intent.setData(Uri.parse("kugou://start.quicklogin"));
    	context.startActivity(intent);
    }

    /**
     * 启动 Kugou appQuickLogin 方式
     */
    private boolean startQuickLoginActivity(Activity activity) {
        try {
            // Targets an explicit component. Checking it with resolveActivity first lets the
            // caller fall back instead of hitting ActivityNotFoundException.
            Intent intent = new Intent("com.zaltatro.android.quicklogin.auth.action");
            intent.setClassName("com.zaltatro.android",
                    "com.zaltatro.android.fx.QuickLoginAuthActivity");
            ResolveInfo info = activity.getPackageManager().resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                return false;
            }
            // The answer is delivered to this Activity's onActivityResult with request code 666.
            activity.startActivityForResult(intent, 666);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 处理result 授权登录回来返回的数据
     */
    public void handleLoginResult(Context context, Intent intent) {
        // The returned Intent's data is expected to be a content URI that the resolver can open
        // for reading.
        if (intent == null || intent.getData() == null) {
            ToastUtils.show(context, "获取登录信息失败");
            return;
        }

        // Reset first, so a read or decrypt failure ends in the "please log in" toast rather than
        // reusing a stale ID.
        userId = 0;
        BufferedReader reader = null;
        try {
            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(intent.getData(), "r");
            FileInputStream inputStream = new FileInputStream(
                    pfd.getFileDescriptor());
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // Lines are joined with no separator, so hex text split across lines is reassembled
            // before decryption.
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            if (!TextUtils.isEmpty(response)) {
                // 解密
                String jsonData = decryptData(response.toString());
                KGLog.i("jdoe", "readKugouAccountInfo: " + jsonData);

                JSONObject dataJSONObject = new JSONObject(jsonData);
                userId = dataJSONObject.optLong("kg_userId", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KGLog.e("jdoe", "readKugouAccountInfo: " + e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a non-zero ID continues to the VIEW intent. A zero ID covers a missing key, an
        // empty body and any exception.
        if (userId != 0) {
            launchKugouQuickLogin(context);
        } else {
            ToastUtils.show(context, "请先登录酷狗音乐App");
        }
    }

    /**
     * This is the only path by which the listener receives a KugouOpenInfo.
     */
    void dispatchLoginResult(KugouOpenInfo result) {
        mListener.onLoginResult(result);
    }

    public void setListener(LoginListener listener) {
        this.mListener = listener;
    }

    public interface LoginListener {
        void onLoginResult(KugouOpenInfo kugouOpenInfo);
    }
}
