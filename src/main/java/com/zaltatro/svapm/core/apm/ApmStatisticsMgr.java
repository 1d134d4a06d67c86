/*
 * Keeps the in-flight measurement beans, keyed by ApmData.getKey, and turns finished ones into
 * statistics events. Beans are created on demand by addKeyValue and checkStaticOverAndSend, ended
 * through the end callbacks, and removed by pushStatistic when they report. A sampling check then
 * decides whether the event is built and handed to StatisticsReporter. The end, annotate and
 * create methods synchronize on the singleton, while the sampling decision for beans without their
 * own percentage is rolled once when the singleton is built.
 */
package com.zaltatro.svapm.core.apm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.svapm.common.app.AppInfo;
import com.zaltatro.svapm.common.utils.LogUtils;
import com.zaltatro.svapm.common.utils.Md5Utils;
import com.zaltatro.svapm.common.utils.SystemUtils;
import com.zaltatro.svapm.core.apm.ApmData.ApmDataBean;
import com.zaltatro.svapm.core.common.user.IdGenerator;
import com.zaltatro.svapm.core.common.network.NetworkUtils;
import com.zaltatro.svapm.core.statistics.StatisticsReporter;
import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

public class ApmStatisticsMgr implements ApmStatisticsApi {

    private static final Object lock = new Object();
    /**
     * Maps each measurement key to its live bean; an entry lives from first creation until
     * pushStatistic removes it.
     */
    private final HashMap<String, ApmDataBean> beans = new HashMap();
    private static ApmStatisticsMgr instance;
    private static boolean picked = false;
    public HashMap<String, String> extraParams;

    static ApmStatisticsMgr getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApmStatisticsMgr();
                }
            }
        }
        return instance;
    }

    protected ApmStatisticsMgr() {
        // Clamped into 0..100: for example, -30 becomes 30 and 250 becomes 100. The single roll
        // made when the singleton is built then fixes whether this process samples.
        float percent = Math.abs(DatabaseHelper.pickupPercent);
        percent = Math.min(percent, (float) 100.0);
        LogUtils.debug("vz-ApmStatisticsMgr", "picked percent : " + percent);
        picked = ApmUtils.rollPercent(percent);
        LogUtils.debug("vz-ApmStatisticsMgr", "isPickedUp : " + isPicked());

    }

    public static boolean isPicked() {
        boolean ret;
        // ApmUtils.isDebug returns false as shown, so the stored roll decides.
        if (ApmUtils.isDebug()) {
            ret = true;
        } else {
            ret = picked;
        }

        return ret;
    }

    public static boolean isPickedPercent(float percent) {
        boolean ret;
        if (ApmUtils.isDebug()) {
            ret = true;
        } else {
            // Rolls afresh on each call, unlike isPicked.
            ret = ApmUtils.rollPercent(percent);
        }

        return ret;
    }

    private static boolean shouldReportNetQuality(NetQualityEntity stat) {
        boolean ret;
        if (ApmUtils.isDebug()) {
            ret = true;
        } else {
            ret = stat.shouldReport();
        }

        return ret;
    }

    /**
     * Creates and stores the bean on first use, so later getBean calls with the same key find it.
     * An empty key returns null and stores nothing.
     */
    synchronized ApmDataBean getOrCreateBean(ApmData data) {
        String key = ApmData.getKey(data);
        if (!TextUtils.isEmpty(key)) {
            ApmDataBean apmDataBean = this.beans.get(key);
            if (apmDataBean == null) {
                apmDataBean = ApmData.createBean(data, key);
            }
            // put runs even for an existing bean, which leaves the map unchanged in that case.
            this.beans.put(key, apmDataBean);
            return apmDataBean;
        } else {
            return null;
        }
    }

    /**
     * Looks up without creating, so the end callbacks and the start queries find nothing until a
     * creating call has run for that key.
     */
    ApmDataBean getBean(ApmData data) {
        String key = ApmData.getKey(data);
        if (!TextUtils.isEmpty(key)) {
            return this.beans.get(key);
        } else {
            return null;
        }
    }

    public synchronized void onEnd(ApmData key, long currentTime) {
        ApmDataBean bean = this.getBean(key);
        if (bean != null) {
            bean.onEnd(currentTime);
        } else {
            LogUtils.debug("vz-ApmStatisticsMgr", "onEnd failed");
        }

    }

    public synchronized void onEndRequest(ApmData key, long currentTime) {
        ApmDataBean bean = this.getBean(key);
        if (bean != null) {
            bean.onEndRequest(currentTime);
        } else {
            LogUtils.debug("vz-ApmStatisticsMgr", "onEndRequest failed");
        }

    }

    public synchronized void onEndLoadViews(ApmData key, long currentTime) {
        ApmDataBean bean = this.getBean(key);
        if (bean != null) {
            bean.onEndLoadViews(currentTime);
        } else {
            LogUtils.debug("vz-ApmStatisticsMgr", "onEndLoadViews failed");
        }

    }

    /**
     * True from the first creating call until the bean is reported and removed.
     */
    public boolean isStarted(ApmData key) {
        return this.getBean(key) != null;
    }

    public boolean hasStartTime(ApmData key) {
        ApmDataBean bean = this.getBean(key);
        if (bean != null) {
            return bean.hasStartTime();
        }
        return false;
    }

    public boolean hasRequestTime(ApmData key) {
        ApmDataBean bean = this.getBean(key);
        if (bean != null) {
            return bean.hasRequestTime();
        }
        return false;
    }

    public synchronized void addKeyValue(ApmData key, String keyInner, String value) {
        // An empty inner key or a null value is dropped with a log. The parameter map is created
        // lazily, and a repeated key overwrites the earlier value.
        if (!TextUtils.isEmpty(keyInner) && value != null) {
            ApmDataBean bean = this.getOrCreateBean(key);
            if (bean != null) {
                if (bean.externalParams == null) {
                    bean.externalParams = new HashMap<String, String>();
                }
                bean.externalParams.put(keyInner, value);
            } else {
                LogUtils.debug("vz-ApmStatisticsMgr", "onAddKeyValue failed2 key " + keyInner + ",value " + value);
            }
        } else {
            LogUtils.debug("vz-ApmStatisticsMgr", "onAddKeyValue failed1 key " + keyInner + ",value " + value);
        }

    }

    public synchronized void checkStaticOverAndSend(ApmData key) {
        ApmDataBean bean = this.getOrCreateBean(key);
        if (bean != null) {
            bean.checkStaticOverAndSend();
        } else {
            LogUtils.debug("vz-ApmStatisticsMgr", "SVApmStatistics checkStaticOverAndSend failed");
        }

    }

    public void reportNetQuality(NetQualityEntity stat) {
        // The entity's own shouldReport decides whether its parameters are sent as an event.
        if (shouldReportNetQuality(stat)) {
            LogUtils.info("vz-ApmStatisticsMgr", "NetworkQualityStatistics params=" + stat.getParams());
            CsccEntity event = new CsccEntity(14, null, stat.getParams(), true, 1);
            StatisticsReporter.report(event, false);
        }

    }

    static void pushStatistic(ApmBean bean) {
        LogUtils.debug("vz-ApmStatisticsMgr", "*********begin************");
        ApmDataBean dataBean = (ApmDataBean) bean;
        // Removal comes first, so even a bean that sampling discards is gone, and a later end or
        // query for the same key finds no bean.
        getInstance().beans.remove(dataBean.getKey());
        // A bean percentage of zero or more overrides the process-wide roll: 25 keeps about one
        // report in four, while a negative value defers to isPicked.
        if (dataBean.pickupPercent >= 0.0f) {
            if (!isPickedPercent(dataBean.pickupPercent)) {
                LogUtils.debug("vz-ApmStatisticsMgr", "SVApmStatistics onPushApmStatic 丢弃: " + bean.toString());
                return;
            }
        } else if (!isPicked()) {
            return;
        }

        HashMap<String, Object> params = buildParams(AppInfo.getContext(), dataBean);
        // Applied after buildParams, so extraParams values replace same-named entries taken from
        // the bean.
        if (getInstance().extraParams != null) {
            params.putAll(getInstance().extraParams);
        }
        CsccEntity event = new CsccEntity(10, null, params, true, 1);
        LogUtils.info("vz-ApmStatisticsMgr", "SVApmStatistics onPushApmStatic 发送统计: " + bean.toString());
        StatisticsReporter.report(event, false);

        LogUtils.debug("vz-ApmStatisticsMgr", "**********end***********");

    }

    /**
     * Assembles the flat event map in a fixed order: device and app fields first, then the
     * signature, then the bean's type, state and durations. The bean's own extra parameters go in
     * last and override earlier keys of the same name.
     */
    private static HashMap<String, Object> buildParams(Context pContext, ApmDataBean dataBean) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("net", String.valueOf(NetworkUtils.getNetworkType(pContext)));
        params.put("sdk", "" + Build.VERSION.SDK_INT);
        params.put("sys", ApmUtils.urlEncode(SystemUtils.getSystemVersion()));
        String version = "" + AppInfo.getVersion();
        params.put("ver", version);
        params.put("os", "1005");
        params.put("mod", ApmUtils.urlEncode(com.zaltatro.android.qmethod.pandoraex.c.e.c()));
        params.put("imei", AppInfo.getImei());
        params.put("uuid", AppInfo.getUuid());
        params.put("uid", IdGenerator.getUserId());
        params.put("channelid", AppInfo.getChannelId());
        params.put("gitversion", AppInfo.getGitVersion());

        String md5 = Md5Utils.md5("<SIGN_SALT>");
        params.put("md5", md5);
        // The signature is the md5 of type, state, version and the md5 above, joined with no
        // separator. For example, type 7, state 1 and version "3.2" hash "713.2" followed by that
        // md5.
        String kgSign = Md5Utils.md5("" + dataBean.type + dataBean.state + version + md5);
        params.put("Kgsign", kgSign);


        params.put("type", String.valueOf(dataBean.type));
        params.put("state", String.valueOf(dataBean.state));
        // Durations still at -2 are left out rather than sent; load time and delay also need the
        // bean's matching flag.
        if (ApmBean.isValidTime(dataBean.totalTime)) {
            params.put("datetime", String.valueOf(dataBean.totalTime));
        }
        if (dataBean.needLoadTime && ApmBean.isValidTime(dataBean.loadViewsTime)) {
            params.put("loadtime", String.valueOf(dataBean.loadViewsTime));
        }
        if (dataBean.needRequestTime && ApmBean.isValidTime(dataBean.requestTime)) {
            params.put("delay", String.valueOf(dataBean.requestTime));
        }
        if (dataBean.externalParams != null) {
            params.putAll(dataBean.externalParams);
        }

        return params;
    }
}
