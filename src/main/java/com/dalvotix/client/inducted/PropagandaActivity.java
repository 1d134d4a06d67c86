/*
 * Hosts a promotion web page in a WebView with a JavaScript bridge named weblistener, a progress
 * bar, and a no-data view for load failures. The bridge gets a Handler that forwards messages to
 * handleMessage. Message 1 either sends the user to log in or starts a chain of checks:
 * certification status first, then the settle limit, ending in IdentityActivity or a toast. A
 * loading dialog covers the whole chain, and every terminal branch dismisses it. The activity
 * finishes on the back button, on the back key, or on a ClaimParam event of type 5.
 */
package com.dalvotix.client.inducted;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import com.tencent.smtt.sdk.WebView;
import android.widget.ProgressBar;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.inducted.events.ClaimParam;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;

public class PropagandaActivity extends SingBaseCompatActivity implements Handler.Callback {

    private TopicWebView webView;
    private Handler handler;
    public static final int MSG_MUSICIANJOIN = 1;
    private NoDataViewUtils noDataView;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    /**
     * Returns null, so creatLogic hands the base class no logic object.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void beginAction() {
        // Loads the page from the base web address and shows the content view; the retry callback
        // set in addListeners calls this method again.
        webView.loadUrl2(ApiUrls.webBaseUrl + "topic/musician/index.html");
        noDataView.showContent(null);
        InductedEventTracker.trackExposure4001();
    }

    @Override
    protected int createContetntView() {
        return R.layout.fragment_propaganda;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void findViews() {
        webView = (TopicWebView) findViewById(R.id.wv_topic);
        progressBar = (ProgressBar) findViewById(R.id.progress1);
        findLayerViews();
    }

    @Override
    protected void initViews() {
        // The anonymous Handler forwards to this activity's handleMessage, so the bridge's
        // messages and the Callback interface share one switch.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PropagandaActivity.this.handleMessage(msg);
            }
        };
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("音乐人宣传");
        // The Handler passed here is how page scripts reach handleMessage; onDestroy removes the
        // same name, weblistener.
        webView.addJavascriptInterface(new SingJsInterface(this, null, handler, webView),
                "weblistener");
    }

    @Override
    protected void addListeners() {
        // noDataView is created here, and both beginAction and goPhoneLogin use it, so they depend
        // on addListeners having run first.
        noDataView=new NoDataViewUtils(this, new NoDataViewUtils.RequestDataCallBack() {
            @Override
            public void requestData() {
                beginAction();
            }
        });

        webView.setOnWebStateListener(new TopicWebView.WebStateListener() {
            @Override
            public void onReceivedError3(int errorCode, String description) {
                KGLog.d("web", "加载到错误");
                // On a load error, shows the net-error view if a network is available and the
                // no-network view otherwise.
                goPhoneLogin();
            }

            @Override
            public void onPageFinished3() {
                hideLoading();
            }

            @Override
            public void onPageStarted3() {
                goPasswordLogin();
            }

            @Override
            public void onProgressChanged4(int newProgress) {
                // Anything from 80 up counts as done: 85 sets the bar to 100 and hides it.
                // onPageStarted3 shows it again from 0.
                progressBar.setProgress(newProgress);
                if (newProgress >= 80) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle3(WebView view, String title) {
                // An empty title keeps the previous one, starting from the title set in initViews.
                if (!TextUtils.isEmpty(title))
                    titleView.setText(title);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button and the hardware back key both finish and log the same click.
                finish();
                InductedEventTracker.trackClick4002();
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    private void goPhoneLogin() {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            noDataView.showNetError(null);
        }else {
            noDataView.showNoNet(null);
        }
    }

    private void goPasswordLogin() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Type 5 is what SubmitSuccessFragment posts from its next button; any other type is ignored
     * here.
     */
    public void onEventMainThread(ClaimParam event) {
        if (event.getType()==5){
            finish();
        }

    }

    @Override
    protected boolean setIsFragment() {
        return false;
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
        // Removes the bridge added in initViews before destroying the WebView. The null check
        // covers a destroy that happens before findViews ran.
        if (webView != null) {
            webView.removeJavascriptInterface("weblistener");
            webView.destroy();
        }
    }

    private void showLoadingDialog() {
        // Creates a new dialog on each call; the field keeps only the latest one, which is the one
        // dismissLoadingDialog cancels.
        loadingDialog=new LoadingDialog(this);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Skips the cancel once the activity is destroyed, because the status callbacks can arrive
        // after the user has left.
        if (!ToolUtils.isDestroy(this)){
            if (loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.cancel();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_MUSICIANJOIN:
                //音乐人入驻
                if (!MyApplication.getInstance().isLogin){
                    toLogin();
                }else {
                    checkRealName();
                }
                break;
        }
        // Returns false even after handling a message; the anonymous Handler ignores the value.
        return false;
    }


    /**
     * 检查实名认证
     */
    private void checkRealName(){
        showLoadingDialog();
        CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(this), "", new CertStatusInfoLogic.CertStatusCallback() {
            @Override
            public void onSuccess(int status) {
                // Status 0 stops with a toast. Status 1 moves on to the settle-limit check with
                // the loading dialog still showing. Any other value goes to IdentityActivity.
                if(status == 0){//审核中
                    dismissLoadingDialog();
                    showToast("亲,您的实名认证信息正在审核中，审核通过后才能申请音乐人入驻哦");
                }else if(status == 1){
                    checkMusicianApply();
                }else{
                    dismissLoadingDialog();
                    goToIdentity();
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }
        });
    }

    /**
     * 检查音乐人是否可以申请
     */
    private void checkMusicianApply() {
        // Both outcomes dismiss the dialog left open by checkRealName; only onAllowed continues to
        // IdentityActivity.
        CertStatusInfoLogic.getInstance().checkSettleLimit(UserApi.getUserId(), new CertStatusInfoLogic.SettleLimitCallback() {
            @Override
            public void onAllowed() {
                dismissLoadingDialog();
                goToIdentity();
            }
            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }
        });
    }



    /**
     * 跳转到实名认证页面
     */
    private void goToIdentity() {
        Intent intent = new Intent(this, IdentityActivity.class);
        startActivity(intent);
    }

    /**
     * 直接返回键close页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes only the back key, finishing directly instead of letting the base class handle
        // it; all other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            InductedEventTracker.trackClick4002();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
