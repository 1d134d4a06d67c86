/*
 * Runs an Alipay payment and turns its outcome into callbacks. pay calls the blocking PayTask.pay
 * on a new thread and sends the raw result string to PayHandler, which parses it into a PayResult
 * and calls onSuccess, onPending or onFailure by result status. The handler also delivers a
 * message carrying a Boolean to the CheckListener. Because PayHandler is built with no explicit
 * Looper, it uses the Looper of the thread that constructs the helper, and all callbacks run on
 * that thread.
 */
package com.dalvotix.client.myhome.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;

public class AlipayHelper {
    /**
     * Kept strongly because each PayTask is built from it.
     */
    private Activity activity;
    private PayHandler handler;
    private PayCallback resultListener;
    private CheckListener checkListener;

    /**
     * Must be built on a thread with a Looper, usually the main thread, since the handler binds to
     * it and callbacks run there.
     */
    public AlipayHelper(Activity activity) {
        this.activity = activity;
        handler = new PayHandler(activity,this);
    }

    /**
     * Each call starts a new thread; payInfo is handed to PayTask unchanged.
     */
    public void pay(final String payInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                Log.i("alipay",payInfo);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // Moves the result from the worker thread to the handler's thread; listeners set
                // before the message is handled still receive it.
                Message msg = new Message();
                msg.what = 208897;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static class PayHandler extends Handler {
        public final int msgType = 0;
        /**
         * Weak references keep a queued message from holding the activity or the helper alive.
         */
        private final WeakReference<Activity> activityRef;
        private final WeakReference<AlipayHelper> helperRef;

        private PayHandler(Activity activity,AlipayHelper helper) {
            this.activityRef = new WeakReference<>(activity);
            this.helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            AlipayHelper alipayHelper = helperRef.get();
            switch (msg.what) {
                case 208897: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.i("alipay","resultInfo" + payResult.getResultInfo());
                    String resultStatus = payResult.getResultStatus();
                    Log.i("alipay","resultStatus:"+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if(alipayHelper.resultListener != null){
                            alipayHelper.resultListener.onSuccess(payResult);
                        }
                    } else if(TextUtils.equals(resultStatus,"8000")) {
                        if(alipayHelper.resultListener != null){
                            alipayHelper.resultListener.onPending(payResult);
                        }

                    } else{
                        if(alipayHelper.resultListener != null){
                            alipayHelper.resultListener.onFailure(payResult);
                        }
                    }
                    break;
                }
                // Expects a non-null Boolean in obj, which is unboxed for the callback.
                case 208898: {
                    Log.d("alipay","接收到检查结果");
                    if(alipayHelper.checkListener != null){
                        alipayHelper.checkListener.onCheckResult(((Boolean) msg.obj));
                        Log.d("alipay","回调检查结果");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Listeners are read when a message is handled, not when pay is called.
     */
    public void setResultListener(PayCallback resultListener) {
        this.resultListener = resultListener;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public interface PayCallback{
        void onSuccess(PayResult payResult);
        void onFailure(PayResult payResult);
        void onPending(PayResult payResult);
    }

    public interface CheckListener{
        void onCheckResult(boolean result);
    }
}
