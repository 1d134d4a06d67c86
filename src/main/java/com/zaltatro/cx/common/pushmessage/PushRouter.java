/*
 * Wraps another PushService and forwards each call to it when one is set, with one extra
 * behaviour: start is held back until a network is available. init stores the application context
 * and the delegate. start checks connectivity and either starts the delegate at once or registers
 * a broadcast receiver on that stored context. When a connectivity broadcast later reports an
 * available network, the receiver starts the delegate with the application captured at
 * registration and then unregisters itself, so one deferred start starts the delegate once. init
 * must run before start, because registration uses the context that init saves.
 */
package com.zaltatro.cx.common.pushmessage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zaltatro.cx.common.pushmessage.core.PushService;

import java.util.Set;

public class PushRouter implements PushService {
    /**
     * Application context saved by init; the receiver is registered and unregistered on this same
     * context.
     */
    private Context context;
    private PushService delegate;
    /**
     * Receiver waiting for connectivity, non-null only while registered; unregisterNetworkListener
     * clears it.
     */
    private NetworkChangeReceiver receiver;
    @Override
    public void init(PushService delegate, Application application, boolean setBubble) {
        this.context = application.getApplicationContext();
        this.delegate = delegate;
        if(delegate != null){
            delegate.init(delegate,application, setBubble);
        }
    }

    @Override
    public void start(Application context) {
        if(!isNetworkAvailable(context)){
            //如果没网络连接 注册监听回调
            registerNetworkListener(context);
        } else {
            if(delegate != null){
                delegate.start(context);
            }
        }
    }

    @Override
    public void setTags(Context context, Set<String> tagSet) {
        if(delegate != null){
            delegate.setTags(context,tagSet);
        }
    }

    @Override
    public void stop(Context context) {
        if(delegate != null){
            delegate.stop(context);
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        if(delegate != null){
            delegate.setAlias(context,alias);
        }
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        if(delegate != null){
            delegate.unsetAlias(context,alias);
        }
    }

    @Override
    public void unsetTag(Context context, String tags) {
        if(delegate != null){
            delegate.unsetTag(context,tags);
        }
    }

    @Override
    public void resume(Context context) {
        if(delegate != null){
            delegate.resume(context);
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        private Application application;
        private NetworkChangeReceiver(Application application) {
            this.application = application;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action) && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听
                if(isNetworkAvailable(context)){
                    // With a null delegate the receiver stays registered and keeps listening.
                    if(delegate != null && application != null){
                        delegate.start(application);
                        //取消注册监听
                        unregisterNetworkListener();
                    }
                }
            }
        }
    }

    private void registerNetworkListener(Application context){
        try{
            // Drops any earlier receiver first, so repeated start calls without a network leave
            // only one registered.
            unregisterNetworkListener();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new NetworkChangeReceiver(context);
            this.context.registerReceiver(receiver,filter);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    private void unregisterNetworkListener(){
        try{
            if(receiver!=null){
                this.context.unregisterReceiver(receiver);
                // Cleared after unregistering so that a second call does nothing instead of
                // unregistering twice.
                receiver = null;
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 判断网络是否可用
     */
    private boolean isNetworkAvailable(Context context) {
        // Returns false when the service is missing, there is no active network, or the lookup
        // throws; only the application context of the argument is used.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
