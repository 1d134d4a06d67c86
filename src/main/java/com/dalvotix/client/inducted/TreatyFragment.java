/*
 * Shows an agreement web page with an agree button that stays disabled until the page finishes
 * without an error and a five-second countdown ends. Tapping agree logs a click and checks
 * certification status, then the settle limit. The settle-limit result goes out as a ClaimParam of
 * type 1 on the default EventBus, carrying the message on failure. When certification is missing,
 * it sets AllApplyActivity.isAllApplyMusician and opens the certification screen; a later
 * TaggedHolder event clears the flag and relays its result as type 1. The loadError flag is reset
 * for each load, set by the error callback, and gates the countdown.
 */
package com.dalvotix.client.inducted;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import com.tencent.smtt.sdk.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.holder.TaggedHolder;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.inducted.apply.SongSearchRequest;
import com.dalvotix.client.inducted.events.ClaimParam;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

public class TreatyFragment extends SingBaseSupportFragment {
    private TopicWebView webView;
    private ProgressBar progressBar;
    private TextView agreeButton;
    private LoadingDialog loadingDialog;
    private NoDataViewUtils noDataView;
    private CountDownTimer countDownTimer;
    private boolean loadError=false;

    /**
     * Returns a SongSearchRequest built with the fragment's tag and the fragment itself as the
     * logic object.
     */
    protected SongSearchRequest onDrawn() {
        return new SongSearchRequest(tag, this);
    }

    @Override
    protected BaseLogic createLogic() {
        return onDrawn();
    }
    public static  TreatyFragment newInstance(){
        return  new TreatyFragment();
    }

    @Override
    protected void initState2() {
        // Rounds the label up: 3,997 ms left shows (3997 + 1000) / 1000 = 4.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                    agreeButton.setText(String.format("阅读并同意(%s)",(millisUntilFinished+1000)/1000));
            }

            @Override
            public void onFinish() {
                // Enables the button once; a later finish finds it already enabled and leaves it
                // unchanged.
                if (!agreeButton.isEnabled()){
                    agreeButton.setText("阅读并同意");
                    agreeButton.setBackgroundResource(R.drawable.b_shape_normal_cicle);
                    agreeButton.setEnabled(true);
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_treaty;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        webView = (TopicWebView) view.findViewById(R.id.wv_topic);
        progressBar = (ProgressBar) view.findViewById(R.id.progress1);
        agreeButton = (TextView) view.findViewById(R.id.next);
        noDataView=new NoDataViewUtils(view, new NoDataViewUtils.RequestDataCallBack() {
            @Override
            public void requestData() {
                loadData();
            }
        });
    }

    @Override
    protected void initListeners() {
        // Greys the button with the disabled background; onFinish swaps the normal background back
        // in.
        agreeButton.setEnabled(false);
        agreeButton.setBackgroundResource(R.drawable.b_shape_normal_cicle_disable) ;
        // Removes these three JavaScript interface names, so the loaded page cannot call objects
        // registered under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        try {
            // setForceDark exists only from Android Q on; the catch keeps a settings object that
            // lacks the method from crashing the fragment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(NightModeUtils.getNightModeFlag(getActivity()));
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void loadData() {
        // Cleared before each load, including retries from the no-data view, so an earlier error
        // does not block the countdown.
        loadError=false;
        webView.loadUrl2("https://web.example/topic/help/agreement2.html");
        noDataView.showContent(null);
    }

    @Override
    protected void initAdapter() {
        webView.setOnWebStateListener(new TopicWebView.WebStateListener() {
            @Override
            public void onReceivedError3(int errorCode, String description) {
                KGLog.d("web", "加载到错误");
                showLoadError();
                // Set after the error view is shown; onPageFinished3 reads it to skip the
                // countdown, which leaves the button disabled.
                loadError=true;
            }

            @Override
            public void onPageFinished3() {
                hideLoading();
                if (!loadError){
                    // A failed load leaves the button disabled until a retry finishes without an
                    // error.
                    countDownTimer.start();
                }
            }

            @Override
            public void onPageStarted3() {
                showLoading();
            }

            @Override
            public void onProgressChanged4(int newProgress) {
                progressBar.setProgress(newProgress);
                // For example, a progress of 85 sets the bar to 100 and hides it; showLoading
                // resets it to 0 on the next page start.
                if (newProgress >= 80) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle3(WebView view, String title) {

            }
        });
        agreeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                InductedEventTracker.trackClick4008();
                checkRealName();

            }
        });
    }

    private void showLoadError() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            noDataView.showNetError(null);
        }else {
            noDataView.showNoNet(null);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLogicCallback(LogicResult result, int status) {

    }
    /**
     * 检查实名认证
     */
    private void checkRealName() {
        // Creates a new LoadingDialog on every tap; dismissLoadingDialog cancels only the latest
        // one.
        loadingDialog=new LoadingDialog(getActivity());
        loadingDialog.show();
        CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(getActivity()), "", new CertStatusInfoLogic.CertStatusCallback() {
            @Override
            public void onSuccess(int status) {
                // Status 0 ends with a toast. Status 1 continues to checkMusicianApply with the
                // dialog still open. Any other value goes to certification.
                if (status == 0) {//审核中
                    dismissLoadingDialog();
                    showToast("亲,您的实名认证信息正在审核中，审核通过后才能申请音乐人入驻哦");
                } else if (status == 1) {
                    checkMusicianApply();
                } else {
                    // The flag is set before leaving for certification; onEventMainThread clears
                    // it when a TaggedHolder arrives.
                    AllApplyActivity.isAllApplyMusician=true;
                    ActivityUtils.toCertification(getActivity());
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                ToastUtils.show(getActivity(), msg);
            }
        });
    }

    /**
     * 检查音乐人是否可以申请
     */
    private void checkMusicianApply() {
        CertStatusInfoLogic.getInstance().checkSettleLimit(UserApi.getUserId(), new CertStatusInfoLogic.SettleLimitCallback() {
            @Override
            public void onAllowed() {
                dismissLoadingDialog();
                // Both outcomes post type 1; only the failure version carries the message string.
                EventBus.getDefault().post(new ClaimParam(1));
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                EventBus.getDefault().post(new ClaimParam(1,msg));
            }
        });
    }
    private void dismissLoadingDialog() {
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
    }

    public void onEventMainThread(TaggedHolder holder) {
        // The flag is cleared for every TaggedHolder, whatever its kind, but only kind 1 posts a
        // ClaimParam.
        AllApplyActivity.isAllApplyMusician=false;
        if (holder.getKind()==1){
            // The instanceof test is false for null, so the String cast runs only on a String
            // value.
            if (holder.getValue()!=null&&holder.getValue() instanceof String){
                EventBus.getDefault().post(new ClaimParam(1,(String)holder.getValue()));
            }else {
                EventBus.getDefault().post(new ClaimParam(1));
            }

        }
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
        // Cancelling stops further ticks that would otherwise touch agreeButton after the fragment
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (webView != null) {
            webView.destroy();
        }
    }
}
