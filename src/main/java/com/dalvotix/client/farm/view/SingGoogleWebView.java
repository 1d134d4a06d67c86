/*
 * Adapts the help pages' listener to TopicWebView's listener. setOnWebStateListener wraps the
 * given listener in a TopicWebView.WebStateListener, and each callback of that wrapper calls its
 * counterpart with the same arguments. The constructors only pass through to TopicWebView.
 */
package com.dalvotix.client.farm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view for help and rule pages: a TopicWebView whose page events reach the screen
 * under the names the help pages use (onPageStarted2, onPageFinished2, onReceivedTitle2,
 * onReceivedError2, onProgressChanged3).
 */
public class SingGoogleWebView extends TopicWebView {

    public interface WebStateListener {
        void onPageStarted2();

        void onReceivedTitle2(WebView view, String title);

        void onPageFinished2();

        void onReceivedError2(int errorCode, String description);

        void onProgressChanged3(int newProgress);
    }

    public SingGoogleWebView(Context context) {
        super(context);
    }

    public SingGoogleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWebStateListener(final WebStateListener listener) {
        // A null listener is passed on as null. Otherwise a new wrapper is made on each call.
        setOnWebStateListener(listener == null ? null : new TopicWebView.WebStateListener() {
            @Override
            public void onPageStarted3() {
                listener.onPageStarted2();
            }

            @Override
            public void onReceivedTitle3(com.tencent.smtt.sdk.WebView view, String title) {
                listener.onReceivedTitle2(view, title);
            }

            @Override
            public void onPageFinished3() {
                listener.onPageFinished2();
            }

            @Override
            public void onReceivedError3(int errorCode, String description) {
                listener.onReceivedError2(errorCode, description);
            }

            @Override
            public void onProgressChanged4(int newProgress) {
                // The progress value is handed on unchanged.
                listener.onProgressChanged3(newProgress);
            }
        });
    }
}
