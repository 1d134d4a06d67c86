/*
 * Works out whether the device has two SIM slots with distinct subscriber values, and records a
 * subscriber string and a data-state string for each slot. It does this by trying many
 * device-specific ways of reaching telephony services, mostly through reflection. detectSims is
 * the entry point: when simTypeName already names a strategy it replays that strategy for both
 * slots, otherwise detectByModel picks a reader from the c.e.c() string and falls back to a fixed
 * sequence of readers. Every reader writes the shared fields imsi0/imsi1, dataState0/dataState1,
 * doubleSim and, on success, simTypeName, so later reads overwrite earlier ones and call order
 * decides the final values. Afterwards simSlot holds how many of the two subscriber strings are
 * non-empty.
 */
package com.zaltatro.common.dfid.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalvotix.client.permissions.PermissionUtils;

import java.lang.reflect.Method;

/**
 * 双卡检测工具类
 */
class DualSimDetector {

    /**
     * Readers set this true after a successful slot-0 read, and after a slot-1 read only when
     * imsi1 is non-null and differs from imsi0; an exception inside a reader sets it false.
     * detectSims and the detectByModel fallback loop read it to decide what to try next.
     */
    private boolean doubleSim = false;
    /**
     * Slot-0 subscriber string: null until read or when a reflective call finds nothing, empty
     * when hasPhoneStatePermission returns false, otherwise what the chosen reader returned. The
     * null/empty split matters: loadImsi0 retries only on null, while the slot count in detectSims
     * treats both as absent.
     */
    private String imsi0;
    /**
     * Slot-0 data state as text, e.g. the int from getDataState() turned into a string; some
     * readers set it to null when slot 0 is not the default or preferred data subscription.
     */
    private String dataState0;
    /**
     * Slot-1 counterpart of imsi0; readers compare it with imsi0 and treat equal values as one
     * card seen twice.
     */
    private String imsi1;
    private String dataState1;
    /**
     * Holds the application context obtained in the constructor; every getSystemService lookup in
     * this class goes through it.
     */
    private Context context;


    /**
     * Number of non-empty subscriber strings, 0 to 2, written at the end of detectSims and cleared
     * by reset.
     */
    private int simSlot;
    /**
     * 1 or 2 as chosen through setSimMode; reset sets it to 0.
     */
    private int simCount;
    /**
     * Name of the SimVendorType whose reader last stored a type; null at first and "" after reset,
     * and both make detectSims probe from scratch instead of replaying.
     */
    private String simTypeName;


    public DualSimDetector(Context context) {
        // context must be non-null, since getApplicationContext is called on it directly.
        this.context = context.getApplicationContext();
    }

    /**
     * Reads slot 0 through the default telephony service only and never touches slot 1 or
     * doubleSim. Without permission nothing is assigned, so earlier imsi0/dataState0 values
     * remain; any throwable clears both to empty strings.
     */
    public void readSingleSimInfo() {
        try {
            if (PermissionUtils.hasPhoneStatePermission()) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (PermissionUtils.hasPhoneStatePermission()) {
                    imsi0 = com.zaltatro.android.qmethod.pandoraex.c.e.e(telephonyManager);
                    // getDataState() returns an int and concatenation with "" yields its decimal
                    // text, e.g. 2 becomes "2".
                    dataState0 = telephonyManager.getDataState() + "";
                } else {
                    imsi0 = "";
                    dataState0 = "";
                }
            }
        } catch (Throwable e) {
            imsi0 = "";
            dataState0 = "";
        }
    }

    public void detectSims() {
        // A non-empty simTypeName means a strategy stored a type before, so applyVendorStrategy
        // replays it for both slots instead of probing.
        if (!TextUtils.isEmpty(getSimTypeName())) {
            SimVendorType[] simVendorTypes = DualSimDetector.SimVendorType.values();
            for (DualSimDetector.SimVendorType vendorType : simVendorTypes) {
                // Matching is by constant name; if the stored name matches no constant nothing is
                // read and previous field values stand.
                if (vendorType.toString().equals(getSimTypeName())) {
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("已知机型：type:" + vendorType.toString());
                    }
                    applyVendorStrategy(vendorType);
                    break;
                }
            }

            // A replayed strategy may leave doubleSim true; identical non-empty subscriber strings
            // on both slots override that to single. A null or empty imsi1 leaves the flag as the
            // strategy set it.
            if (!TextUtils.isEmpty(imsi1) && imsi1.equals(imsi0)) {
                setDoubleSim(false);
            }

            if (KingCardLogger.enabled) {
                KingCardLogger.log("记住了type:imsi_0:" + imsi0 + "imsi_1:" + imsi1 + "isDoubleSim:" + isDoubleSim());
            }

        } else {
            // No stored strategy: slot 1 is probed first, and whether it yields a value decides
            // between the two-card path and the single-card path below.
            detectByModel(1);
            // The flag left by the slot-1 probe is discarded; in the two-card path it is
            // recomputed below by comparing both slots.
            setDoubleSim(false);

            if (KingCardLogger.enabled) {
                KingCardLogger.log("获取imsi1卡,imsi_1:" + imsi1 + "type:" + getSimTypeName());
            }

            // An empty string from a permission-less read is non-null, so it also takes this
            // two-card path.
            if (imsi1 != null) {//null代表未检测出双卡
                // Slot 0 is probed with the same model logic, which may also replace simTypeName.
                detectByModel(0);
                if (KingCardLogger.enabled) {
                    KingCardLogger.log("获取imsi0卡1,imsi_0:" + imsi0 + "type:" + getSimTypeName());
                }

                // If slot 0 is still null, loadImsi0 replays whatever simTypeName now names; that
                // reads both slots again and may overwrite imsi1.
                loadImsi0();

                if (KingCardLogger.enabled) {
                    KingCardLogger.log("获取imsi0卡2,imsi_0:" + imsi0 + "type:" + getSimTypeName());
                }

                // TextUtils.equals treats two nulls as equal; e.g. imsi0 "A" and imsi1 "A" give
                // single, "A" and "B" give double, and "" with "" gives single.
                if (TextUtils.equals(imsi1, imsi0)) {
                    setDoubleSim(false);

                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("是单卡,卡1和卡2获取到的imsi号相同:imsi_0:" + imsi0 + "imsi_1:" + imsi1);
                    }
                } else {
                    setDoubleSim(true);
                }
                if (KingCardLogger.enabled) {
                    KingCardLogger.log("imsi_0:" + imsi0 + "imsi_1:" + imsi1 + "isDoubleSim:" + isDoubleSim());
                }
            } else {
                // Slot 1 gave null, so slot 0 is read through the default service only.
                readSingleSimInfo();
                if (KingCardLogger.enabled) {
                    KingCardLogger.log("是单卡:imsi_0:" + imsi0);
                }

                // The default service gave null or empty, so slot 0 is probed by model and by
                // replayed strategy as a last attempt; doubleSim is not reset afterwards and keeps
                // whatever these calls set.
                if (TextUtils.isEmpty(imsi0)) {
                    detectByModel(0);
                    loadImsi0();
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("初步当单卡处理发现imsi_0还是为null,那么当双卡手机处理:" + imsi0);
                    }
                }
            }
        }
        // Counts non-empty subscriber strings: imsi0 "A" with imsi1 null gives 1, "A" and "B" give
        // 2, and "A" with "A" also gives 2 because only emptiness is tested.
        int count = TextUtils.isEmpty(imsi1) ? 0 : 1;
        count = TextUtils.isEmpty(imsi0) ? count : (count + 1);
        setSimSlot(count);
    }


    public void loadImsi0() {
        // Acts only when imsi0 is null, so a permission-less "" is left alone. The replay reads
        // both slots, so imsi1, dataState1 and doubleSim can change too; with a null or unmatched
        // simTypeName nothing is read.
        if (imsi0 == null) {
            SimVendorType[] simVendorTypes = SimVendorType.values();
            for (SimVendorType vendorType : simVendorTypes) {
                if (vendorType.toString().equals(getSimTypeName())) {
                    applyVendorStrategy(vendorType);
                    break;
                }
            }
        }

        if (KingCardLogger.enabled) {
            KingCardLogger.log("getImsi0Sim():" + imsi0);
        }
    }

    public void setSimMode(boolean isDual) {
        // Only simCount changes; doubleSim is a separate field and stays as it is.
        this.simCount = isDual ? 2 : 1;
    }


    public void setSimSlot(int slot) {
        // detectSims passes the count of non-empty subscriber strings here.
        this.simSlot = slot;
    }

    public void setSimTypeName(SimVendorType type) {
        // Stores the constant's name, which detectSims and loadImsi0 later match against
        // SimVendorType.values(); type must be non-null.
        this.simTypeName = type.toString();
    }

    public String getSimTypeName() {
        return simTypeName;
    }

    public void reset() {
        // Clearing the stored strategy makes the next detectSims probe again; subscriber,
        // data-state and doubleSim fields keep their values.
        simCount = 0;
        simSlot = 0;
        simTypeName = "";
    }


    /**
     * 按已记住的方案分别读取卡1和卡2的信息
     */
    private void applyVendorStrategy(SimVendorType simVendorType) {
        // Each case reads slot 0 before slot 1, so the slot-1 reader compares against a freshly
        // read imsi0. Several constants share a reader: sc uses the sp lookup, three constants use
        // the xt800 lookup, and one more uses the qrd_msm reader. normal reads slot 0 only through
        // the default service; default does nothing.
        switch (simVendorType) {
            case sc:
            case sp:
                readTelephonyInfo(0, DualSimDetector.SimVendorType.sp);
                readTelephonyInfo(1, DualSimDetector.SimVendorType.sp);
                break;
            case samsung:
                readTelephonyInfo(0, DualSimDetector.SimVendorType.samsung);
                readTelephonyInfo(1, DualSimDetector.SimVendorType.samsung);
                break;
            case samsung_gt:
                readTelephonyInfo(0, DualSimDetector.SimVendorType.samsung_gt);
                readTelephonyInfo(1, DualSimDetector.SimVendorType.samsung_gt);
                break;
            case samsung_note:
                readTelephonyInfo(0, DualSimDetector.SimVendorType.samsung_note);
                readTelephonyInfo(1, DualSimDetector.SimVendorType.samsung_note);
                break;
            case samsung_mrvl:
                readSamsungMrvlInfo(0);
                readSamsungMrvlInfo(1);
                break;
            case coolpad7260:
                readCoolpad7260Info(0);
                readCoolpad7260Info(1);
                break;
            case mtk:
                readMtkInfo(0);
                readMtkInfo(1);
                break;
            case qrd:
                readQrdInfo(0);
                readQrdInfo(1);
                break;
            case qrd_msim:
                readQrdMsimInfo(0);
                readQrdMsimInfo(1);
                break;
            case leadcore:
                readLeadcoreInfo(0);
                readLeadcoreInfo(1);
                break;
            case huawei8520:
                readQrdMsmInfo(0);
                readQrdMsmInfo(1);
                break;
            case letv_vivi_21:
                readLetvInfo(0);
                readLetvInfo(1);
                break;
            case phone_sdk_5_1:
                readPhoneSdk51Info(0);
                readPhoneSdk51Info(1);
                break;
            case a278t:
                readA278tInfo(0);
                readA278tInfo(1);
                break;
            case xt928:
            case xt800:
            case xt882:
                readTelephonyInfo(0, DualSimDetector.SimVendorType.xt800);
                readTelephonyInfo(1, DualSimDetector.SimVendorType.xt800);
                break;
            case htc328:
                readHtc328Info(0);
                readHtc328Info(1);
                break;
            case qrd_msm:
                readQrdMsmInfo(0);
                readQrdMsmInfo(1);
                break;
            case normal:
                readSingleSimInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 按手机型号选择方案读取指定卡槽的信息，读不到时依次尝试各通用方案
     */
    public void detectByModel(int index) {
        // The result of c.e.c() is matched by substring and the first matching branch wins, so
        // order matters: from API level 22 on the phone_sdk_5_1 reader is used whatever the string
        // says, and a string containing both "GT" and "note" takes the GT branch.
        String mobType = com.zaltatro.android.qmethod.pandoraex.c.e.c();
        if (KingCardLogger.enabled) {
            KingCardLogger.log("mobile type: " + mobType);
        }

        // These two strings are forced to single-card: slot 0 is read from the default service,
        // the stored type becomes normal and the fallback loop is skipped, so later detectSims
        // calls replay normal.
        if (mobType.contains("HTC M9pw") || mobType.contains("HTC M9pt")) {
            readSingleSimInfo();
            setDoubleSim(false);
            setSimTypeName(SimVendorType.normal);
            return;
        }

        // readPhoneSdk51Info also returns at once below this level, so in the fallback loop it
        // does nothing on older devices.
        if (Build.VERSION.SDK_INT >= 22) {//android 5.1
            readPhoneSdk51Info(index);

        } else if (mobType.contains("xt800") || mobType.contains("xt882") || mobType.contains("xt928")) {
            readTelephonyInfo(index, DualSimDetector.SimVendorType.xt800);

        } else if (mobType.contains("7260")) {
            readCoolpad7260Info(index);

        } else if (mobType.contains("328")) {
            readHtc328Info(index);

        } else if (mobType.contains("s8520")) {
            readQrdMsmInfo(index);
        } else if (mobType.equals("Lenovo A278t")) {
            readA278tInfo(index);
        } else if (mobType.contains("GT")) {
            readTelephonyInfo(index, DualSimDetector.SimVendorType.samsung_gt);
            // If the GT lookup leaves doubleSim false, the reader built on Ds-suffixed methods is
            // tried for the same slot.
            if (!isDoubleSim()) {
                if (KingCardLogger.enabled) {
                    KingCardLogger.log("!isDoubleSim:");
                }
                readSamsungMrvlInfo(index);
            }
        } else if (mobType.contains("note")) {
            readTelephonyInfo(index, DualSimDetector.SimVendorType.samsung_note);

        } else if (mobType.contains("samsung")) {
            readTelephonyInfo(index, DualSimDetector.SimVendorType.samsung);

        } else if (mobType.contains("vivo") ||mobType.contains("X800+")) {
            // Uses the reader that expects long subscription ids.
            readLetvInfo(index);

        }


        // Only the slot just probed is checked; an empty string counts as read and skips the loop.
        String imsi = (index == 0 ? imsi0 : imsi1);
        if (imsi == null) {//按型号没读到，依次尝试各方案，识别出双卡即停
            int method = 0;
            // Seven readers run in the order of the switch. One that throws sets doubleSim false
            // and the loop moves on; the first that leaves doubleSim true ends the method even if
            // the slot's value is still null. doubleSim is tested only after each step, so at
            // least one reader always runs. Example: starting with doubleSim false on API level
            // 21, for slot 0 with a getSubId returning long[], step 0 returns at once, step 1
            // succeeds and the loop ends after two steps.
            while (method < 7) {
                switch (method) {
                    case 0:
                        readPhoneSdk51Info(index);
                        break;
                    case 1:
                        readLetvInfo(index);
                        break;
                    case 2:
                        readQrdMsimInfo(index);
                        break;
                    case 3:
                        readQrdMsmInfo(index);
                        break;
                    case 4:
                        readMtkInfo(index);
                        break;
                    case 5:
                        readQrdInfo(index);
                        break;
                    case 6:
                        readTelephonyInfo(index, DualSimDetector.SimVendorType.sp);
                        break;
                    default:
                        break;
                }
                method++;
                if (isDoubleSim()) {
                    return;
                }
            }
        }

    }

    /**
     * 通过厂商对应的 TelephonyManager 服务读取指定卡槽的信息
     */
    private void readTelephonyInfo(int index, DualSimDetector.SimVendorType type) {
        // The manager comes from getTelephonyManagerForVendor outside the try, so anything that
        // lookup throws reaches the caller; a null manager with permission granted throws inside
        // the try and ends as doubleSim false.
        TelephonyManager telephonyManager = getTelephonyManagerForVendor(
                context, type, index);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(">>>>>>>>>>>>>:" + type);
        }

        try {
            // A slot-0 success marks doubleSim true and stores type without checking the
            // subscriber value; only slot 1 is validated against imsi0.
            if (index == 0) {
                if (PermissionUtils.hasPhoneStatePermission()) {
                    dataState0 = telephonyManager.getDataState() + "";
                    imsi0 = com.zaltatro.android.qmethod.pandoraex.c.e.e(telephonyManager);
                } else {
                    dataState0 = "";
                    imsi0 = "";
                }
                if (KingCardLogger.enabled) {
                    KingCardLogger.log("dataState_0" + dataState0
                            + "imsi_0" + imsi0);
                }
            } else {
                if (PermissionUtils.hasPhoneStatePermission()) {
                    dataState1 = telephonyManager.getDataState() + "";
                    imsi1 = com.zaltatro.android.qmethod.pandoraex.c.e.e(telephonyManager);
                } else {
                    dataState1 = "";
                    imsi1 = "";
                }

                if (KingCardLogger.enabled) {
                    KingCardLogger.log("dataState_1" + dataState1
                            + "imsi_1" + imsi1);
                }

                // Example: imsi0 "A" with imsi1 "A" gives single; imsi1 "B" gives double and
                // stores type; without permission imsi1 is "" and matches imsi0 only if imsi0 is
                // also "".
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
            }
            setDoubleSim(true);
            setSimTypeName(type);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * MTK 方案
     */
    private void readMtkInfo(int index) {

        // Calls Gemini-suffixed methods on the default "phone" service with the slot number as
        // argument, and does not consult hasPhoneStatePermission. invokeIntArgMethod returns null
        // instead of throwing when a method is missing, so on such devices slot 0 still ends as
        // doubleSim true with null fields, while slot 1 fails the null check.
        TelephonyManager telephonyManager = getTelephonyManagerForVendor(context,
                SimVendorType.mtk, index);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(">>>>>>>>>>>>>:" + SimVendorType.mtk);
        }

        try {
            if (index == 0) {
                dataState0 = invokeIntArgMethod(telephonyManager, "getDataStateGemini", index);
                imsi0 = invokeIntArgMethod(telephonyManager, "getSubscriberIdGemini", index);
            } else {
                dataState1 = invokeIntArgMethod(telephonyManager, "getDataStateGemini", index);
                imsi1 = invokeIntArgMethod(telephonyManager, "getSubscriberIdGemini", index);
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
            }
            setDoubleSim(true);
            setSimTypeName(SimVendorType.mtk);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }

    }

    /**
     * qrd 方案，失败时改用 phone_msim 读取
     */
    private void readQrdInfo(int index) {

        // Uses the phone_msim service when it is a TelephonyManager, else the default one, calling
        // getDataState(int)/getSubscriberId(int) with the slot number. On an exception the same
        // slot is sent to readMsimInfo, which reads through the MSimTelephonyManager class
        // instead.
        TelephonyManager telephonyManager = getTelephonyManagerForVendor(context,
                SimVendorType.qrd, index);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.qrd + "");
        }

        try {
            if (index == 0) {
                dataState0 = invokeIntArgMethod(telephonyManager, "getDataState", index);
                imsi0 = invokeIntArgMethod(telephonyManager, "getSubscriberId", index);
            } else {
                dataState1 = invokeIntArgMethod(telephonyManager, "getDataState", index);
                imsi1 = invokeIntArgMethod(telephonyManager, "getSubscriberId", index);
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
            }
            setSimTypeName(SimVendorType.qrd);
            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
            readMsimInfo(index);

        }
    }

    //读取另一个phone_msim的数据
    private void readMsimInfo(int index) {
        // Finds getDataState(int) and getSubscriberId(int) on
        // android.telephony.MSimTelephonyManager and invokes them on the phone_msim service
        // object. On success either slot ends with type qrd and doubleSim true, with no null or
        // duplicate check on imsi1; a missing class or method, or a null service, lands in the
        // catch.
        try {
            Class phoneMsim = Class.forName("android.telephony.MSimTelephonyManager");
            Object tm = context.getSystemService("phone_msim");
            Method dataState = phoneMsim.getMethod("getDataState", new Class[]{int.class});
            Method id = phoneMsim.getMethod("getSubscriberId", new Class[]{int.class});

            if (index == 0) {
                // String.valueOf turns the boxed result into text; a null result would become the
                // text "null".
                dataState0 = String.valueOf(dataState.invoke(tm, index));
                imsi0 = (String) id.invoke(tm, index);
            } else {
                dataState1 = String.valueOf(dataState.invoke(tm, index));
                imsi1 = (String) id.invoke(tm, index);
            }
            setSimTypeName(SimVendorType.qrd);
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }


    /**
     * 联想 A278t 方案，通过 PhoneFactory 取各卡的服务名
     */
    private void readA278tInfo(int index) {
        // Asks PhoneFactory.getServiceName("phone", index) for a per-slot service name and reads
        // that service as a TelephonyManager. Without permission nothing is read and doubleSim
        // stays as it was.
        try {
            if (PermissionUtils.hasPhoneStatePermission()) {
                Class<?> clazz_Phone = Class.forName("com.android.internal.telephony.PhoneFactory");
                Method method_getServiceName = clazz_Phone.getMethod("getServiceName", String.class, int.class);
                // invoke receives the Class object as receiver, which works only if getServiceName
                // is static; otherwise the call throws and the catch clears doubleSim.
                String cmd = (String) method_getServiceName.invoke(clazz_Phone, "phone", index);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(cmd);
                if (index == 0) {
                    dataState0 = tm.getDataState() + "";
                    imsi0 = com.zaltatro.android.qmethod.pandoraex.c.e.e(tm);
                } else {
                    dataState1 = tm.getDataState() + "";
                    imsi1 = com.zaltatro.android.qmethod.pandoraex.c.e.e(tm);
                    if (imsi1 == null
                            || imsi1.equals(imsi0)) {
                        setDoubleSim(false);
                        if (KingCardLogger.enabled) {
                            KingCardLogger.log("getA278TTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                        }
                        return;
                    }
                }
                setSimTypeName(SimVendorType.a278t);
                setDoubleSim(true);
            }
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * android 5.1 双卡读取方案
     */
    private void readPhoneSdk51Info(int index) {

        // Below API level 22 it returns without touching any field. Otherwise it maps the slot to
        // subscription ids through SubscriptionManager.getSubId(int) by reflection and passes the
        // first id to the int-argument getSubscriberId and getDataState of the default
        // TelephonyManager.
        if (Build.VERSION.SDK_INT < 22) {
            return;
        }

        TelephonyManager mTelManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.phone_sdk_5_1 + "");
        }

        try {
            Class clazz = Class.forName("android.telephony.SubscriptionManager");
            Method method = clazz.getDeclaredMethod("getSubId", int.class);
            method.setAccessible(true);
            // A null or empty array throws inside the try and ends as doubleSim false; only sub[0]
            // is used.
            int[] sub = (int[]) method.invoke(null, index);

            if (index == 0) {
                if (PermissionUtils.hasPhoneStatePermission()) {
                    imsi0 = invokeIntArgMethod(mTelManager, "getSubscriberId", sub[0]);

                    dataState0 = invokeIntArgMethod(mTelManager, "getDataState", sub[0]);
                    // When the per-subscription data state is null or empty, the plain
                    // getDataState() is used, but only if this slot's id equals the default data
                    // subscription id; otherwise the value stays as returned. API level 24 and
                    // above use getDefaultDataSubscriptionId, older levels getDefaultDataSubId.
                    if (TextUtils.isEmpty(dataState0)) {

                        Method method3 = null;
                        if (Build.VERSION.SDK_INT >= 24) {
                            method3 = clazz.getDeclaredMethod("getDefaultDataSubscriptionId");
                        } else {
                            method3 = clazz.getDeclaredMethod("getDefaultDataSubId");
                        }
                        method3.setAccessible(true);
                        int subDef = (Integer) method3.invoke(null);
                        if (subDef == sub[0]) {
                            Method getDataState = TelephonyManager.class
                                    .getDeclaredMethod("getDataState");
                            dataState0 = String.valueOf(getDataState.invoke(mTelManager));
                        }
                    }
                } else {
                    imsi0 = "";
                    dataState0 = "";
                }

                if (KingCardLogger.enabled) {
                    KingCardLogger.log(SimVendorType.phone_sdk_5_1 + ",imsi_0=" + imsi0
                            + ",dataState_0=" + dataState0);
                }
            } else {
                if (PermissionUtils.hasPhoneStatePermission()) {
                    imsi1 = invokeIntArgMethod(mTelManager, "getSubscriberId", sub[0]);
                    dataState1 = invokeIntArgMethod(mTelManager, "getDataState", sub[0]);
                    if (TextUtils.isEmpty(dataState1)) {
                        Method method02 = null;
                        if (Build.VERSION.SDK_INT >= 24) {
                            method02 = clazz.getDeclaredMethod("getDefaultDataSubscriptionId");
                        } else {
                            method02 = clazz.getDeclaredMethod("getDefaultDataSubId");
                        }
                        method02.setAccessible(true);
                        int subDef = (Integer) method02.invoke(null);
                        if (subDef == sub[0]) {
                            Method getDataState = TelephonyManager.class
                                    .getDeclaredMethod("getDataState");
                            dataState1 = String.valueOf(getDataState.invoke(mTelManager));
                        }
                    }
                } else {
                    imsi1 = "";
                    dataState1 = "";
                }

                if (KingCardLogger.enabled) {
                    KingCardLogger.log(SimVendorType.phone_sdk_5_1 + ",imsi_1="
                            + imsi1 + ",dataState_1=" + dataState1);
                }

                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
                // Only a slot-1 success stores phone_sdk_5_1; slot 0 never sets a type here.
                setSimTypeName(SimVendorType.phone_sdk_5_1);

            }
            // Reached by slot 0 whenever no exception occurs, and by slot 1 only past the
            // null/duplicate check.
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    public void setDoubleSim(boolean doubleSim) {
        this.doubleSim = doubleSim;
    }

    /**
     * LeTV/vivo 方案，subId 为 long 型
     */
    private void readLetvInfo(int index) {
        // Same flow as the API level 22 reader, but getSubId is expected to return long[] and the
        // long-argument overloads are called; a device whose getSubId returns int[] fails the cast
        // and ends as doubleSim false. There is no API-level guard here.
        TelephonyManager tm0 = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.letv_vivi_21 + "");
        }

        try {
            Class clazz = Class.forName("android.telephony.SubscriptionManager");
            Method method = clazz.getDeclaredMethod("getSubId", int.class);
            method.setAccessible(true);
            long[] sub = (long[]) method.invoke(null, index);

            if (index == 0) {
                if (PermissionUtils.hasPhoneStatePermission()) {
                    imsi0 = invokeLongArgMethod(tm0, "getSubscriberId", sub[0]);

                    Method method3 = clazz.getDeclaredMethod("getDefaultDataSubId");
                    method3.setAccessible(true);
                    long subDef = (Long) method3.invoke(null);
                    // Data state is read only for the default data subscription; for the other
                    // slot it becomes null rather than keeping its old value.
                    if (subDef == sub[0]) {
                        Method getDataState = TelephonyManager.class.getDeclaredMethod("getDataState");
                        dataState0 = String.valueOf(getDataState.invoke(tm0));
                    } else {
                        dataState0 = null;
                    }
                } else {
                    imsi0 = "";
                    dataState0 = "";
                }

                if (KingCardLogger.enabled) {
                    KingCardLogger.log(SimVendorType.letv_vivi_21 + ", imsi_0=" + imsi0
                            + ",dataState_0=" + dataState0);
                }
            } else {
                if (PermissionUtils.hasPhoneStatePermission()) {
                    imsi1 = invokeLongArgMethod(tm0, "getSubscriberId", sub[0]);
                    Method method2 = clazz.getDeclaredMethod("getDefaultDataSubId");
                    method2.setAccessible(true);
                    long subDef = (Long) method2.invoke(null);
                    if (subDef == sub[0]) {
                        Method getDataState = TelephonyManager.class.getDeclaredMethod("getDataState");
                        dataState1 = String.valueOf(getDataState.invoke(tm0));
                    } else {
                        dataState1 = null;
                    }
                } else {
                    imsi1 = "";
                    dataState1 = "";
                }

                if (KingCardLogger.enabled) {
                    KingCardLogger.log(SimVendorType.letv_vivi_21 + ",imsi_1="
                            + imsi1 + ",dataState_1=" + dataState1);
                }
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
                setSimTypeName(SimVendorType.letv_vivi_21);
            }
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * qrd_msim 方案，只有首选数据卡才读取 dataState
     */
    private void readQrdMsimInfo(int index) {
        // Works on whatever object phone_msim returns, through methods declared on its own runtime
        // class; getDeclaredMethod does not find inherited ones. A null service makes getClass()
        // throw and ends as doubleSim false. No permission check is made.
        Object tm = context.getSystemService("phone_msim");
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.qrd_msim + "");
        }

        try {
            if (index == 0) {
                Class<?> clazz = tm.getClass();
                Method method1 = clazz.getDeclaredMethod("getPreferredDataSubscription");
                int pref_sub = (Integer) method1.invoke(tm);
                // The number returned by getPreferredDataSubscription is compared with this slot,
                // and the no-argument getDataState is read only on a match. Example: a return of 1
                // gives dataState0 null and dataState1 filled.
                if (pref_sub == 0) {
                    Method method3 = clazz.getDeclaredMethod("getDataState");
                    dataState0 = String.valueOf(method3.invoke(tm));
                } else {
                    dataState0 = null;
                }
                imsi0 = invokeIntArgMethod(tm, "getSubscriberId", index);
                if (KingCardLogger.enabled) {
                    KingCardLogger.log(SimVendorType.qrd_msim + ",imsi_0=" + imsi0
                            + ",dataState_0=" + dataState0);
                }
            } else {
                Class<?> clazz = tm.getClass();
                Method method1 = clazz.getDeclaredMethod("getPreferredDataSubscription");
                int pref_sub = (Integer) method1.invoke(tm);
                if (pref_sub == 1) {
                    Method method3 = clazz.getDeclaredMethod("getDataState");
                    dataState1 = String.valueOf(method3.invoke(tm));
                } else {
                    dataState1 = null;
                }
                imsi1 = invokeIntArgMethod(tm, "getSubscriberId", index);
                if (KingCardLogger.enabled) {
                    KingCardLogger.log(SimVendorType.qrd_msim + ",imsi_1=" + imsi1
                            + ",dataState_1=" + dataState1);
                }
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
                setSimTypeName(SimVendorType.qrd_msim);
            }
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * Maps a strategy and slot to a service name built from Context.TELEPHONY_SERVICE ("phone")
     * plus a digit, e.g. "phone" + 1 is "phone1", and casts the service to TelephonyManager. The
     * result can be null: getSystemService gives null for a name the system does not know, and sp
     * or samsung_gt with a slot other than 0 or 1 leave the switch with null.
     */
    public TelephonyManager getTelephonyManagerForVendor(Context context,
                                                         SimVendorType type, int index) {
        TelephonyManager tm0 = null;

        switch (type) {
            case sc:
                // Slot 0 uses "phone" and slot 1 "phone1"; any other slot looks up the empty name.
                String server = "";
                if (index == 0) {
                    server = Context.TELEPHONY_SERVICE;
                } else if (index == 1) {
                    server = Context.TELEPHONY_SERVICE + 1;
                }
                tm0 = (TelephonyManager) context.getSystemService(server);
                break;
            case sp:
                if (index == 1) {
                    tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE + 1);
                    return tm0;
                } else if (index == 0) {
                    // Slot 0 tries "phone", then "phone0".
                    tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm0 == null) {
                        tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE + 0);
                    }
                    return tm0;
                }
                break;
            case qrd:
                // The phone_msim service is read by reflection elsewhere (readMsimInfo); only a
                // TelephonyManager is taken here, anything else falls back to the default service.
                Object msim = context.getSystemService("phone_msim");
                tm0 = msim instanceof TelephonyManager ? (TelephonyManager) msim : null;
                if (tm0 == null) {
                    tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return tm0;
                } else {
                    return tm0;
                }
            case mtk:
            case qrd_msm:
            case leadcore:
            case samsung_mrvl:
            case coolpad7260:
            case huawei8520:
            case htc328:
                // These strategies all use the default "phone" service; the slot is chosen by the
                // int argument their readers pass to the reflective methods.
                tm0 = (TelephonyManager) context.getSystemService("phone");
                break;
            case samsung:
                String sa1 = "";
                // Slot 1 is "phone2" here, not "phone1".
                if (index == 0) {
                    sa1 = Context.TELEPHONY_SERVICE;
                } else if (index == 1) {
                    sa1 = Context.TELEPHONY_SERVICE + 2;
                } else {
                    sa1 = "";
                }
                tm0 = (TelephonyManager) context.getSystemService(sa1);
                break;
            case samsung_gt:
                // Slot 0 tries "phone1", then "phone0"; slot 1 uses "phone2".
                if (index == 0) {
                    tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE + 1);
                    if (tm0 == null) {
                        tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE + 0);
                    }
                    return tm0;
                } else {
                    if (index == 1) {
                        tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE + 2);
                        return tm0;
                    }
                }
                break;
            case samsung_note:
                String sa2 = "";
                // Slot 0 "phone", slot 1 "phone1"; when that lookup gives null, "phone2" is used.
                if (index == 0) {
                    sa2 = Context.TELEPHONY_SERVICE;
                } else if (index == 1) {
                    sa2 = Context.TELEPHONY_SERVICE + 1;
                } else {
                    sa2 = "";
                }
                tm0 = (TelephonyManager) context.getSystemService(sa2);
                if (tm0 == null) {
                    tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE + 2);
                    return tm0;
                } else {
                    return tm0;
                }
            case xt800:
            case xt882:
            case xt928:
                String xt = "";
                // Slot 0 "phone", slot 1 "phone2".
                if (index == 0) {
                    xt = Context.TELEPHONY_SERVICE;
                } else if (index == 1) {
                    xt = Context.TELEPHONY_SERVICE + 2;
                } else {
                    xt = "";
                }
                tm0 = (TelephonyManager) context.getSystemService(xt);
                break;
            case normal:
            // Also covers constants without their own case, such as phone_sdk_5_1 and qrd_msim.
            default:
                tm0 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                break;
        }
        return tm0;
    }

    /**
     * qrd_msm 方案，huawei8520 也走这里
     */
    private void readQrdMsmInfo(int index) {
        // Default "phone" service with getDataState(int)/getSubscriberId(int) taking the slot
        // number; applyVendorStrategy routes two constants here, and only a slot-1 success stores
        // qrd_msm as the type.
        TelephonyManager tm0 = getTelephonyManagerForVendor(context,
                SimVendorType.qrd_msm, index);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.qrd_msm + "");
        }

        try {
            if (index == 0) {
                dataState0 = invokeIntArgMethod(tm0, "getDataState", index);
                imsi0 = invokeIntArgMethod(tm0, "getSubscriberId", index);
            } else {
                dataState1 = invokeIntArgMethod(tm0, "getDataState", index);
                imsi1 = invokeIntArgMethod(tm0, "getSubscriberId", index);
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("getQrdMsmTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    }
                    setDoubleSim(false);
                    return;
                }
                setSimTypeName(SimVendorType.qrd_msm);
            }
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * Samsung mrvl 方案
     */
    private void readSamsungMrvlInfo(int index) {
        // Calls getDataStateDs/getSubscriberIdDs with the slot number on the default service; type
        // and doubleSim are set for either slot, for slot 1 only after the null/duplicate check.
        TelephonyManager tm0 = getTelephonyManagerForVendor(context,
                SimVendorType.samsung_mrvl, index);

        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.samsung_mrvl + "");
        }

        try {
            if (index == 0) {
                dataState0 = invokeIntArgMethod(tm0, "getDataStateDs", index);
                imsi0 = invokeIntArgMethod(tm0, "getSubscriberIdDs", index);
                if (KingCardLogger.enabled) {
                    KingCardLogger.log("getSamsungMrvlTelphoneInfo dataState_0" + dataState0
                            + "imsi_0" + imsi0);
                }
            } else {
                dataState1 = invokeIntArgMethod(tm0, "getDataStateDs", index);
                imsi1 = invokeIntArgMethod(tm0, "getSubscriberIdDs", index);

                if (KingCardLogger.enabled) {
                    KingCardLogger.log("getSamsungMrvlTelphoneInfo dataState_1" + dataState1
                            + "imsi_1" + imsi1);
                }
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("getSamsungMrvlTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    }
                    return;
                }
            }
            setSimTypeName(SimVendorType.samsung_mrvl);
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * leadcore 方案
     */
    private void readLeadcoreInfo(int index) {
        // Calls the MSMS-suffixed methods with the slot number on the default service; success
        // stores this strategy's constant for either slot.
        TelephonyManager tm0 = getTelephonyManagerForVendor(context,
                SimVendorType.leadcore, index);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.leadcore + "");
        }

        try {
            if (index == 0) {
                dataState0 = invokeIntArgMethod(tm0, "getDataStateMSMS", index);
                imsi0 = invokeIntArgMethod(tm0, "getSubscriberIdMSMS", index);
            } else {
                dataState1 = invokeIntArgMethod(tm0, "getDataStateMSMS", index);
                imsi1 = invokeIntArgMethod(tm0, "getSubscriberIdMSMS", index);
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("getLeadcoreTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    }
                    return;
                }
            }
            setDoubleSim(true);
            setSimTypeName(SimVendorType.leadcore);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * coolpad 7260 支持方案
     */
    private void readCoolpad7260Info(int index) {
        // Calls getDualDataState/getDualSubscriberId with the slot number on the default service;
        // slot 1 must pass the null/duplicate check before type and flag are set.
        TelephonyManager tm0 = getTelephonyManagerForVendor(context,
                SimVendorType.coolpad7260, index);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.coolpad7260 + "");
        }

        try {
            if (index == 0) {
                dataState0 = invokeIntArgMethod(tm0,
                        "getDualDataState", index);
                imsi0 = invokeIntArgMethod(tm0,
                        "getDualSubscriberId", index);
            } else {
                dataState1 = invokeIntArgMethod(tm0,
                        "getDualDataState", index);
                imsi1 = invokeIntArgMethod(tm0,
                        "getDualSubscriberId", index);
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("getCoolpad7260TelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    }
                    return;
                }
            }

            setSimTypeName(SimVendorType.coolpad7260);
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * HTC 328 方案
     */
    private void readHtc328Info(int index) {
        // Calls the Ext-suffixed methods with the slot number on the default service, following
        // the same slot-1 check as the other readers.
        TelephonyManager tm0 = getTelephonyManagerForVendor(context,
                SimVendorType.htc328, index);
        if (KingCardLogger.enabled) {
            KingCardLogger.log(SimVendorType.htc328 + "");
        }

        try {
            if (index == 0) {
                dataState0 = invokeIntArgMethod(tm0,
                        "getDataStateExt", index);
                imsi0 = invokeIntArgMethod(tm0,
                        "getSubscriberIdExt", index);
            } else {
                dataState1 = invokeIntArgMethod(tm0,
                        "getDataStateExt", index);
                imsi1 = invokeIntArgMethod(tm0,
                        "getSubscriberIdExt", index);
                if (imsi1 == null
                        || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("getHTC328TelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    }
                    return;
                }
            }

            setSimTypeName(SimVendorType.htc328);
            setDoubleSim(true);
        } catch (Exception e) {
            this.setDoubleSim(false);
        }
    }

    /**
     * 调用反射long型参数
     */
    private static String invokeLongArgMethod(Object obj, String method_name,
                                              long arg) throws Exception {
        // Looks up method_name with one long parameter through ReflectUtils.findDeclaredMethod,
        // makes it accessible and invokes it on obj. Any Exception during lookup or call is
        // swallowed and yields null, so callers see null rather than a throw; a non-null result
        // becomes its toString(), e.g. an Integer 2 becomes "2".
        String value = null;
        try {
            if (KingCardLogger.enabled) {
                KingCardLogger.log(obj.getClass().getName());
            }
            Method method = ReflectUtils.findDeclaredMethod(obj, method_name, long.class);
            method.setAccessible(true);
            Object result = method.invoke(obj, arg);
            if (result != null) {
                value = result.toString();
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 调用反射int型参数
     */
    private static String invokeIntArgMethod(Object obj, String method_name,
                                             int arg) throws Exception {
        // Int-argument twin of invokeLongArgMethod; readers pass either a slot number or a
        // subscription id. Since failures return null instead of throwing, the readers' catch
        // blocks never see a missing method, and a slot-0 read can succeed with null values.
        String value = null;
        try {
            if (KingCardLogger.enabled) {
                KingCardLogger.log(obj.getClass().getName());
            }
            Method method = ReflectUtils.findDeclaredMethod(obj, method_name, int.class);
            method.setAccessible(true);
            Object result = method.invoke(obj, arg);
            if (result != null) {
                value = result.toString();
            }
        } catch (Exception e) {
        }
        return value;
    }


    public String getImsi0() {
        return imsi0;
    }

    public String getImsi1() {
        return imsi1;
    }

    /**
     * Holds the last value written by a reader or by detectSims, so it is meaningful only after
     * detectSims has run.
     */
    public boolean isDoubleSim() {
        return doubleSim;
    }

    public String getDataState0() {
        return dataState0;
    }

    public String getDataState1() {
        return dataState1;
    }

    /**
     * Names of the reading strategies; a constant's name is what simTypeName stores and what
     * detectSims and loadImsi0 match. Several constants share one reader or one service lookup, as
     * applyVendorStrategy and getTelephonyManagerForVendor show.
     */
    public enum SimVendorType {

        normal,
        mtk,
        qrd,
        qrd_msm,
        leadcore,
        sc, // 符合sp规范
        sp,
        samsung,
        samsung_gt,
        samsung_mrvl,
        samsung_note,
        coolpad7260,
        htc328,
        huawei8520,
        xt800,
        xt882,
        xt928,
        a278t,
        letv_vivi_21,
        phone_sdk_5_1,
        qrd_msim;

    }


}
