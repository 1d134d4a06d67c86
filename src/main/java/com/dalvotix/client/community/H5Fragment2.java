/*
 * Hosts a web page for a Topic in a TopicWebView and bridges it with the app's player, payment,
 * share and login features. Arguments supply the topic and share type; initViews, initListeners
 * and initAdapter wire the views, then loadData opens the topic URL with the login sign appended.
 * Messages posted to the handler, and player callbacks that post message 263, are routed through
 * dispatchMessage. That method turns them into calls of javascript:WSing.callByApp functions or
 * into native actions such as payment, login, reload or finishing the activity. A small bottom
 * control bar slides in or out as the user drags the page vertically.
 */
package com.dalvotix.client.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share.InviteShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.active.entity.Funding;
import com.dalvotix.client.community.event.PositionedText;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.h5.H5Host;
import com.dalvotix.client.h5.H5UploadBridge;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.alipay.AlipayHelper;
import com.dalvotix.client.myhome.alipay.PayResult;
import com.dalvotix.client.myhome.visitor.event.VisitorDivider;
import com.dalvotix.client.myhome.wxpay.WxPayHelper;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the H5Host handed to SingJsInterface and H5UploadBridge, so page-side code can
 * reach activity results and the finishing state through this fragment.
 */
public class H5Fragment2 extends SingBaseSupportFragment implements View.OnClickListener,H5Host {
    private TopicWebView webView;
    private SingJsInterface jsInterface;
    /**
     * Share mode read from the "type" argument, default 0; share() turns it into Funding content
     * only when it equals 21301.
     */
    private int type;
    private Topic topic;
    private ProgressBar progressBar;
    private HorizontalShareDialog shareDialog;
    private InviteShareDialog shareMenuDialog;
    private View noDataLayout;
    private ViewFlipper errorFlipper;
    private LinearLayout controlBar;
    private ImageView shareButton, refreshButton;
    private ImageView backButton2;
    private ImageView forwardButton;
    /**
     * Toggled by every finished bar animation; hideControls runs only while it is false and
     * showControls only while it is true, so the two calls alternate.
     */
    private boolean controlsShown;
    /**
     * Scaled touch slop; a vertical drag shorter than this does not move the control bar.
     */
    private int touchSlop;
    /**
     * True from the start of a bar animation until onAnimationEnd, so drags during those 200 ms
     * start no second animation.
     */
    private boolean animating;
    //播放器播放状态
    private int shareState;

    /**
     * Bound to the looper of the thread that constructs the fragment; every message posted to it,
     * including the 263 refreshes from the player callbacks, ends up in dispatchMessage.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            H5Fragment2.this.dispatchMessage(msg);
        }
    };
    /**
     * Set by message 65540; while false the touch listener ignores every event, so the control bar
     * stays as it is.
     */
    private boolean scrollEnabled = true;
    /**
     * Single listener, replaced on each setOnActivityResultListener call; onActivityResult
     * forwards to it only if the web view did not consume the result.
     */
    private H5Host.ActivityResultListener activityResultListener;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5,null);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void initState2() {

    }

    @Override
    protected void handleArguments(Bundle bundle) {
        readArguments(bundle);
    }

    /**
     * A missing "topic" entry shows a toast and finishes the activity before anything else is
     * read, so action stays null and touchSlop stays 0 in that case.
     */
    private void readArguments(Bundle bundle) {
        Serializable topicObj = bundle.getSerializable("topic");
        type = bundle.getInt("type", 0);
        if (topicObj == null) {
            showToast("数据异常");
            getActivity().finish();
            return;
        }
        action = bundle.getString("com.client.sing.web.to.action");
        topic = (Topic) topicObj;
        if (!TextUtils.isEmpty(topic.getTitle())) {
            // The title goes to MobclickAgent only when it is non-empty.
            MobclickAgent.onEvent(getActivity(), "v5_8_1_topic_onClick", topic.getTitle());
        }

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getActivity());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    /**
     * Optional entry point passed in the arguments; the value "From_Verification" hides the
     * control bar for good and makes hideControls and showControls return at once.
     */
    private String action;

    @Override
    protected void initViews(View rootView) {
        webView=rootView.findViewById(R.id.wv_topic);
        controlBar = rootView.findViewById(R.id.ll_control);

        // The same handler goes to the JS interface, and the interface is registered under
        // "weblistener", the name onDestroy removes again.
        jsInterface = new SingJsInterface(getActivity(), (H5Host) this, topic, handler, webView);
        webView.addJavascriptInterface(jsInterface, "weblistener");

        progressBar=rootView.findViewById(R.id.progress1);
        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        noDataLayout.setVisibility(View.GONE);
        errorFlipper = (ViewFlipper) rootView.findViewById(R.id.data_error);

        shareButton = (ImageView) rootView.findViewById(R.id.iv_farm_topic_share);
        refreshButton = rootView.findViewById(R.id.iv_farm_topic_refresh);
        backButton2 = rootView.findViewById(R.id.iv_farm_topic_back);
        forwardButton = (ImageView) rootView.findViewById(R.id.iv_farm_topic_forward);

    }

    @Override
    protected void initListeners() {
        // The share button is hidden on the all-themes page, whose debug or release address is
        // chosen by KGLog.isDebug().
        if (topic != null && topic.getUrl().contains(KGLog.isDebug() ? "http://subject.portal-test.example/index.php?m=index&f=allThemes": "https://topic.portal.example/index.php?m=index&f=allThemes")) {
            shareButton.setVisibility(View.GONE);
        }

        // Both payment helpers need the activity, so they are built here and not at field
        // initialisation; initAdapter then sets payListener on AlipayHelper, so it must run after
        // this method.
        payManager = new AlipayHelper(getActivity());
        //支付
        wxPayHelper = new WxPayHelper(getActivity());

        // The verification flow hides the bar directly and also calls hideControls, which returns
        // early for this action.
        if (TextUtils.equals(action, "From_Verification")) {
            controlBar.setVisibility(View.GONE);
            hideControls();
        }

        jsInterface.setH5Helper(new H5UploadBridge(this));
    }

    @Override
    protected void initAdapter() {
        payManager.setResultListener(payListener);

        // An empty click listener makes the bar consume taps, so they do not fall through to views
        // beneath it.
        controlBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Reload keeps the current page and its URL, unlike the error-view clicks, which rebuild
        // the URL with a fresh sign through loadData.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
                noDataLayout.setVisibility(View.GONE);
            }
        });
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        // Topics on either of the two portal hosts named in the check ask the page to share itself
        // through WSing.shareTopic; any other host gets the native dialog built from the topic.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //H5分享
                Uri uri = Uri.parse(topic.getUrl());
                KGLog.d("分享 uri.getHost()=" + uri.getHost());
                if (uri.getHost().contains("portal.example") || uri.getHost().contains("portal-stream.example")) {
                    KGLog.d("web分享");
                    evaluateJs("javascript:WSing.shareTopic();");
                } else {
                    KGLog.d("本地分享");
                    share((Topic) topic);
                }
            }
        });
        // Each page event also refreshes the back and forward buttons, so their enabled state
        // follows the web view's history.
        webView.setOnWebStateListener(new TopicWebView.WebStateListener() {

            @Override
            public void onReceivedError3(int errorCode, String description) {
                KGLog.d("web", "加载到错误");
                showError();
                updateNavButtons();
            }

            @Override
            public void onPageFinished3() {
                onPageFinished();
                updateNavButtons();
            }

            @Override
            public void onPageStarted3() {
                showLoading();
                updateNavButtons();
            }

            @Override
            public void onProgressChanged4(int newProgress) {
                progressBar.setProgress(newProgress);
                // From 80 percent on, the bar is filled and hidden at once; for example 85 sets it
                // to 100 and hides it, and later calls repeat the same.
                if (newProgress >= 80) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle3(WebView view, String title) {
                // Only a topic with no title of its own takes the page title; once the first
                // non-empty title is stored, later titles return here.
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    return;
                }
                if (!TextUtils.isEmpty(title)) {
                    // Posted on EventBus as a PositionedText with position 0 carrying the page
                    // title.
                    PositionedText fragmentEvent = new PositionedText(0);
                    fragmentEvent.text = title;
                    EventBus.getDefault().post(fragmentEvent);
                    if (TextUtils.isEmpty(topic.getTitle())) {
                        topic.setTitle(title);
                    }
                }
            }
        });
        // Measures vertical drags from the last ACTION_DOWN: with a slop of 24, moving from y 500
        // to y 470 gives dy -30, which calls hideControls, while a drag down by the same amount
        // calls showControls.
        webView.setOnTouchListener(new View.OnTouchListener() {

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!scrollEnabled) {
                    return false;
                }
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        float dy = y - downY;
                        if (Math.abs(dy) < touchSlop) {
                            break;
                        }
                        if (animating) {
                            break;
                        }
                        if (dy < 0) {
                            hideControls();
                        } else {
                            showControls();
                        }
                        break;

                    default:
                        break;
                }
                // Always returns false, so the web view still scrolls and handles taps itself.
                return false;
            }
        });
        //无网络界面点击重新加载数据
        getView().findViewById(R.id.no_data).setOnClickListener(this);
        // All three error views use this fragment's onClick, which reloads through loadData.
        getView().findViewById(R.id.net_error).setOnClickListener(this);
        getView().findViewById(R.id.no_wifi).setOnClickListener(this);
    }

    protected TemplateListLoader createPresenter() {
        return null;
    }

    @Override
    protected void loadData() {
        // Without a topic the screen is already finishing.
        if (topic == null) {
            return;
        }
        // The sign is joined with "&" when the URL already has a query and with "?" otherwise; for
        // example "page?id=5" becomes "page?id=5&sign=" plus the sign.
        if (topic.getUrl().contains("?")) {
            evaluateJs(topic.getUrl() + "&sign=" + UserApi.getLoginSign(getActivity()));
        } else {
            evaluateJs(topic.getUrl() + "?sign=" + UserApi.getLoginSign(getActivity()));
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {

    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Passes the new login sign, in double quotes, to the page's logined callback so it can
        // refresh without a reload.
        webView.loadUrl2("javascript:WSing.callByApp.logined(\"" + UserApi.getLoginSign(getActivity()) + "\")");
    }


    private AlipayHelper payManager;

    /**
     * Runs on the handler's thread for every posted message; codes without a case are ignored.
     */
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Syncs the page's play icon with changeIco(songId, shareState, kind), where kind is 1
            // for song type "yc", 2 for "fc" and 3 for any other; with no current song it sends
            // (-1,0,-1).
            case 263:
                if (webView != null) {
                    try {
                        Song sl = PlayerController.getCurrentSong();
                        if (sl != null) {
                            int type = 0;
                            String songType = sl.getType();
                            if (songType.equals("yc")) {
                                type = 1;
                            } else if (songType.equals("fc")) {
                                type = 2;
                            } else {
                                type = 3;
                            }
                            String submit = "javascript:WSing.callByApp.changeIco(" + sl.getId() + "," + shareState + "," + type + ");";
                            Log.d("infox", "submit:" + submit);
                            evaluateJs(submit);
                        } else {
                            String submit = "javascript:WSing.callByApp.changeIco(-1,0,-1);";
                            Log.d("infox", "submit:" + submit);
                            evaluateJs(submit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 65539:
                // arg1 of 1 shows the bar and 0 hides it; any other value does nothing.
                if (msg.arg1 == 1) {
                    showControls();
                } else if (msg.arg1 == 0) {
                    hideControls();
                }
                break;
            case 65540:
                scrollEnabled = msg.arg1 == 1 ? true : false;
                break;
            case 65541:
                getActivity().finish();
                break;
            case 65542:
                toLogin();
                break;
            case 65543:
                // When guardPlayback returns false, the order data is parked in pendingData and
                // the method returns; onVerified reads the field later, so it pays with the parked
                // data even though the callback is created first.
                boolean safe2 = TeenyManager.getInstance().guardPlayback(getActivity(), new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        payWeChat(pendingData);
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                if(!safe2){
                    pendingData= (String) msg.obj;
                    return;
                }

                // A true result from the guard pays at once with the message's data.
                payWeChat((String) msg.obj);
                break;
            case 65544:
                // Same guard-then-pay flow as 65543, but through AlipayHelper, whose outcome
                // reaches payListener.
                boolean safe = TeenyManager.getInstance().guardPlayback(getActivity(), new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {//验证通过
                        payManager.pay(pendingData);
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                if(!safe){
                    pendingData= (String) msg.obj;
                    return;
                }
                payManager.pay((String) msg.obj);
                break;

            case 65545:
                webView.reload();
                break;
            case 65537:
                // A null obj leaves the topic URL unchanged; the new URL is what sharing,
                // statShare and a later loadData use.
                if (msg.obj != null) {
                    String url = (String) msg.obj;
                    topic.setUrl(url);
                }
                break;
            case 65538:
                // Stores the image URL for later shares; a null obj is ignored.
                if (msg.obj != null) {
                    String shareImage = (String) msg.obj;
                    topic.setShareImageUrl(shareImage);
                }
                break;
            case 65552:
                // Finishes the activity after a success or failure toast chosen by arg1.
                verifyResult(msg);
                break;
            default:
                break;

        }
    }

    /**
     * Stops with a toast when WxPayHelper reports it cannot pay; a JSONException from the order
     * data is only printed, and the page is not told.
     */
    private void payWeChat(String data) {
        if (!wxPayHelper.isAvailable()) {
            showToast("微信客户端版本过低或未安装");
            return;
        }
        //微信支付
        try {
            wxPayHelper.payWithAltKeys(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only a success notifies the page, with paybank 2; failures and pending results show a toast
     * only.
     */
    private AlipayHelper.PayCallback payListener = new AlipayHelper.PayCallback() {
        @Override
        public void onSuccess(PayResult payResult) {
            showToast("您已支付成功");
            notifyPaid(2);
        }

        @Override
        public void onFailure(PayResult payResult) {
            showToast("支付失败");
        }

        @Override
        public void onPending(PayResult payResult) {
            //支付结果确认中
            showToast("支付结果确认中");
        }
    };
    /**
     * Order data saved while the guard dialog is open; it is overwritten by each blocked payment
     * request and never cleared here.
     */
    private String pendingData;
    private WxPayHelper wxPayHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web view gets the first chance at every result; if it consumes it, neither the
        // file-chooser path nor the listener sees it.
        if (webView != null && webView.dispatchActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Request 201 goes to the web view's single-file handler and then still reaches the
        // listener below.
        if (requestCode == 201)
            webView.handleSingleFileResult(resultCode, data);

        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every call to the page, and the initial page load in loadData, goes through loadUrl2.
     */
    private void evaluateJs(String submit) {
        webView.loadUrl2(submit);
    }

    /**
     * Slides the bar down by its own height over 200 ms; the listener then flips controlsShown and
     * clears animating.
     */
    private void hideControls() {
        if (controlsShown) {
            return;
        }
        if (TextUtils.equals(action, "From_Verification")) {
            return;
        }
        // Set before the animation starts so the touch listener skips new drags until
        // onAnimationEnd.
        animating = true;
        controlBar.setVisibility(View.GONE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                1f);
        animation.setAnimationListener(animationListener);
        animation.setDuration(200);
        controlBar.startAnimation(animation);
    }

    /**
     * Mirror of hideControls: the bar becomes visible and slides up from one bar height below to
     * its place.
     */
    private void showControls() {
        if (!controlsShown) {
            return;
        }
        if (TextUtils.equals(action, "From_Verification")) {
            return;
        }
        animating = true;
        controlBar.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                1.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0);
        animation.setAnimationListener(animationListener);
        animation.setDuration(200);
        controlBar.startAnimation(animation);
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // Flips the flag after either animation, which is what lets hideControls and showControls
        // alternate.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!controlsShown) {
                controlsShown = true;
            } else {
                controlsShown = false;
            }
            animating = false;
        }
    };

    /**
     * Picks flipper child 0 when the network is available and child 2 when it is not.
     */
    private void showError() {
        noDataLayout.setVisibility(View.VISIBLE);
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            errorFlipper.setDisplayedChild(0);
        } else {
            errorFlipper.setDisplayedChild(2);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

    }

    /**
     * If the player is already playing when a page finishes, the page is told right away through
     * message 263 with shareState 1.
     */
    private void onPageFinished() {
        progressBar.setVisibility(View.GONE);
        // removeMessages before sending keeps at most one pending icon update, so bursts of calls
        // send only the latest state.
        if (handler != null && PlayerController.isPlaying()) {
            shareState = 1;
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    /**
     * Used by the three error views: rebuilds the URL with a fresh sign and hides the error
     * layout.
     */
    @Override
    public void onClick(View v) {
        loadData();
        noDataLayout.setVisibility(View.GONE);
    }
    /**
     * By EventBus naming convention this runs on the main thread while the fragment is registered;
     * it tells the page that a recharge finished.
     */
    public void onEventMainThread(VisitorDivider b) {
        evaluateJs("javascript:WSing.callByApp.rechargeCallback();");
    }
    /**
     * Wraps the paying channel in JSON; for example 2 produces orderFinish('{"paybank":2}') in
     * single quotes.
     */
    private void notifyPaid(int type) {
        try {
            JSONObject json_p = new JSONObject();
            json_p.put("paybank", type);
            webView.loadUrl2("javascript:WSing.callByApp.orderFinish('" + json_p.toString() + "');");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payment response event: errCode 0 tells the page with paybank 1, any other code only shows a
     * failure toast.
     */
    public void onEventMainThread(com.tencent.mm.opensdk.modelbase.BaseResp re) {
        //支付回调
        if (re.errCode == 0) {//成功
            // The map is created and discarded; nothing reads it.
            new HashMap<>().put("paybank", "wx");
            showToast("您已支付成功");
            notifyPaid(1);
        } else {
            showToast("支付失败");
        }
    }

    /**
     * Posted to the handler so the dialog is built on the handler's thread; an empty title is
     * replaced by the app name before content is chosen.
     */
    public void share(final Topic sl) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (sl.getTitle() == null || sl.getTitle().length() <= 0) {
                    sl.setTitle(getString(R.string.app_name));
                }
                if (sl.getImgUrl() == null) {
                    sl.setImgUrl(getString(R.string.app_name));
                }
                ShareContent sc = sl;
                // Type 21301 repackages title, URL and image into a Funding; every other type
                // shares the topic itself.
                switch (type) {
                    case 21301:
                        Funding newFunding=new Funding();
                        newFunding.setItemName(sl.getTitle());
                        newFunding.setDetailUrl(sl.getUrl());
                        newFunding.setFilename(sl.getImgUrl());
                        sc=newFunding;
                        break;
                    case 21302:
                        break;
                    default:
                        break;
                }
                // The dialog and its listener are created once and shared with showShareDialog;
                // later calls only swap the content, so the listener from the first creation
                // stays.
                if (shareDialog == null) {
                    shareDialog = new HorizontalShareDialog(getActivity(), sc);
                    shareDialog.setShareListener(new ShareListener() {
                        @Override
                        public void onStart(int i) {
                            // Maps the share code to the page's platform number: 102 to 1, 106 to
                            // 2, 105 to 3, 104 to 4, 107 to 5, and any other to 0.
                            int platform = 0;
                            switch (i) {
                                case 102:
                                    platform = 1;
                                    break;
                                case 106:
                                    platform = 2;
                                    break;
                                case 105:
                                    platform = 3;
                                    break;
                                case 104:
                                    platform = 4;
                                    break;
                                case 107:
                                    platform = 5;
                                    break;
                            }
                            // The topic title is put in double quotes as given.
                            webView.loadUrl2("javascript:WSing.callByApp.statAppShare(\"" + topic.getTitle() + "\"," + platform + ");");
                        }
                        @Override
                        public void onError(int i, ShareError shareError) {

                        }

                        @Override
                        public void onCancel(int i, ShareCancel shareCancel) {

                        }

                        @Override
                        public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {

                        }
                    });
                }
                shareDialog.setShareContent(sc);
                shareDialog.show();
            }
        });
    }
    /**
     * Same flow as share but with content supplied by the caller, and it reuses the same
     * shareDialog instance.
     */
    public void showShareDialog(final ShareContent models) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (shareDialog == null) {
                    shareDialog = new HorizontalShareDialog(getActivity(), models);
                    shareDialog.setShareListener(new ShareListener() {
                        @Override
                        public void onStart(int i) {
                            int platform = 0;
                            switch (i) {
                                case 102:
                                    platform = 1;
                                    break;
                                case 106:
                                    platform = 2;
                                    break;
                                case 105:
                                    platform = 3;
                                    break;
                                case 104:
                                    platform = 4;
                                    break;
                                case 107:
                                    platform = 5;
                                    break;

                            }
                            webView.loadUrl2("javascript:WSing.callByApp.statAppShare(\"" + topic.getTitle() + "\"," + platform + ");");
                        }
                        @Override
                        public void onError(int i, ShareError shareError) {
                        }

                        @Override
                        public void onCancel(int i, ShareCancel shareCancel) {
                        }

                        @Override
                        public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {
                        }
                    });
                }
                shareDialog.setShareContent(models);
                shareDialog.show();
            }
        });
    }
    /**
     * Uses the separate InviteShareDialog, created once with -1 as its last argument and then
     * reused with new content.
     */
    public void showShareMenuDialog(final ShareContent model) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (shareMenuDialog == null) {
                    shareMenuDialog = new InviteShareDialog(getActivity(), model, -1);
                    shareMenuDialog.setShareListener(new ShareListener() {
                        @Override
                        public void onStart(int i) {
                            int platform = 0;
                            switch (i) {
                                case 102:
                                    platform = 1;
                                    break;
                                case 106:
                                    platform = 2;
                                    break;
                                case 105:
                                    platform = 3;
                                    break;
                                case 104:
                                    platform = 4;
                                    break;
                                case 107:
                                    platform = 5;
                                    break;

                            }
                            // Reports the raw share code before the page statistic, via statShare.
                            statShare(i);
                            webView.loadUrl2("javascript:WSing.callByApp.statAppShare(\"" + topic.getTitle() + "\"," + platform + ");");
                        }
                        @Override
                        public void onError(int i, ShareError shareError) {
                        }

                        @Override
                        public void onCancel(int i, ShareCancel shareCancel) {
                        }

                        @Override
                        public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {
                        }
                    });
                }
                shareMenuDialog.setShareContent(model);
                shareMenuDialog.show();
            }
        });
    }
    /**
     * Only topics whose URL contains the home-block path report a circle invite, with the
     * page-type index derived from the share code.
     */
    private void statShare(int i) {
        if (topic != null) {
            if (topic.getUrl().contains("m/home/block")) {
                CommunityStats.reportCircleInvite(CommunityStats.getPageTypeIndex(i));
            }
        }
    }
    /**
     * Returns early once onDestroy has cleared the web view.
     */
    private void updateNavButtons() {
        if (webView == null) {
            return;
        }
        if (webView.canGoBack()) {
            backButton2.setEnabled(true);
        }else{
            backButton2.setEnabled(false);
        }
        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
        }else{
            forwardButton.setEnabled(false);
        }
    }
    /**
     * Both outcomes finish the activity after the toast.
     */
    private void verifyResult(Message msg) {
        if (msg.arg1 == 1) {
            ToolUtils.showToast(getActivity(), "验证成功");
        } else {
            ToolUtils.showToast(getActivity(), "验证失败");
        }
        getActivity().finish();
    }

    /**
     * This and the other player callbacks set shareState (0 for ended, error, paused or stopped, 1
     * for started, 2 for prepared) and then post one coalesced message 263.
     */
    @Override
    public void updateSongOnPlaybackEnd() {
        if (handler != null) {
            shareState = 0;
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onPlaybackError() {
        if (handler != null) {
            shareState = 0;
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onPlaybackPaused() {

        if (handler != null) {
            shareState = 0;
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    /**
     * onDrawn runs first, so the page's own audio is paused before it is told about the new state.
     */
    @Override
    public void updateSongOnPlaybackPrepared() {

        onDrawn();

        if (handler != null) {
            shareState = 2;
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onPlaybackStart() {
        onDrawn();
        if (handler != null) {
            shareState = 1;
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        if (handler != null) {
            shareState = 0;
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onResume() {
        // Recomputes the state from the player on every resume, because player callbacks may have
        // fired while the page was hidden.
        shareState = PlayerController.isPlaying() ? 1 : 0;
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chooser needs the activity, so it is set up only when both it and the web view
        // exist.
        if(webView!=null && getActivity()!=null)
        webView.initChooser(getActivity());
    }

    /**
     * Asks the page to run its pauseMusic function; a destroyed web view makes this a no-op.
     */
    public void onDrawn() {
        if (webView != null) {
            String submit = "javascript:WSing.callByApp.pauseMusic();";

            Log.d("infox", "submit:" + submit);

            evaluateJs(submit);
        }

    }
    /**
     * Tears the web view down in order: blank content, detach from its parent, drop the JS bridge,
     * destroy, then clear the field so later handler messages and nav updates skip it.
     */
    @Override
    public void onDestroy() {

        if (webView != null) {
            webView.loadData("about:blank", "text/html", "utf-8");
            // Detaching comes before destroy so the view hierarchy no longer holds the destroyed
            // view.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeJavascriptInterface("weblistener");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {
        // Delegates to the host activity; it assumes the fragment is still attached.
        return getActivity().isFinishing();
    }

    @Override
    public void setOnActivityResultListener(ActivityResultListener l) {
        // A later call replaces the earlier listener; passing null turns the forwarding off.
        activityResultListener = l;
    }
}
