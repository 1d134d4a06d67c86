/*
 * Fragment that shows one web page, whose URL comes from the "web_url" argument, inside
 * TopicWebView. SingJsInterface is exposed to the page under "weblistener". A loading layout stays
 * in place of the web view until PageFinishedClient reports a finished load, and the refresh
 * button reloads the page only when the network check passes. The web view's resume, pause and
 * destroy follow the fragment's lifecycle.
 */
package com.dalvotix.client.h5;

import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragmentWithUmeng;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewFragment extends SingBaseSupportFragmentWithUmeng<BaseLogic> {

    private TopicWebView webView;
    private String url;
    private SingJsInterface jsInterface;
    private View loadingView;

    /**
     * Returns whatever onDrawn gives; here that is null unless a subclass overrides onDrawn.
     */
    @Override
    protected BaseLogic createLogic() {
        return onDrawn();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // The URL is null when the argument is absent, and that null is passed straight to
        // loadUrl2.
        url = bundle.getString("web_url");
    }

    @Override
    protected void initListeners() {
        // Top padding equals the status bar height so the layout starts below the status bar.
        findView(R.id.main_layout).setPadding(0, StatusBarHelper.getStatusBarHeight(getActivity()), 0, 0);
        loadingView = findView(R.id.loading_layout);

        webView = (TopicWebView) findView(R.id.wv_topic);
        webView.setWebViewClient(new PageFinishedClient());
        jsInterface = new SingJsInterface(this, this, null, null, webView);
        //和js交互
        webView.addJavascriptInterface(jsInterface, "weblistener");
        findView(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
        // The loading layout stays visible until onPageFinished calls showContent.
        showLoading();
        webView.loadUrl2(url);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * When offline, it shows a toast and keeps the current view without showing the loading
     * layout.
     */
    private void reloadPage() {
        if (!ToolUtils.checkNetwork(getContext())) {
            showToast(getString(R.string.err_no_net));
            return;
        }
        showLoading();
        webView.reload();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int resultCode) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The JS interface is removed before destroy, so the page can no longer call into it.
            webView.removeJavascriptInterface("weblistener");
            webView.destroy();
        }
    }

    /**
     * Swaps the loading layout for the web view each time a load finishes, including after a
     * reload.
     */
    private class PageFinishedClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showContent();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped while webView is null, that is, before initListeners has assigned it.
        if (webView != null && getActivity() != null) {
            webView.initChooser(getActivity());
        }
    }

    /**
     * Hook for subclasses to supply the logic object; the base version returns null.
     */
    protected TemplateListLoader onDrawn() {
        return null;
    }
}
