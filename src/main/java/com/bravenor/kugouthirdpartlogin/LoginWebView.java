/*
 * A WebView that keeps a missing or unloadable WebView provider from crashing. setOverScrollMode
 * catches every Throwable and asks checkWebViewException to classify it. A provider-loading
 * failure destroys this view instead of propagating; anything else is rethrown. The five
 * constructors only delegate to WebView.
 */
package com.bravenor.kugouthirdpartlogin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * 用于处理WebView加载失败导致的闪退问题
 */
public class LoginWebView extends WebView {

    public LoginWebView(Context context) {
        super(context);
    }

    public LoginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LoginWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public void setOverScrollMode(int mode) {
        try
        {
            super.setOverScrollMode(mode);
        }
        catch (Throwable e)
        {
            // Only the Boolean half of the pair is used here.
            if ((Boolean)checkWebViewException(e).first){
                destroy();
            }
            else{
                throw e;
            }
        }
    }


    /**
     * Matches against the whole stack-trace text, so a match anywhere in the cause chain counts.
     * For example, a RuntimeException caused by PackageManager$NameNotFoundException yields (true,
     * "WebView load failed, " + cause text). The String half is the cause's toString when there is
     * a cause, otherwise the throwable's own.
     */
    public static Pair<Boolean, String> checkWebViewException(Throwable e) {
        String errorMsg;
        if (e.getCause() == null)
            errorMsg = e.toString();
        else
            errorMsg = e.getCause().toString();

        String errorStr = Log.getStackTraceString(e);
        boolean isWebViewPackageException;
        isWebViewPackageException = errorStr.contains("android.content.pm.PackageManager$NameNotFoundException")
                || errorStr.contains("java.lang.RuntimeException: Cannot load WebView")
                || errorStr.contains("WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed");

        if (isWebViewPackageException) {
            // Logged only in debug builds of KGLog.
            if (KGLog.DEBUG) {
                KGLog.e("WebView", "isWebViewPackageException" + e.getMessage());
            }
            return new Pair<Boolean, String>(true, "WebView load failed, " + errorMsg);
        }
        return new Pair<Boolean, String>(false, errorMsg);
    }

}
