/*
 * OkHttp interceptor that checks each response for a non-empty SSA-CODE header. When the header is
 * present, it parses the body as a VerificationInfoEntity and posts it on EventBus for the
 * verification flow. If data.code is 1, the network thread blocks on VerificationManager until
 * signalDone(), then repeats the original request when passed is true. Otherwise, and for every
 * other code, it returns the first response with a made-up failure body, shaped by whether the URL
 * contains ApiUrls.liveTestUrl. Responses without the header pass through unchanged.
 */
package com.dalvotix.client.verification.interceptor;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.verification.VerificationManager;
import com.dalvotix.client.verification.entity.VerificationInfoEntity;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VerificationInterceptor extends KeyInterceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response proceed = chain.proceed(request);

        String url = request.url().toString();

        // Defaulting to "" makes a missing header take the pass-through path.
        String ssa_code = proceed.header("SSA-CODE", "");

        if (!TextUtils.isEmpty(ssa_code)) {
            ResponseBody reBody = null;
            // Reads the whole body, so later uses of proceed.body() only take its content type.
            String responseStr = proceed.body().string();
            if (KGLog.isDebug()) {
                KGLog.d("存在SSA-CODE ：" + ssa_code);
                KGLog.d("responseStr：" + responseStr);
            }

            VerificationInfoEntity entity = GsonUtil.getInstall().fromJson(responseStr, VerificationInfoEntity.class);

            int code = entity.getData().getCode();
            if (code == 1) {//需要风控处理
                // reset() runs before the post so the latch already exists when a listener
                // signals; if signalDone() came first it would find no latch, and awaitDone()
                // would not block.
                VerificationManager.getInstance().reset();
                EventBus.getDefault().post(entity);
                try {
                    // Wait for the verification result, then retry the request if it passed
                    VerificationManager.getInstance().awaitDone();
                    // passed is read only after the latch opens, so it holds the outcome of this
                    // round.
                    if (VerificationManager.getInstance().passed) {
                        // The retry returns a new response; the first one's body has already been
                        // consumed.
                        return chain.proceed(request);
                    } else {
                        if (!url.contains(ApiUrls.liveTestUrl)){
                            // Only the content type of the consumed body is reused; the
                            // replacement JSON reports failure in the main API's format.
                            reBody = ResponseBody.create(proceed.body().contentType(), "{\"message\": \"\",\"success\": false,\"data\": {},\"code\": 200061}");
                        }else {
                            reBody = ResponseBody.create(proceed.body().contentType(), "{\"msg\": \"\",\"errcode\": 0,\"data\": {}}");
                        }
                        return proceed.newBuilder().body(reBody).build();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt flag is restored and the error rethrown as
                    // InterruptedIOException, because intercept may only throw IOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("verification wait interrupted");
                } finally {
                    // Runs on every path, so the next reset() creates a fresh latch.
                    VerificationManager.getInstance().clearLatch();
                }
            } else {
                // The entity is posted without waiting, and the caller gets the failure body at
                // once.
                EventBus.getDefault().post(entity);

                if (!url.contains(ApiUrls.liveTestUrl)){
                    reBody = ResponseBody.create(proceed.body().contentType(), "{\"message\": \"\",\"success\": false,\"data\": {},\"code\": 200061}");
                }else {
                    reBody = ResponseBody.create(proceed.body().contentType(), "{\"msg\": \"\",\"errcode\": 0,\"data\": {}}");
                }
                return proceed.newBuilder().body(reBody).build();
            }
        }
        return proceed;
    }

    @Override
    public String getKey() {
        return "verification";
    }
}
