/*
 * Moves report sending off the caller's thread. The eagerly created singleton starts a dedicated
 * HandlerThread, and every report is posted to its looper, so sends run one at a time in posting
 * order. Every public report method funnels into postReport, which passes the event to
 * ReportSender along with an optional listener.
 */
package com.dalvotix.client.ums;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalvotix.client.ums.helper.ReportSender;
import com.dalvotix.client.ums.util.ReportCallback;

import java.util.Map;

public class UmsDispatcher {
    private boolean active = true;
    private static volatile UmsDispatcher instance = new UmsDispatcher();
    private Handler handler = null;

    public static UmsDispatcher getInstance() {
        return instance;
    }

    private UmsDispatcher() {
        // The looper is only available once the thread has started, so start must come before the
        // Handler is built.
        HandlerThread thread = new HandlerThread("UmsAgent");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void reportEvent(final Context context, String eventId, String label) {
        reportEventWithParams(context, eventId, label, null);
    }


    public void reportEventWithParams(final Context context, String eventId, String label, Map<String, String> params) {

        postReport(context, eventId, label, params, null);

    }


    public void postReport(final Context context, final String eventId, final String label,
                           final Map<String, String> params, final ReportCallback.Listener listener) {
        // A null context drops the report silently, and the listener is never called.
        if (context == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportSender.send(context, eventId, label, params, listener);
            }
        });
    }
}
