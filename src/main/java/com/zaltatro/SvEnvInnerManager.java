/*
 * Holds one process-wide environment that forwards each call to backends plugged in through its
 * setters. Context, user id, login state, library loading and root path are read from the base
 * environment. Event bus calls go to the registered bus or fall back to the default EventBus.
 * Statistics go to the registered handler. setSvEnv must be called before any base-environment
 * getter, and setSvStatistics before trace, because those delegate without a null check and would
 * throw NullPointerException.
 */
package com.zaltatro;

import android.app.Application;

import de.greenrobot.event.EventBus;

import com.zaltatro.api.env.IBaseSvEnv;
import com.zaltatro.api.env.ISvEventBus;
import com.zaltatro.api.env.ISvStatistics;
import com.zaltatro.statistics.SvStatisticEntity;

/***
 * 环境封装处理
 */
public class SvEnvInnerManager implements ISvEnv {

    /**
     * Volatile so that the double-checked lookup in getInstance sees a fully built instance.
     */
    private static volatile ISvEnv mInstance = null;

    // 基础环境
    private IBaseSvEnv mEnv;
    // 消息总线事件管理
    private ISvEventBus mEventBus;

    //统计类 管理
    private ISvStatistics mStatistics;

    /**
     * Double-checked locking: the outer check skips the lock once the manager exists, and the
     * inner check stops two threads that both saw null from creating two managers.
     */
    public static ISvEnv getInstance() {
        if (mInstance == null) {
            synchronized (SvEnvInnerManager.class) {
                if (mInstance == null) {
                    mInstance = new SvEnvInnerManager();
                }
            }
        }

        return mInstance;
    }

    @Override
    public Application getContext(){
        return mEnv.getContext();
    }

    @Override
    public long getUserId() {
        return mEnv.getUserId();
    }

    @Override
    public boolean isLogin() {
        return mEnv.isLogin();
    }

    @Override
    public boolean needSystemLoadLib() {
        return mEnv.needSystemLoadLib();
    }

    @Override
    public String getRootPath() {
        return mEnv.getRootPath();
    }

    @Override
    public void eventBusRegister(Object object) {

        // Without a registered bus, calls go to EventBus.getDefault(). Register and unregister an object on the
        // same backend, so don't call setSvEventBus between them.
        if (mEventBus != null) {
            mEventBus.eventBusRegister(object);
        } else {
            EventBus.getDefault().register(object);
        }
    }

    @Override
    public void eventBusPost(Object object) {
        if (mEventBus != null) {
            mEventBus.eventBusPost(object);
        } else {
            EventBus.getDefault().post(object);
        }
    }

    @Override
    public void eventBusUnregister(Object object) {
        if (mEventBus != null) {
            mEventBus.eventBusUnregister(object);
        } else {
            EventBus.getDefault().unregister(object);
        }
    }

    /**
     * Answers from whichever backend is current at call time, so it only reflects registrations
     * made on that same backend.
     */
    @Override
    public boolean isEventBusRegistered(Object object) {
        if (mEventBus != null) {
            return mEventBus.isEventBusRegistered(object);
        }
        return EventBus.getDefault().isRegistered(object);
    }

    @Override
    public void setSvEnv(IBaseSvEnv env) {
        this.mEnv = env;
    }

    @Override
    public void setSvEventBus(ISvEventBus mISvEventBus) {
        this.mEventBus = mISvEventBus;
    }

    @Override
    public void setSvStatistics(ISvStatistics mISvStatistics) {
        this.mStatistics = mISvStatistics;
    }

    @Override
    public void trace(SvStatisticEntity mSvStatisticEntity) {
        mStatistics.trace(mSvStatisticEntity);
    }
}
