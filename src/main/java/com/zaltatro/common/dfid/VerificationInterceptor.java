/*
 * Watches responses to requests that carry mid and appid query parameters. When the body reports
 * return code 36000 with an event id, it holds the call until verification finishes. It resets
 * VerificationManager, posts a VerificationEvent on EventBus and blocks on the manager's latch.
 * The request is repeated only if the pass flag is set. Other outcomes return the original body,
 * rebuilt because reading it consumes the stream.
 */
package com.zaltatro.common.dfid;

import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.verification.VerificationManager;
import com.ypy.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class VerificationInterceptor extends KeyInterceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        Headers headers = response.headers();
        // Returns untouched when the checked header is absent or the URL is missing. The body has
        // not been read yet, so no rebuild is needed here.
        if (headers == null || headers.get("") == null
            || request.url() == null) {
            return response;
        }

        String mid = request.url().queryParameter("mid");
        String appId = request.url().queryParameter("appid");
        if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(appId)) {
            return response;
        }

        // string() consumes the body. From here, every path that returns the first response goes
        // through buildResponse.
        String res = response.body().string();

        try {
            JSONObject jsonObject = new JSONObject(res);

            LogicResult logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
            if (logicResult.isSuccess() || logicResult.getReturnCode() != 36000 || jsonObject.optJSONObject("data") == null) {
                return buildResponse(response, res);
            }

            VerificationInfoEntity infoEntity = GsonUtil.getInstall().fromJson(jsonObject.optString("data"),
                                                                               VerificationInfoEntity.class);

            if (infoEntity.getData() == null || TextUtils.isEmpty(infoEntity.getData().getEventid())) {
                return buildResponse(response, res);
            }

            // The reset runs before the event is posted, so the manager is prepared before
            // anything can act on that event.
            VerificationManager.getInstance().reset();

            VerificationEvent helper = new VerificationEvent(infoEntity.getData().getEventid(), mid, appId);
            EventBus.getDefault().post(helper);

            try {
                // Blocks this call's thread until the manager signals completion. The finally
                // block clears the latch whether the wait ends normally or by interrupt.
                VerificationManager.getInstance().awaitDone();
                if (!VerificationManager.getInstance().passed) {
                    return buildResponse(response, res);
                }
                // The same request is sent again, and its response is returned without any of
                // these checks.
                response = chain.proceed(request);
                return response;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                VerificationManager.getInstance().clearLatch();
            }

            return response;

        } catch (Exception e) {
            e.printStackTrace();
            return buildResponse(response, res);
        }
    }

    @Override
    public String getKey() {
        return "verificationDfid";
    }

    private Response buildResponse(Response response, String res) {
        // Keeps the original content type and copies every other response field through
        // newBuilder.
        ResponseBody responseBody = ResponseBody.create(response.body().contentType(), res);
        Response result = response.newBuilder().body(responseBody).build();
        return result;
    }
}
