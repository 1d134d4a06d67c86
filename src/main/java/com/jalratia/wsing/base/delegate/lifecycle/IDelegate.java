/*
 * Declares the lifecycle event codes a delegate can react to.
 */
package com.jalratia.wsing.base.delegate.lifecycle;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc：代理
 */
public interface IDelegate {
    //所有事件
    @IntDef(value = {ILifeCycler.onResume,
            ILifeCycler.onPause,
            ILifeCycler.onStart,
            ILifeCycler.onStop,
            ILifeCycler.onDestroy,
            ILifeCycler.onBackPressed,
            ILifeCycler.detachView})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ILifeCycler {
        // Codes run from 1 to 7; @IntDef with SOURCE retention lets lint limit ints annotated with
        // ILifeCycler to these values, and the annotation is not kept in compiled classes.
        int onResume = 1;
        int onPause = 2;
        int onStart = 3;
        int onStop = 4;
        int onDestroy = 5;
        int detachView = 6;
        int onBackPressed = 7;
    }

}
