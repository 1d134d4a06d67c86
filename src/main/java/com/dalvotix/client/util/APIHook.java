/*
 * On SDK 27 only, replaces the process's cached activity-manager object with a dynamic proxy that
 * logs each method name in debug builds and forwards every call unchanged. hookActivityManager
 * reads the static singleton holder by reflection (field name chosen by SDK level), takes its
 * mInstance, wraps that in IActivityManagerHandler and writes the proxy back into the holder. Each
 * failure is caught, printed, reported to MobclickAgent when a context is given, and logged in
 * debug builds, so a failed hook never stops the caller.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zaltatro.framework.component.debug.KGLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Description: 通过动态代理hook IActivityManager
 */
public class APIHook {

    private static final String TAG="APIHook";

    public static void initHook(Context context) {
        // The hook is installed only at API level 27; calls at any other level do nothing.
        if (Build.VERSION.SDK_INT == 27){
            new APIHook().hookActivityManager(context);
        }
    }

    private void hookActivityManager(Context context) {
        try {
            Object IActivityManagerSingleton = null;
            if (Build.VERSION.SDK_INT >= 26) {
                //获取ActivityManager的class
                Class<?> singletonClass = Class.forName("android.app.ActivityManager");
                //获取字段 IActivityManagerSingleton
                Field iActivityManagerSingleton = getField(singletonClass,
                        "IActivityManagerSingleton");
                // The field is static, so the object passed to get is ignored; the value is the
                // Singleton holder, not the manager itself.
                IActivityManagerSingleton = iActivityManagerSingleton.get(singletonClass);
            } else {
                //获取ActivityManagerNative的class
                Class<?> singletonClass = Class.forName("android.app.ActivityManagerNative");
                //获取字段 gDefault
                Field iActivityManagerSingleton = getField(singletonClass,
                        "gDefault");
                IActivityManagerSingleton = iActivityManagerSingleton.get(singletonClass);
            }


            // With no holder, nothing is replaced and the method returns quietly.
            if(IActivityManagerSingleton != null) {
                //获取 Singleton 的class
                Class<?> singletonClass = Class.forName("android.util.Singleton");
                //获取字段mInstance
                Field mInstance = getField(singletonClass, "mInstance");
                //获取IActivityManager对象
                Object iActivityManager = mInstance.get(IActivityManagerSingleton);
                //获取 IActivityManager的 class
                Class<?> activityManagerClass = Class.forName("android.app.IActivityManager");
                //通过动态代理代理IActivityManager，替换掉本来的IActivityManager，以此达到hook的目的
                Object iActivityManagerProxy = Proxy.newProxyInstance(Thread.currentThread()
                                .getContextClassLoader(), new Class<?>[]{activityManagerClass},
                        new IActivityManagerHandler(iActivityManager));
                //修改 mInstance为IActivityManagerProxy
                mInstance.set(IActivityManagerSingleton, iActivityManagerProxy);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            if(context != null) {
                MobclickAgent.onEvent(context, TAG, "NoSuchFieldException");
            }
            if(KGLog.isDebug()){
                KGLog.e(TAG, "NoSuchFieldException--->");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if(context != null) {
                MobclickAgent.onEvent(context, TAG, "IllegalAccessException");
            }
            if(KGLog.isDebug()){
                Log.e(TAG, "IllegalAccessException--->");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if(context != null) {
                MobclickAgent.onEvent(context, TAG, "ClassNotFoundException");
            }
            if(KGLog.isDebug()){
                Log.e(TAG, "ClassNotFoundException--->");
            }
        } catch (Error e) {
            e.printStackTrace();
            if(context != null) {
                MobclickAgent.onEvent(context, TAG, "Error" + e.getMessage());
            }
            if(KGLog.isDebug()){
                KGLog.e(TAG, "Error--->");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(context != null) {
                MobclickAgent.onEvent(context, TAG, "Exception" + e.getMessage());
            }
            if(KGLog.isDebug()){
                KGLog.e(TAG, "Exception--->");
            }
        }
    }

    private Field getField(Class<?> singletonClass, String fieldName) throws Exception {
        // getDeclaredField looks only at fields declared on that exact class, and a missing name
        // reaches the NoSuchFieldException handler in hookActivityManager.
        Field field = singletonClass.getDeclaredField(fieldName);
        if (!field.isAccessible()) {
            // Needed because the framework fields read here are not public; without it get and set
            // throw IllegalAccessException.
            field.setAccessible(true);
        }
        return field;
    }


    /**
     * Holds the real manager and forwards every proxied call to it, adding only a debug log of the
     * method name.
     */
    private class IActivityManagerHandler implements InvocationHandler {
        private Object activityManager;

        public IActivityManagerHandler(Object iActivityManager) {
            this.activityManager = iActivityManager;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "正在调用的方法--->" + method.getName());
            }
            try {
                return method.invoke(activityManager, args);
            } catch (InvocationTargetException e) {
                // Rethrows the real method's own exception, so the caller sees it rather than the
                // proxy wrapping an undeclared checked exception.
                throw e.getCause() != null ? e.getCause() : e;
            }
        }
    }
}
