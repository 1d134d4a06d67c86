/*
 * A web view that turns page events into listener calls and serves the page's file inputs through
 * an activity's picker. Each constructor runs init, which sets the page settings and installs two
 * clients; each client callback checks for a listener and forwards the event to it. A file input
 * travels from onShowFileChooser to openChooser, which parks the page's callback in pendingFiles
 * and starts the picker on the activity given to initChooser. The host then passes its activity
 * result to dispatchActivityResult, which returns the picked Uris to the page and empties the
 * slot. Only one file request waits at a time.
 */
package com.dalvotix.client.farm.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

/**
 * The WebView of topic and H5 pages. It runs JavaScript, reports page start, progress, title,
 * finish and errors to a WebStateListener, and answers the page's file inputs with the system
 * picker: initChooser names the activity that starts the picker, and the result comes back
 * through dispatchActivityResult (or handleSingleFileResult).
 */
public class TopicWebView extends WebView {

    /** Request code of the file picker started for a file input. */
    public static final int FILE_CHOOSER_REQUEST = 200;

    /**
     * Page events, as the hosting screen wants them. Screens implement one of the two sets of
     * names (onPageStarted3 ... or onStart ...); both are reported.
     */
    public interface WebStateListener {
        /**
         * Default bodies let a listener override only the set of names it uses; the client
         * callbacks below call both sets where both have a method for the event.
         */
        default void onReceivedError3(int errorCode, String description) {
        }

        default void onPageFinished3() {
        }

        default void onPageStarted3() {
        }

        default void onProgressChanged4(int newProgress) {
        }

        default void onReceivedTitle3(WebView view, String title) {
        }

        default void onStart() {
        }

        default void onProgress(int progress) {
        }

        default void onFinished() {
        }

        default void onError(int errorCode, String description) {
        }

        default void onPageLoaded(WebView view, String url) {
        }
    }

    /**
     * Null until setOnWebStateListener is called; every forwarding callback checks it, so events
     * before then are dropped.
     */
    private WebStateListener stateListener;
    /**
     * A weak reference does not keep the activity from being collected; once it is gone or
     * finishing, openChooser refuses file inputs.
     */
    private WeakReference<Activity> chooserActivity;
    /**
     * Callback of the file input now waiting for a picker result, or null when none waits; it is
     * set in openChooser and cleared once a value is handed to it.
     */
    private ValueCallback<Uri[]> pendingFiles;

    public TopicWebView(Context context) {
        super(context);
        init();
    }

    public TopicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        // Scripts are also needed by loadUrl2, which runs "javascript:" addresses through
        // evaluateJavascript.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, the page is laid out at its viewport width and zoomed out
        // to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (stateListener != null) {
                    stateListener.onPageStarted3();
                    stateListener.onStart();
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                if (stateListener != null) {
                    stateListener.onPageFinished3();
                    stateListener.onFinished();
                    // onPageLoaded gets this view rather than the view argument, so listeners
                    // receive the TopicWebView type.
                    stateListener.onPageLoaded(TopicWebView.this, url);
                }
            }

            // The four-argument form is the older platform callback; the form with a
            // WebResourceRequest below is the newer one.
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (stateListener != null) {
                    stateListener.onReceivedError3(errorCode, description);
                    stateListener.onError(errorCode, description);
                }
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main frame are reported, so a failed image or script inside
                // a page raises no page error; a null request is skipped too.
                if (stateListener != null && request != null && request.isForMainFrame()) {
                    // getDescription is a CharSequence; String.valueOf turns it into text, and a
                    // null one into "null".
                    stateListener.onReceivedError3(error.getErrorCode(), String.valueOf(error.getDescription()));
                    stateListener.onError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (stateListener != null) {
                    stateListener.onProgressChanged4(newProgress);
                    stateListener.onProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (stateListener != null) stateListener.onReceivedTitle3(TopicWebView.this, title);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // createIntent builds the picker intent from the input's accepted types; with no
                // params, openChooser builds its own. Returning false when no picker starts lets
                // the web view treat the input as cancelled.
                return openChooser(callback, params != null ? params.createIntent() : null);
            }
        });
    }

    public void setOnWebStateListener(WebStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Loads a page, or runs the script of a "javascript:" address in the current page.
     */
    public void loadUrl2(String url) {
        // A null address is ignored, with no load and no listener event.
        if (url == null) {
            return;
        }
        // From API 19 the script runs in the current page: "javascript:foo(1)" becomes "foo(1)",
        // and its result is dropped by the null callback. Older versions send the whole address to
        // loadUrl.
        if (url.startsWith("javascript:") && Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            loadUrl(url);
        }
    }

    /**
     * The activity that starts the file picker for the page's file inputs.
     */
    public void initChooser(FragmentActivity activity) {
        // Must be called before the page opens a file input; without it openChooser returns false.
        chooserActivity = new WeakReference<Activity>(activity);
    }

    private boolean openChooser(ValueCallback<Uri[]> callback, Intent intent) {
        Activity activity = chooserActivity != null ? chooserActivity.get() : null;
        // Nothing is stored when there is no usable activity, so the page's callback is not kept
        // waiting here.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // An earlier input still waiting is answered with null (nothing picked) before being
        // replaced, so at most one callback is held.
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
        }
        pendingFiles = callback;
        // With no intent from the page, the picker offers any openable content of any type.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
            return true;
        } catch (RuntimeException e) {
            pendingFiles = null;
            return false;
        }
    }

    /**
     * Hands a picker result to the waiting file input. true when the result was the picker's.
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no waiting input, are left to the host by
        // returning false.
        if (requestCode != FILE_CHOOSER_REQUEST || pendingFiles == null) {
            return false;
        }
        handleSingleFileResult(resultCode, data);
        return true;
    }

    /**
     * The picked file (or none, when cancelled) goes to the waiting file input.
     */
    public void handleSingleFileResult(int resultCode, Intent data) {
        if (pendingFiles == null) {
            return;
        }
        Uri[] result = null;
        // A cancelled picker or a result without data leaves result null, which tells the input
        // nothing was picked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Clip data carries several picks: three items give an array of three Uris; otherwise
            // the single data Uri is used.
            if (data.getClipData() != null) {
                int n = data.getClipData().getItemCount();
                result = new Uri[n];
                for (int i = 0; i < n; i++) {
                    result[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // The callback is emptied after the hand-over, so a repeated result finds no waiting input
        // and is ignored.
        pendingFiles.onReceiveValue(result);
        pendingFiles = null;
    }
}
