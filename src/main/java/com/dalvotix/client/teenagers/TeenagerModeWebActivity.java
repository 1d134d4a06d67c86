/*
 * Shows the youth-mode web page in a TopicWebView, loading the address from the "url" extra that
 * startTeenagerMode fills in. goPasswordLogin checks the network and either loads the page or
 * shows the error layout through showErrorState, and each error view's click retries the load.
 * Both the system back key and the back button go through goPhoneLogin, which steps back through
 * web history before leaving the screen. Page scripts reach JsBridge under the name "weblistener"
 * to ask TeenyManager for a check and to report play time. onResume leaves for MainActivity once
 * the mode is off, and an IntBox event with value 0 reloads the page.
 */
package com.dalvotix.client.teenagers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class TeenagerModeWebActivity extends SingBaseCompatActivity implements View.OnClickListener {

    public TopicWebView webView;
    public ProgressBar progressBar;
    public View no_data_layout;
    public ViewFlipper mDataError;

    /**
     * Read from the "url" extra in readIntentData; if the extra is missing, loadUrl2 receives
     * null.
     */
    private String url;

    protected TextView titleText;
    protected ImageView backButton;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    public static void startTeenagerMode(Context context) {
        Intent intent = new Intent(context, TeenagerModeWebActivity.class);
        intent.putExtra("url", "https://activity.app.example/adolescent/v-baf33eb0/index.html#/index");
        // NEW_TASK lets a non-Activity context start this screen, and CLEAR_TOP finishes any
        // activities stacked above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void readIntentData(Intent intent) {
        url = intent.getStringExtra("url");
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_teenager_web;
    }

    @Override
    protected void findViews() {
        webView = (TopicWebView) findViewById(R.id.wv_topic);
        progressBar = (ProgressBar) findViewById(R.id.progress1);
        mDataError = (ViewFlipper) findViewById(R.id.data_error);
        no_data_layout = findViewById(R.id.no_data_layout);

        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        // Registered in findViews, before beginAction loads the page, so scripts can find the
        // bridge; onDestroy removes it again.
        webView.addJavascriptInterface(new JsBridge(), "weblistener");
    }

    @Override
    protected void initViews() {
        webView.setOnWebStateListener(new TopicWebView.WebStateListener() {
            @Override
            public void onReceivedError3(int errorCode, String description) {
                showErrorState();
            }

            @Override
            public void onPageFinished3() {
                progressBar.setVisibility(View.GONE);
                // The back button is shown only while the page has history to go back to; it is
                // also updated when a page starts and after goBack.
                backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                KGLog.i("TeenagerWeb", "web page finished");
            }

            @Override
            public void onPageStarted3() {
                backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                KGLog.i("TeenagerWeb", "web page start");
            }

            @Override
            public void onProgressChanged4(int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress from 80 counts as done; for example, 85 jumps the bar to 100 and hides
                // it.
                if (newProgress >= 80) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle3(WebView view, String title) {
                KGLog.i("TeenagerWeb", "web page received title: " + title);
            }
        });
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(this);
        findViewById(R.id.no_data).setOnClickListener(this);
        findViewById(R.id.net_error).setOnClickListener(this);
        findViewById(R.id.no_wifi).setOnClickListener(this);
        findViewById(R.id.view_exit).setOnClickListener(this);
    }

    @Override
    protected void beginAction() {
        // The page load starts before the TeenyManager check, so the dialog (if any) appears over
        // a page that is already loading.
        goPasswordLogin();
        if (TeenyManager.getInstance().isRunning()) {
            // Both callback outcomes only log; the page stays open either way.
            TeenyManager.getInstance().showCheckIfNeeded(this, new TeenyCheckDialog.CheckCallback() {
                @Override
                public void onDismissed() {
                    KGLog.d("TeenagerWeb", "check cancel");
                }

                @Override
                public void onVerified() {
                    KGLog.d("TeenagerWeb", "continue use");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        goPhoneLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a mode switched off elsewhere sends the user to MainActivity
        // and closes this page.
        if (!TeenyManager.getInstance().isTeenyOn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.no_data:
            case R.id.net_error:
            case R.id.no_wifi:
                // The error layout is hidden before the retry; goPasswordLogin shows it again if
                // the device is still offline.
                no_data_layout.setVisibility(View.GONE);
                goPasswordLogin();
                break;
            case R.id.client_layer_back_button:
                goPhoneLogin();
                break;
            case R.id.view_exit:
                ActivityUtils.startTeenyInfo(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The JavaScript interface is removed before destroy so the page can no longer reach
        // JsBridge.
        if (webView != null) {
            webView.removeJavascriptInterface("weblistener");
            webView.destroy();
        }
    }

    private void goPhoneLogin() {
        // 返回上一页
        if (webView.canGoBack()) {
            webView.goBack();
            // Visibility is re-read after goBack because the history may now be empty.
            backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
        } else {
            // Calls the superclass directly; calling this.onBackPressed would come back into
            // goPhoneLogin.
            super.onBackPressed();
        }
    }

    private void goPasswordLogin() {
        // 检测网络
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            // Offline, so showErrorState picks child 2, and the toast repeats the reason.
            showErrorState();
            ToolUtils.showToast(this, getResources().getString(R.string.http_net_unavailable));
            return;
        }
        webView.loadUrl2(url);
    }

    private void showErrorState() {
        no_data_layout.setVisibility(View.VISIBLE);
        if (NetWorkUtil.isNetworkAvailable(this)) {
            // Child 0 is shown when the network is available and child 2 when it is not; the
            // indexes follow the child order of the layout's ViewFlipper.
            mDataError.setDisplayedChild(0);
        } else {
            mDataError.setDisplayedChild(2);
        }
    }

    protected TemplateListLoader loginOneKey() {
        // No logic object is created: this class never uses logic, and onLogicCallback is empty.
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int resultCode) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    private class JsBridge {

        @JavascriptInterface
        public int teenagerAllowPlay() {
            // Returns 1 when showCheckIfNeeded returns true and 0 otherwise, with no callback
            // attached to any dialog it shows.
            boolean showDialog = TeenyManager.getInstance().showCheckIfNeeded(TeenagerModeWebActivity.this, null);
            return showDialog ? 1 : 0;
        }

        @JavascriptInterface
        public void teenagerPlayDuration(String data) {
            KGLog.d("TeenagerWeb", "play duration: " + data);
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    // duration is in seconds and is stored as milliseconds; for example,
                    // {"duration":30} adds 30000. A missing, zero or negative value is ignored,
                    // and malformed JSON is caught and only printed.
                    int duration = json.optInt("duration", -1);
                    if (duration > 0) {
                        TeenyManager.addPlayTime(duration * 1000L);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void onEventMainThread(IntBox event) {
        // TeenagersSetActivity posts 0 after disabling the mode, which reloads the page here;
        // other values are ignored.
        if (event.value == 0) {
            webView.reload();
        }
    }
}
