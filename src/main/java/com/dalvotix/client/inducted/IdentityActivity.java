/*
 * Shows a web page from ApiUrls.webBaseUrl in a TopicWebView, with a progress bar, an error view
 * and a title taken from the page. The web-state listener drives the views: a page start shows the
 * progress bar, progress or finish hides it, and a load error swaps in a network or no-network
 * view whose retry reloads through beginAction. beginAction uses noDataView, which addListeners
 * creates, so addListeners must run first. A type-5 ClaimParam event, the back button or the back
 * key closes the screen.
 */
package com.dalvotix.client.inducted;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import com.tencent.smtt.sdk.WebView;
import android.widget.ProgressBar;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.inducted.events.ClaimParam;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.util.NoDataViewUtils;

public class IdentityActivity extends SingBaseCompatActivity {

    private TopicWebView webView;
    private ProgressBar progressBar;
    private NoDataViewUtils noDataView;

    @Override
    protected int createContetntView() {
        return R.layout.fragment_propaganda;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void findViews() {
        webView = findViewById(R.id.wv_topic);
        progressBar = findViewById(R.id.progress1);
        findLayerViews();
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void initViews() {
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("音乐人身份");
        // Drops these three interface names from the page's JavaScript bridge before "weblistener"
        // is added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Force-dark follows the app's night mode on Android 10 and later; a missing setForceDark
        // method is caught and only printed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(NightModeUtils.getNightModeFlag(this));
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        webView.addJavascriptInterface(new SingJsInterface(this, null, null, webView), "weblistener");
    }

    @Override
    protected void beginAction() {
        webView.loadUrl2(ApiUrls.webBaseUrl + "topic/musician/join.html");
        // Hides any earlier error view, so a retry from noDataView clears it as the page loads
        // again.
        noDataView.showContent(null);
        InductedEventTracker.trackExposure4004();
    }

    @Override
    protected void addListeners() {
        noDataView = new NoDataViewUtils(this, new NoDataViewUtils.RequestDataCallBack() {
            @Override
            public void requestData() {
                beginAction();
            }
        });
        webView.setOnWebStateListener(new TopicWebView.WebStateListener() {
            @Override
            public void onReceivedError3(int errorCode, String description) {
                KGLog.d("web", "加载到错误");
                goPhoneLogin();
            }

            @Override
            public void onPageFinished3() {
                hideProgress();
            }

            @Override
            public void onPageStarted3() {
                // Every new page start shows the bar again, reset to 0.
                goPasswordLogin();
            }

            @Override
            public void onProgressChanged4(int progress) {
                progressBar.setProgress(progress);
                // Past 80 the bar is filled and hidden at once; for example, 85 sets it to 100 and
                // hides it. onPageFinished3 hides it in any case.
                if (progress >= 80) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle3(WebView view, String title) {
                // An empty title keeps the title set in initViews.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                InductedEventTracker.trackClick4005();
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {

    }

    /**
     * Chooses the error view by connectivity: a net error when a network is available, otherwise a
     * no-network view.
     */
    private void goPhoneLogin() {
        if (NetWorkUtil.isNetworkAvailable(IdentityActivity.this)) {
            noDataView.showNetError(null);
        } else {
            noDataView.showNoNet(null);
        }
    }

    private void goPasswordLogin() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void onEventMainThread(ClaimParam param) {
        switch (param.getType()) {
            case 5:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips forwarding if findViews has not set webView.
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
            // The interface is removed before destroy, so the page can no longer reach it.
            webView.removeJavascriptInterface("weblistener");
            webView.destroy();
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Returns null, so creatLogic supplies no logic object.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes and reports the same click as the back button; other keys get the
                // default handling.
                finish();
                InductedEventTracker.trackClick4005();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
