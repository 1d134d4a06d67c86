/*
 * Answers dual-SIM queries (telephony object, IMSI, available and active slots, dual or single
 * SIM, per-type slot state) through one shared pattern. Each query records event 399378 and looks
 * up a stored Bundle by a fixed key through DualSimDataManager. If a Bundle exists, it records
 * 399379, runs the matching DualSimQueryFactory call, sends a stat when the code is 0 and passes
 * the code to DualSimDataReport. Without a Bundle, each query falls back to a local answer or a
 * default. Most queries catch every Throwable and return null, false or -1; the manager is a
 * lazily created singleton, and its static helpers need no instance.
 */
package dualsim.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.ValueChecker;

@SdkMark(code = 58)
public class DualSimManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile DualSimManager instance = null;

    /**
     * 本地电话卡信息获取适配器
     */
    private DeviceIdHelper adaper = null;

    DualSimServiceHelper cloudAdaper = null;
    private ValueChecker reporter = null;
    private List<String> permissionList = new ArrayList<String>();

    static {
        PlainHelloAlt.printHello();
    }

    /**
     * Any failure here is swallowed, so cloudAdaper or reporter may stay null after construction.
     */
    private DualSimManager() {
        try {
            cloudAdaper = DualSimServiceHelper.getInstance();
            reporter = (ValueChecker) ServiceRegistry.getInstance().get(ValueChecker.class);
            Logger.i("DualSimInternalManager", "create DualSimManager::constructor");
        } catch (Throwable e) {
        }
    }

    /**
     * Any Throwable from the lookup becomes null, which callers handle like an absent Bundle: they
     * answer locally or with a default.
     */
    static Bundle fetchBundle(int key) {
        try {
            return DualSimDataManager.getInstance().queryBundle(key, false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Picks the key by slot: 0 uses key0, 1 uses key1, and any other value, negatives included,
     * uses key2. For example getImsi with slot 1 queries key 1007, and with slot 5 it queries key
     * 1008.
     */
    private static Bundle fetchBundleForSlot(int slot, int key0, int key1, int key2) {
        try {
            return slot == 0 ? DualSimDataManager.getInstance().queryBundle(key0, false)
                    : (slot == 1 ? DualSimDataManager.getInstance().queryBundle(key1, false)
                    : DualSimDataManager.getInstance().queryBundle(key2, false));
        } catch (Throwable e) {
            return null;
        }
    }
    public static ITelephony getTelephony(Context context, int slot) {
        ITelephony iTelephony = null;
        try {
            reportEvent(399378, "get_telephony");
            Bundle querySolution = fetchBundleForSlot(slot, 1003, 1004, 1005);
            if (querySolution != null) {
                reportEvent(399379, "get_telephony");
                Logger.w("DualsimCloudAdapter", "use cloudsim");
                CallResult<ITelephony> result;
                // When EnvChecker.isEnabled() is true, the cloud call is skipped. Because a Bundle
                // exists, the local factory is not tried either, so null is returned.
                if(!EnvChecker.isEnabled()) {
                    result = DualSimQueryFactory.newTelephonyCall(context, slot, querySolution);
                    if(result.code == 0) {
                        DualSimServiceHelper.reportStat("get_telephony");
                    }
                    // The report parameters are the context and the boxed slot, in that order.
                    Object[] params = new Object[2];
                    params[0] = context;
                    params[1] = Integer.valueOf(slot);
                    DualSimDataReport.reportFromBundle(querySolution, result.code, params);
                    iTelephony = result.value;
                }
            } else {
                // With no stored Bundle for this slot's key, the telephony object is built locally
                // from the context alone, whatever the slot.
                iTelephony = LocalTelephonyFactory.create(context);
            }
        } catch (Throwable t) {

        }
        return iTelephony;
    }

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, and the
     * inner check stops two threads from both constructing it.
     */
    public static DualSimManager getInstance() {
        if (instance == null) {
            synchronized (DualSimManager.class) {
                if (instance == null) {
                    instance = new DualSimManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each query records 399378 on entry and 399379 only once a stored Bundle is found, so the
     * records separate attempts from lookups that found a Bundle.
     */
    static void reportEvent(int scene, String operator) {
        DualSimStatCollector.getInstance().addRecord(scene, operator);
    }

    public static boolean setCloudEnabled(boolean enable) {
        return SolutionPrefs.setCloudEnabled(enable);
    }

    /**
     * Answers whether the app's manifest requests the permission tied to a slot-state type.
     * Requested permissions are read once and cached in permissionList. If the package lookup
     * fails, the list stays empty and the read is retried on the next call.
     */
    private boolean hasPermissionFor(Context context, int slot) {
        if (permissionList.size() == 0) {
            try {
                String[] perms = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                permissionList.addAll(Arrays.asList(perms));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        String permission = null;
        // Only types 7, 11, 14, 21 and 24 map to a permission; getSlotState uses the same five
        // types to choose its Bundle key.
        switch (slot) {
            case 7:
                permission = "android.permission.GET_PACKAGE_SIZE";
                break;
            case 11:
                permission = "android.permission.READ_CALL_LOG";
                break;
            case 14:
                permission = "android.permission.READ_SMS";
                break;
            case 21:
                permission = "android.permission.READ_CONTACTS";
                break;
            case 24:
                permission = "android.permission.ACCESS_FINE_LOCATION";
                break;
        }

        // Unmapped types answer false, so getSlotState returns -1 for them.
        return permission == null ? false : permissionList.contains(permission);
    }

    public static boolean isSolutionReady() {
        return DualSimFetchHelper.adapterInfoFetched;
    }

    public static boolean isSolutionValid() {
        return DualSimFetchHelper.detectDualSim();
    }

    /**
     * Runs dual-SIM detection at most once per 10 seconds, and only when no SIM is detected and
     * the retry interval has passed since the stored fetch time. With the default retry interval
     * of 86400000 ms and a stored time of 0, the second test holds, so a device without SIM runs
     * detection unless an attempt happened in the last 10 s. Returns false whenever detection is
     * skipped.
     */
    public static boolean fetchSolutionSafely() {
        Logger.d("PhoneAdapterUtil", "fetchSoluAndSaveSafely called");
        // hasSimCards runs its own cloud queries, so it is evaluated only after the cheap
        // 10-second check passes.
        if (System.currentTimeMillis() - SolutionPrefs.lastFetchAttempt < 10000L) {
            Logger.d("PhoneAdapterUtil", "fetchSoluAndSaveSafely ignore");
        } else if (!DualSimManager.getInstance().hasSimCards()
                && System.currentTimeMillis() - SolutionConfigCache.getInstance().getLastFetchTime() > SolutionConfigCache.getInstance().getRetryInterval()) {

            Logger.d("PhoneAdapterUtil", "fetchSoluAndSaveSafely executed");
            // The attempt time is set before detection runs, so a failing or throwing detection
            // still blocks retries for 10 seconds.
            SolutionPrefs.lastFetchAttempt = System.currentTimeMillis();

            return DualSimFetchHelper.detectDualSim();
        }
        return false;
    }

    /**
     * 获取本地电话卡信息获取适配器
     */
    private DeviceIdHelper getLocalAdapter() {
        // Created on first use and reused afterwards.
        if (adaper == null) {
            adaper = new DeviceIdHelper();
        }

        return adaper;
    }

    /**
     * 获取Imsi
     */
    public final String getImsi(int slot, Context context) {
        // Cloud keys are 1006, 1007 or 1008 for slot 0, 1 or any other value. Any Throwable yields
        // null.
        try {
            reportEvent(399378, "get_imsi");
            Bundle querySolution = fetchBundleForSlot(slot, 1006, 1007, 1008);
            if (querySolution != null) {
                reportEvent(399379, "get_imsi");
                Logger.w("DualsimCloudAdapter", "use cloudsim");
                // Report parameters are the slot and whether a context was supplied, not the
                // context itself.
                Object[] params = new Object[2];
                params[0] = Integer.valueOf(slot);
                params[1] = Boolean.valueOf(context != null);
                CallResult<String> result = DualSimQueryFactory.newStringCall(slot, context, querySolution);
                if(result.code == 0) {
                    DualSimServiceHelper.reportStat("get_imsi");
                }
                DualSimDataReport.reportFromBundle(querySolution, result.code, params);
                return result.value;
            } else {
                getLocalAdapter();
                // The local path ignores the slot and returns the device identifier from
                // DeviceIdHelper.
                return DeviceIdHelper.getDeviceId(context);
            }
        } catch(Throwable t) {
            return null;
        }
    }

    /**
     * 获得可用的卡槽。
     */
    public final ArrayList<Integer> getAvailableSlots(Context context) {
        // Uses key 1033 and returns the cloud list as is; any Throwable yields null.
        try {
            reportEvent(399378, "get_available_slot");
            Bundle querySolution = fetchBundle(1033);
            if (querySolution != null) {
                reportEvent(399379, "get_available_slot");
                Logger.w("DualsimCloudAdapter", "use cloudsim");
                Object[] params = new Object[1];
                params[0] = Boolean.valueOf(context != null);
                CallResult<ArrayList<Integer>> result = DualSimQueryFactory.newIntListCall(context, querySolution);
                if(result.code == 0) {
                    DualSimServiceHelper.reportStat("get_available_slot");
                }
                DualSimDataReport.reportFromBundle(querySolution, result.code, params);
                return result.value;
            } else {
                getLocalAdapter();

                ArrayList<Integer> valid = new ArrayList<Integer>(3);
                // The loop body runs once, for i equal to 0. The local answer is therefore [0]
                // when a device identifier is available and an empty list otherwise.
                for (int i = 0; i <= 0; i++) {
                    if (DeviceIdHelper.getDeviceId(context) != null)
                        valid.add(0);
                }

                return valid;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 获得活动卡槽。
     */
    public final int getActiveSim(Context context) {
        // -1 is returned if anything throws, including unboxing a null cloud value.
        int slot = -1;
        try {
            reportEvent(399378, "get_active_sim");
            Bundle querySolution = fetchBundle(1022);
            if (querySolution != null) {
                reportEvent(399379, "get_active_sim");
                Logger.w("DualsimCloudAdapter", "use cloudsim");
                Object[] params = new Object[1];
                params[0] = Boolean.valueOf(context != null);
                CallResult<Integer> result = DualSimQueryFactory.newIntCall(context, querySolution);
                if(result.code == 0) {
                    DualSimServiceHelper.reportStat("get_active_sim");
                }
                DualSimDataReport.reportFromBundle(querySolution, result.code, params);
                // The cloud answer counts slots from 1, with 0 meaning unsupported; the mapping
                // below turns it into a 0-based slot. Example: 2 becomes 1, 0 becomes -1, and
                // values above 2 pass through unchanged.
                slot = result.value;
            } else {
                getLocalAdapter();
                // The local fallback uses 1, which the mapping turns into slot 0.
                slot = 1;
            }

            if (slot == 0) {        //cloud0--不支持
                slot = -1;
            } else if (slot == 1) {  //cloud1--本地0
                slot = 0;
            } else if (slot == 2) {  //cloud2--本地1
                slot = 1;
            }
        } catch (Throwable e) {
        }
        return slot;
    }

    /**
     * Returns -1 when the manifest lacks the permission for this type, 2 when no key applies or no
     * Bundle is stored, and otherwise the cloud value. Unlike the other queries, it has no catch
     * around the cloud call.
     */
    public final int getSlotState(Context context, int slot) {
        if (!hasPermissionFor(context, slot)) {
            return -1;
        }
        // -1, invalid
        // 2, n/a
        int key = 1000;
        // Each of the five permission-checked types has its own Bundle key; for example type 14
        // uses key 1139.
        switch (slot) {
            case 7:
                key = 1132;
                break;
            case 11:
                key = 1136;
                break;
            case 14:
                key = 1139;
                break;
            case 21:
                key = 1146;
                break;
            case 24:
                key = 1149;
                break;
        }

        // 1000 is the sentinel the switch leaves when the type has no key.
        if (key == 1000) {
            return 2;
        }

        // The resolved name labels both event records and the stat.
        String observerName = SlotNameResolver.resolve(slot);
        reportEvent(399378, observerName);
        Bundle querySolution = fetchBundle(key);
        if (querySolution != null) {
            reportEvent(399379, observerName);
            Object[] params;
            CallResult<Integer> result = DualSimQueryFactory.newSlotIntCall(context, slot, querySolution);
            if(result.code == 0) {
                int res = (result.value).intValue();
                // The stat label is the resolved name, then "@@", then the value, so a value of 1
                // is appended as "@@1".
                DualSimServiceHelper.reportStat(SlotNameResolver.resolve(slot) + "@@" + res);
            }
            params = new Object[2];
            params[0] = context;
            params[1] = Integer.valueOf(slot);
            DualSimDataReport.reportFromBundle(querySolution, result.code, params);
            return result.value;
        }

        return 2;
    }

    /**
     * isSingleSim is queried only when isDualSim returns false, because || short-circuits.
     */
    public final boolean hasSimCards() {
        return isDualSim() || isSingleSim();
    }

    /**
     * Uses key 1001. Without a stored Bundle the local branch produces no answer, so the result is
     * false; a throw also yields false.
     */
    public final boolean isDualSim() {
        boolean isDual = false;
        try {
            reportEvent(399378, "is_dual");
            Bundle querySolution = fetchBundle(1001);
            if (querySolution != null) {
                reportEvent(399379, "is_dual");
                Logger.w("DualsimCloudAdapter", "isDualSimCards");
                CallResult<Boolean> result = DualSimQueryFactory.newBooleanCall(querySolution);
                if(result.code == 0) {
                    DualSimServiceHelper.reportStat("is_dual");
                }
                DualSimDataReport.reportFromBundle(querySolution, result.code, null);
                // Unboxing a null value throws, and the catch leaves isDual false.
                isDual = result.value;
            } else {
                getLocalAdapter();
            }

        } catch (Throwable e) {
        }

        return isDual;
    }

    /**
     * Same steps as isDualSim but with key 10005, and false when no Bundle is stored.
     */
    public final boolean isSingleSim() {
        boolean isSingle = false;
        try {
            reportEvent(399378, "is_single");
            Bundle querySolution = fetchBundle(10005);
            if (querySolution != null) {
                reportEvent(399379, "is_single");
                Logger.w("DualsimCloudAdapter", "isSingleSimCard");
                CallResult<Boolean> result = DualSimQueryFactory.newBooleanCall(querySolution);
                if(result.code == 0) {
                    DualSimServiceHelper.reportStat("is_single");
                }
                DualSimDataReport.reportFromBundle(querySolution, result.code, null);
                isSingle = result.value;
            } else {
                getLocalAdapter();
            }
        } catch (Throwable e) {
        }

        return isSingle;
    }
}
