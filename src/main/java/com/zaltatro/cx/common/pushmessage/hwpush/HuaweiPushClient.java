/*
 * Adapts HwPushClient to the PushService calls. Start, alias, tag and connection calls are
 * forwarded to the single inner client, with resume mapped to onConnect and stop to onDisconnect.
 * init also hooks the client's token callback and passes only its success flag to the
 * InitListener, dropping the result code.
 */
package com.zaltatro.cx.common.pushmessage.hwpush;

import android.app.Application;
import android.content.Context;

import com.zaltatro.cx.common.pushmessage.core.PushService;
import com.zaltatro.cx.common.pushmessage.listener.PushResultCallback;

import java.util.Set;

/**
 * Huawei push as a PushService for PushRouter: the work is done by HwPushClient. The init
 * listener hears whether getting the push token failed.
 */
public class HuaweiPushClient implements PushService {

    /** Told the outcome of starting Huawei push. */
    public interface InitListener {
        void onInitResult(boolean success);
    }

    private final HwPushClient client = new HwPushClient();
    private InitListener initListener;

    public void setInitListener(InitListener listener) {
        this.initListener = listener;
    }

    @Override
    public void init(PushService chain, Application application, boolean isPrimary) {
        // The chain argument is not forwarded. The inner client is always initialised with null in
        // its place.
        client.init(null, application, isPrimary);
        client.setTokenListener(new PushResultCallback() {
            @Override
            public void onResult(boolean success, int code) {
                // The listener is read when the callback fires, so one set after init still hears
                // the result. With no listener set, the result is dropped.
                if (initListener != null) {
                    initListener.onInitResult(success);
                }
            }
        });
    }

    @Override
    public void start(Application context) {
        client.start(context);
    }

    @Override
    public void setAlias(Context context, String alias) {
        client.onAliasSet(context, alias);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        client.onAliasUnset(context, alias);
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        client.onTagsSet(context, tags);
    }

    /**
     * Removing a single tag does nothing on this channel.
     */
    @Override
    public void unsetTag(Context context, String tag) {
    }

    @Override
    public void resume(Context context) {
        client.onConnect(context);
    }

    @Override
    public void stop(Context context) {
        client.onDisconnect(context);
    }
}
