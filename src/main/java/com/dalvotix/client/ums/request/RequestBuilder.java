/*
 * Serializes app and device metadata and the caller's parameters into the plaintext that
 * CryptManager encrypts. The output is three CRLF-terminated lines: a header line, a common line,
 * then the parameters as JSON. The common line records the byte length of the JSON line, so the
 * JSON is built first even though it is written last.
 */
package com.dalvotix.client.ums.request;

import android.os.Build;

import com.google.gson.Gson;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.zaltatro.common.filemanager.downloadengine.util.NetworkUtils;
import com.dalvotix.client.util.ToolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class RequestBuilder {
    public static byte[] buildBody(String token, Map<String, String> params) throws IOException {
        String line1 = buildHeaderLine(token);
        String line2 = toJsonLine(params);
        // The length counts the JSON line's trailing CRLF; for example, {"a":"b"} plus CRLF gives
        // 11. It is measured in the platform charset while the body is written as UTF-8, and
        // Android's default is UTF-8.
        String line3 = buildCommonLine(line2.getBytes().length);

        String dataLine = line1 + line3 + line2;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(dataLine.getBytes("UTF-8"));

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The fields are tab-separated; token is the device id, and the debug field is 1 in debug
     * builds and 0 otherwise.
     */
    private static String buildHeaderLine(String token) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(4).append("\t");
        buffer.append(1).append("\t");
        buffer.append(token).append("\t");
        buffer.append(KGLog.isDebug() ? 1 : 0).append("\t"); // 是否为debug版本
        buffer.append("2918").append("\t"); // 应用ID
        buffer.append(610960).append("\t");
        buffer.append(ToolUtils.getChannelName()).append("\t");
        buffer.append(ToolUtils.getVersionName(MyApplication.getContext())).append("\t");
        buffer.append(Build.BRAND).append("\t"); // 品牌
        buffer.append(DeviceIdProvider.getDeviceModel(MyApplication.getContext())).append("\t");
        buffer.append(DeviceIdProvider.getDeviceInfo(MyApplication.getContext())).append("\t");
        buffer.append("0").append("\t");
        buffer.append("0");
        buffer.append("\r\n");

        return buffer.toString();
    }

    /**
     * Tab-separated fields: the JSON byte length, two fixed values, the time in seconds, a network
     * field, the user id and two zeros.
     */
    private static String buildCommonLine(int datalen) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(datalen).append("\t"); // datalen
        buffer.append("10031").append("\t");
        buffer.append("3").append("\t");
        buffer.append(System.currentTimeMillis() / 1000L).append("\t"); // timestamp

        String networkName = "";
        // Type 2 writes "2", and any type other than 1, 2, 3 and 4 writes "0". Types 1, 3 and 4
        // all leave the field as the empty string.
        int networkType = NetworkUtils.getNetworkType(MyApplication.getContext());
        if (networkType == 1) {
            networkName = "";
        } else if (networkType == 4) {
            networkName = "";
        } else if (networkType != 3) {
            networkName = networkType == 2 ? "2" : "0";
        }
        buffer.append(networkName);
        buffer.append("\t");

        buffer.append(UserApi.getUserId()).append("\t");
        buffer.append("0").append("\t");
        buffer.append("0");
        buffer.append("\r\n");

        return buffer.toString();
    }

    /**
     * Gson writes the map as a JSON object; a null map becomes the text null.
     */
    private static String toJsonLine(Map<String, String> map) {
        Gson gson = new Gson();
        String jsonLine = gson.toJson(map);

        jsonLine += "\r\n";
        return jsonLine;
    }
}
