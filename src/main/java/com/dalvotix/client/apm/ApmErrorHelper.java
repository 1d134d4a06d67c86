/*
 * Turns network failures into numeric codes and reports them to the APM facade, and attaches a
 * song's fields to an APM record. reportVolleyError acts only on SERVER and NETWORK Volley errors.
 * It takes a code from the error's cause through getErrorCode, or else from the raw HTTP status,
 * and that code decides which of two ApmFacade report calls is used. addSongData is independent of
 * the other two methods and returns the enum it was given, so calls can be chained.
 */
package com.dalvotix.client.apm;

import com.android.volley.VolleyError;
import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.ApmFacade;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.model.Song;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ApmErrorHelper {
    public static void reportVolleyError(ApmDataEnum dataEnum, VolleyError error, String method) {

        switch (error.getType()) {

            case SERVER:
            case NETWORK:
                // Codes from getErrorCode carry a 1000000 offset and a raw status does not. A
                // missing response gives 0.
                int code = 0;
                if (error.getCause() != null) {
                    code = getErrorCode(error.getCause());
                } else {
                    code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                }


                if (KGLog.isDebug()) {
                    KGLog.d("Real Status Code is :" + code);
                }

                // Only this fixed set of offset codes goes to reportPositionIndex, with the offset
                // removed. For example, an HttpException with code 404 gives 1000404, which is
                // reported as 404. A raw 404 with no cause is not in the set, so it goes to
                // reportPositionFs unchanged.
                if (code == 1000404
                        || code == 1000502
                        || code == 1000302
                        || code == 1000303
                        || code == 1000304
                        || code == 1000307
                        || code == 1000401
                        || code == 1000403
                        || code == 1000407
                        || code == 1000503

                ) {
                    code = code - 1000000;

                    ApmFacade.reportPositionIndex(dataEnum, method, code, true);

                } else {
                    ApmFacade.reportPositionFs(dataEnum, method, code, true);
                }
                break;
            default:
                break;

        }

    }

    public static int getErrorCode(Throwable throwable) {


        if (throwable == null) return -1;

        // Order matters here: each of these java.net exceptions is an IOException, so they must be
        // tested before the IOException branch or all of them would map to 1000032.
        if (throwable instanceof ConnectException) {

            return 1000001;

        } else if (throwable instanceof NoRouteToHostException) {

            return 1000006;

        } else if (throwable instanceof ProtocolException) {

            return 1000003;

        } else if (throwable instanceof UnknownServiceException) {

            return 1000005;

        } else if (throwable instanceof UnknownHostException) {

            return 1000002;

        } else if (throwable instanceof SocketTimeoutException) {

            return 1000004;

        } else if (throwable instanceof HttpException) {
            // The HTTP status gets the same 1000000 offset, so 503 becomes 1000503.
            return ((HttpException) throwable).code() + 1000000;
            //网络错误通用type
        } else if (throwable instanceof IOException) {
            return 1000032;

        } else if (throwable instanceof JSONException) {
            return 1000187;
            //其他错误
        } else {
            return 32504;
        }

    }


    public static ApmDataEnum addSongData(ApmDataEnum dataEnum, Song song) {
        // A null song leaves the record untouched. Otherwise five values are added under the keys
        // below, with the id and status converted to strings.
        if (song == null) return dataEnum;
        ApmRecorder.getInstance().addParam(dataEnum, "para2", String.valueOf(song.getId()));
        ApmRecorder.getInstance().addParam(dataEnum, "para1", song.getName());
        ApmRecorder.getInstance().addParam(dataEnum, "hash", song.getHash());
        ApmRecorder.getInstance().addParam(dataEnum, "para3", String.valueOf(song.getStatus()));
        ApmRecorder.getInstance().addParam(dataEnum, "interfaceurl", song.getDownloadUrl());
        return dataEnum;
    }
}
