/*
 * Shows a web login page in LoginWebView and waits for a navigation to the host of redirectUri
 * that carries a "code" query parameter. If the launching intent already has a "code" extra, the
 * web step is skipped and the exchange starts at once. Either way, the background handler calls
 * ThirdPartApi.fetchAccessToken. On success, the UI handler passes userInfo to KugouQuickLogin and
 * finishes. The MSG_* constants declared here are also used by KugouGetInfoActivity, so changing
 * them affects both screens.
 */
package com.bravenor.kugouthirdpartlogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.bravenor.kugouthirdpartlogin.auth.ThirdPartApi;
import com.bravenor.kugouthirdpartlogin.c.LoadingDialog;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.bravenor.kugouthirdpartlogin.f.Logger;

/**
 * 酷狗登录，加载web登录界面
 */
public class KugouLoginActivity extends LoginCommActivity {
    /**
     * The three values are distinct, and both activities switch on them in their handler methods.
     */
    public static final int MSG_BG_GET_GETOPEN_INFO = 65537;
    public static final int MSG_UI_TOAST = 131073;
    public static final int MSG_UI_LOGIN_SUCCESS = 131074;

    /**
     * Filled from the intent extra or from the redirect URL, and read on the background thread.
     */
    private String thirdPartCode;

    private LoadingDialog loadingDialog;
    private KugouOpenInfo userInfo;

    private LoginWebView webView;
    private TextView tipsView;
    private LinearLayout loadingRoot;

    /**
     * Only the host of redirectUri is used to spot the redirect; set in initData.
     */
    private String host = "";
    private String loginUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kugou_login2);

        // Must run after super.onCreate has loaded redirectUri and before initViews loads
        // loginUrl.
        initData();

        initViews();

        initDialog();

        registerResultCallback();

        // A code passed in by the caller skips waiting for the web redirect.
        if (!TextUtils.isEmpty(thirdPartCode)) {
            loadingDialog.showLoading("登录中");

            mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_GETOPEN_INFO);
        }

        StatusBarUtils.setStatusBarColor(this,
                SkinManager.getInstance().getInteger(R.color.b_color_c1));
    }

    private void initData() {
        Intent intent = getIntent();
        thirdPartCode = intent.getStringExtra("code");
        host = Uri.parse(redirectUri).getHost();
        Logger.debug("Kugou_thirdpart_login", "host_uri: " + host);
        loginUrl = "https://sj.qq.com/appdetail/com.zaltatro.android?ckey=CK1350585625598";
    }

    private void initDialog(){
        loadingDialog = new LoadingDialog(this);
    }

    private void registerResultCallback() {
        // Errors here only show a toast; the screen stays open, unlike in KugouGetInfoActivity.
        ThirdPartApi.getInstance().setCallback(new ThirdPartApi.ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                showToastMessage(errorMsg);
            }
        });
    }

    private void initViews() {
        webView = (LoginWebView) findViewById(R.id.wv);
        tipsView = (TextView) findViewById(R.id.tips);
        loadingRoot = (LinearLayout) findViewById(R.id.loading_root);

        webView.setWebViewClient(new LoginWebViewClient());

        // JavaScript is on, file access is off, and the three named interfaces below are removed
        // so page scripts cannot reach them.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Downloads started by the page are handed to an external viewer rather than the WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                openDownloadUrl(url);
            }
        });

        webView.loadUrl(loginUrl);
        // The retry tip stays hidden until a load error; tapping it reloads and brings back the
        // loading overlay.
        tipsView.setVisibility(View.GONE);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(loginUrl);
                loadingRoot.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
            }
        });
    }

    class LoginWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("Kugou_thirdpart_login", "onPageFinished: " + url);
            // A finished page hides both the loading overlay and the retry tip.
            loadingRoot.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Logger.debug("Kugou_thirdpart_login", "onPageCommitVisible: " + url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Called for any failed request, subresources included, and swaps the overlay for the
            // retry tip.
            loadingRoot.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("Kugou_thirdpart_login", "Override: " + url);
            // Checks run in order: the download prefix first, then whitelisted schemes, then the
            // redirect host; anything else returns false so the WebView loads it itself.
            if (!TextUtils.isEmpty(url) && url.indexOf("http://applink.zaltatro.com/download") == 0) {
                openDownloadUrl(url);
                return true;
            }
            if (shouldOpenInApp(url)) {
                return true;
            }

            Uri uri = Uri.parse(url);
            Logger.debug("Kugou_thirdpart_login", "Override: " + uri.getHost());
            // Returning true keeps the WebView from loading the redirect page; a missing code only
            // shows a toast but still consumes the URL.
            if (host.equals(uri.getHost())) {
                thirdPartCode = uri.getQueryParameter("code");
                if (thirdPartCode == null) {
                    showToast("获取授权码失败");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.showLoading("登录中");
                        }
                    });
                    mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_GETOPEN_INFO);
                }

                return true;
            }

            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Logger.debug("Kugou_thirdpart_login", "Request: " + url);
            return super.shouldInterceptRequest(view, url);
        }

    }

    /**
     * 白名单中的scheme交给外部应用打开
     */
    private boolean shouldOpenInApp(String url) {
        KGLog.d("LoginWebview", "白名单 :" + url);
        boolean handle = false;

        Uri uri = Uri.parse(url);
        if (uri.getScheme().contains("tmast")
                || uri.getScheme().contains("kugou")
                || uri.getScheme().equals("kgcosamaapps")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handle = true;
        }
        return handle;
    }

    /**
     * Failures such as no app to handle the URL are only printed.
     */
    private void openDownloadUrl(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        if (msg.what != MSG_BG_GET_GETOPEN_INFO) {
            return;
        }

        // Only a non-null result posts a UI message; a null result sends nothing from here.
        userInfo = ThirdPartApi.getInstance().fetchAccessToken(appId, appKey, thirdPartCode, redirectUri);

        if (userInfo != null) {
            mUiHandler.sendEmptyMessage(MSG_UI_LOGIN_SUCCESS);
        }
    }

    /**
     * Shows a toast without finishing, so the user can retry in the web page.
     */
    private void showToastMessage(String msg) {
        Message msgUI = mUiHandler.obtainMessage();
        msgUI.what = MSG_UI_TOAST;
        msgUI.obj = msg;
        mUiHandler.sendMessage(msgUI);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        if (isFinishing()) {
            return;
        }

        // Any UI message closes the loading dialog first.
        if (this.loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.cancel();
        }

        switch (msg.what) {
            case MSG_UI_TOAST:
                showToast((String) msg.obj);
                break;
            case MSG_UI_LOGIN_SUCCESS:
                //成功返回数据
                KugouQuickLogin.getInstance().dispatchLoginResult(userInfo);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the ThirdPartApi singleton configured in registerResultCallback.
        ThirdPartApi.getInstance().reset();
    }
}
