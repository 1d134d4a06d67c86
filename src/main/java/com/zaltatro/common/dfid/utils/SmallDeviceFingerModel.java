/*
 * Builds a SmallDeviceFingerBean on the calling thread from the id providers, the channel name,
 * the settings serial and Build constants. The singleton holds no state, so each
 * collectDeviceFinger call reads every value afresh and nothing is cached between calls.
 */
package com.zaltatro.common.dfid.utils;

import android.os.Build;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.dalvotix.client.util.ToolUtils;

import java.util.Locale;

/**
 * The short device fingerprint, sent once a device finger id is stored: ids, channel and the
 * build, without sensors, storage or network details, so it is collected at once.
 */
public class SmallDeviceFingerModel {

    private static volatile SmallDeviceFingerModel instance;

    private SmallDeviceFingerModel() {
    }

    /**
     * Double-checked locking; the volatile field makes sure another thread sees a fully built
     * instance.
     */
    public static SmallDeviceFingerModel getInstance() {
        if (instance == null) {
            synchronized (SmallDeviceFingerModel.class) {
                if (instance == null) {
                    instance = new SmallDeviceFingerModel();
                }
            }
        }
        return instance;
    }

    public SmallDeviceFingerBean collectDeviceFinger() {
        SmallDeviceFingerBean bean = new SmallDeviceFingerBean();
        bean.uuid = DeviceIdProvider.getUuid();
        // udid is given the same value as uuid.
        bean.udid = bean.uuid;
        bean.channelID = ToolUtils.getChannelName();
        bean.imei = DeviceIdProvider.getImei(BaseApplication.getBaseContext());
        // Read through the full fingerprint model's static helper, with the application context.
        bean.settingsSerial = DeviceFingerModel.getSettingsSerial(BaseApplication.getBaseContext());
        bean.release = Build.VERSION.RELEASE;
        bean.sdkInt = Build.VERSION.SDK_INT;
        bean.brand = Build.BRAND;
        bean.buildModel = Build.MODEL;
        bean.manufacturer = Build.MANUFACTURER;
        bean.fingerPrint = Build.FINGERPRINT;
        // Only the language code of the default locale, e.g. "en", without the country.
        bean.language = Locale.getDefault().getLanguage();
        return bean;
    }

    public static class SmallDeviceFingerBean implements SerializableMarker {
        public String uuid;
        public String udid;
        String channelID;
        String imei;
        String settingsSerial;
        String release;
        int sdkInt;
        String brand;
        String buildModel;
        String manufacturer;
        String fingerPrint;
        String language;
    }
}
