/*
 * Builds a one-time device profile for the app: build constants, identifiers, telephony, Wi-Fi,
 * screen, memory, storage, battery, input methods and sensor readings, gathered into one
 * DeviceFingerBean. The singleton caches that bean, so only the first collectDeviceFinger call
 * does the work and later calls return the same object. Most fields are read synchronously.
 * Battery values arrive through a one-shot broadcast receiver. Sensor listeners run for 3000 ms
 * and then a main-thread callback unregisters them and notifies a shared lock, while the
 * collecting thread waits on that lock for up to 3500 ms before copying the sensor ranges into the
 * bean.
 */
package com.zaltatro.common.dfid.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.common.filemanager.downloadengine.util.NetworkUtils;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import rx.Observable;

public class DeviceFingerModel {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile DeviceFingerModel instance;
    /**
     * Monitor shared by collectDeviceFinger, which waits on it, and the sensor unregister and
     * error callbacks, which notify it.
     */
    private final Object lock = new Object();
    /**
     * Replaced on each collection by collectSensors. It stays null when no SensorManager is
     * available, and fillSensorValues then leaves every sensor value unset.
     */
    private SensorDataCollector sensorCollector;
    /**
     * Assigned at the start of the first collection and returned unchanged by every later call, so
     * values such as elapsedRealTime, IP address or battery level are never refreshed.
     */
    private DeviceFingerBean bean;

    private DeviceFingerModel() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from creating two instances.
     */
    public static DeviceFingerModel getInstance() {
        if (instance == null) {
            synchronized (DeviceFingerModel.class) {
                if (instance == null) {
                    instance = new DeviceFingerModel();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread for roughly 3 to 3.5 seconds on the first call, because of the
     * sensor wait. The order matters: sensors are registered before the wait and read only after
     * it.
     */
    public DeviceFingerBean collectDeviceFinger() {
        if (bean != null) {
            return bean;
        }
        bean = new DeviceFingerBean();
        bean.uuid = DeviceIdProvider.getUuid();
        // udid carries the same value as uuid rather than a separate identifier.
        bean.udid = bean.uuid;
        bean.channelID = ToolUtils.getChannelName();
        bean.release = Build.VERSION.RELEASE;
        bean.sdkInt = Build.VERSION.SDK_INT;
        bean.brand = Build.BRAND;
        bean.product = Build.PRODUCT;
        bean.buildId = Build.ID;
        bean.display = Build.DISPLAY;
        bean.fingerPrint = Build.FINGERPRINT;
        bean.buildModel = com.zaltatro.android.qmethod.pandoraex.c.e.c();
        bean.manufacturer = Build.MANUFACTURER;
        bean.device = Build.DEVICE;
        bean.hardware = Build.HARDWARE;
        bean.buildType = Build.TYPE;
        bean.buildTags = Build.TAGS;
        bean.buildHost = Build.HOST;
        bean.buildUser = Build.USER;
        bean.buildSerial = com.zaltatro.android.qmethod.pandoraex.c.e.b();
        bean.incremental = Build.VERSION.INCREMENTAL;
        bean.board = Build.BOARD;
        bean.bootloader = Build.BOOTLOADER;
        bean.buildTime = Build.TIME;
        bean.cpu_abi = Build.CPU_ABI;
        bean.cpu_abi2 = Build.CPU_ABI2;
        // Index 0 exists in every branch of getCpuAbis, so this read never goes out of bounds.
        bean.cpuInfo = getCpuAbis()[0];
        bean.radioVersion = Build.getRadioVersion();
        bean.settingsSerial = getSettingsSerial(BaseApplication.getBaseContext());
        bean.imei = DeviceIdProvider.getImei(BaseApplication.getBaseContext());
        bean.imsi = ImsiProvider.getImsi();
        bean.netWorkType = NetworkUtils.getNetworkType(BaseApplication.getBaseContext());
        bean.mac = getWifiMac(BaseApplication.getBaseContext());

        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, every telephony field keeps its default, which is null or 0.
        if (null != telephonyManager) {
            bean.networkOperator = telephonyManager.getNetworkOperator();
            bean.networkOperatorName = telephonyManager.getNetworkOperatorName();
            bean.simOperator = com.zaltatro.android.qmethod.pandoraex.c.e.f(telephonyManager);
            bean.simOperatorName = telephonyManager.getSimOperatorName();
            bean.phoneType = telephonyManager.getPhoneType();
            bean.simCountryIso = telephonyManager.getSimCountryIso();
            bean.simState = telephonyManager.getSimState();
            // The SIM serial and software version are read only when phone-state permission is
            // granted. Any exception leaves both fields null instead of aborting the collection.
            if (PermissionUtils.hasPhoneStatePermission()) {
                try {
                    bean.simSerialNumber = com.zaltatro.android.qmethod.pandoraex.c.e.d(telephonyManager);
                    bean.deviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
                } catch (Exception ignore) {
                }
            }
        }
        bean.emulator = isEmulator(BaseApplication.getBaseContext());
        bean.elapsedRealTime = getElapsedRealTime();
        bean.basebandVer = getBasebandVersion();
        bean.linuxCoreVer = getLinuxCoreVersion();
        bean.innerVer = getInnerVersion();
        bean.inputMethodList = getInputMethodList();
        bean.language = Locale.getDefault().getLanguage();

        fillScreenMetrics();
        fillMemoryInfo();
        fillRomInfo();
        fillSdInfo();

        // Battery fields are filled only when the receiver fires, so a bean returned before that
        // broadcast arrives still holds 0 for both battery fields.
        registerBatteryReceiver();
        collectSensors();
        fillWifiInfo();
        // The unregister callback fires about 3000 ms after registration and wakes this wait
        // early. The 3500 ms timeout covers the case where no notify comes, for example when
        // collectSensors returned early. Because that callback is posted to the main thread, a
        // call made on the main thread cannot be woken and waits the full 3500 ms.
        synchronized (lock) {
            try {
                lock.wait(3500);
            } catch (InterruptedException e) {
                KGLog.uploadException(e);
            }
        }
        // Runs after the wait so that the collector's ranges include the samples taken during the
        // listening window.
        fillSensorValues();

        return bean;

    }

    /**
     * Copies each range the collector gathered into the bean's string value fields through
     * convertString. The debug log after it relies on bean already being set by
     * collectDeviceFinger.
     */
    private void fillSensorValues() {
        if (null != bean && null != sensorCollector) {
            bean.accelerometerValue = bean.convertString(sensorCollector.accelRange);
            bean.temperatureValue = bean.convertString(sensorCollector.tempRange);
            bean.gravityValue = bean.convertString(sensorCollector.gravityRange);
            bean.gyroscopeValue = bean.convertString(sensorCollector.gyroRange);
            bean.lightValue = bean.convertString(sensorCollector.lightRange);
            bean.magneticValue = bean.convertString(sensorCollector.magneticRange);
            bean.pressureValue = bean.convertString(sensorCollector.pressureRange);
            bean.orientationValue = bean.convertString(sensorCollector.orientationRange);
            bean.step_counterValue = bean.convertString(sensorCollector.stepRange);
        }
        if (KGLog.isDebug()) {
            KGLog.d("DeviceFingerModel", "DeviceFingerBean: " + bean.toString());
        }
    }

    /**
     * Reads metrics from the application context's resources, so the values reflect its current
     * configuration.
     */
    private void fillScreenMetrics() {
        DisplayMetrics dm = BaseApplication.getBaseContext().getResources().getDisplayMetrics();
        bean.density = dm.density;
        bean.scaledDensity = dm.scaledDensity;
        bean.screenWidth = dm.widthPixels;
        bean.screenHeight = dm.heightPixels;
        bean.xdpi = dm.xdpi;
        bean.ydpi = dm.ydpi;
    }

    /**
     * Time since boot in whole seconds, truncated. For example, 7,265,400 ms becomes 7265.
     */
    private long getElapsedRealTime() {
        return SystemClock.elapsedRealtime() / 1000L;
    }


    /**
     * If getConnectionInfo throws, the error is logged only in debug builds, and the SSID, BSSID
     * and IP fields stay null.
     */
    private void fillWifiInfo() {
        final WifiManager wifiManager = (WifiManager) BaseApplication.getBaseContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            WifiInfo wi = null;
            try {
                wi = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                if (KGLog.DEBUG) {
                    KGLog.e(e.toString());
                }
            }
            if (wi != null) {
                bean.wifiSsid = com.zaltatro.android.qmethod.pandoraex.c.h.b(wi);
                bean.wifiBssid = com.zaltatro.android.qmethod.pandoraex.c.h.c(wi);
                bean.ipAddress = Formatter.formatIpAddress(wi.getIpAddress());
            }
        }
    }

    /**
     * Flags which of five sensor types exist: accelerometer, gravity, magnetic field, gyroscope
     * and light. It registers the collector only for those types, then schedules the
     * unregistration that ends the sampling window.
     */
    private void collectSensors() {
        SensorManager sensorManager = (SensorManager) BaseApplication.getBaseContext().getSystemService(Context.SENSOR_SERVICE);
        if (null == sensorManager) {
            return;
        }
        // The collector receives the bean so it can work against the same object that
        // collectDeviceFinger returns.
        sensorCollector = new SensorDataCollector(bean);
        List<Sensor> sensorList = com.zaltatro.android.qmethod.pandoraex.c.i.a(sensorManager, Sensor.TYPE_ALL);
        KGLog.i("DeviceFingerModel", "sensor count:" + sensorList.size());
        for (Sensor sensor : sensorList) {
            boolean flag = false;
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    bean.accelerometer = true;
                    flag = true;
                    break;
                case Sensor.TYPE_GRAVITY:
                    bean.gravity = true;
                    flag = true;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    bean.magnetic = true;
                    flag = true;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    bean.gyroscope = true;
                    flag = true;
                    break;
                case Sensor.TYPE_LIGHT:
                    bean.light = true;
                    flag = true;
                    break;
                default:
                    break;
            }
            // 500000 µs is one sample every half second, so about six samples per sensor fit in
            // the 3000 ms window.
            if (flag) {
                // sampling period in microseconds
                com.zaltatro.android.qmethod.pandoraex.c.i.a(sensorManager, sensorCollector, sensor, 500000);
            }
        }
        // Emits the collector after 3000 ms and handles it on the main thread. The success path
        // unregisters the listener and wakes the waiting thread. The error path only wakes it.
        Observable.just(sensorCollector).delay(3000, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        unregisterSensorListener(sensorManager, (SensorEventListener) o);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onSensorError((Throwable) o);
                    }
                });
    }

    /**
     * Unregisters first and notifies second, so sampling has stopped before the woken thread reads
     * the collector's ranges. A single notify suffices because only the collecting thread waits on
     * the lock.
     */
    private void unregisterSensorListener(SensorManager sensorManager, SensorEventListener listener) {
        if (KGLog.isDebug()) {
            KGLog.d("DeviceFingerModel", "SensorManager unregisterListener !!!!!!!");
        }
        if (null != sensorManager) {
            sensorManager.unregisterListener(listener);
        }
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only wakes the waiting collector, so collection continues with whatever sensor data exists.
     * The throwable itself is not recorded.
     */
    private void onSensorError(Throwable throwable) {
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
        }
    }

    /**
     * availMem is filled on every API level. totalMem exists only from API 16, so on older levels
     * totalRamSize stays 0.
     */
    private void fillMemoryInfo() {
        ActivityManager am = (ActivityManager) BaseApplication.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (null != am) {
            try {
                am.getMemoryInfo(mi);
                bean.availableRamSize = mi.availMem;
                if (Build.VERSION.SDK_INT >= 16) {
                    bean.totalRamSize = mi.totalMem;
                }
            } catch (Exception e) {
                if (KGLog.DEBUG) {
                    KGLog.e(e.toString());
                }
            }
        }
    }

    /**
     * Stores block counts, not bytes. For example, 1,000,000 available blocks of 4096 bytes each
     * is stored as 1,000,000 and means about 4 GB. On failure both fields stay 0.
     */
    private void fillRomInfo() {
        StatFs statFs;
        File rootPath = Environment.getDataDirectory();
        try {
            statFs = new StatFs(rootPath.getPath());
            bean.availableRomSize = statFs.getAvailableBlocks();
            bean.totalRomSize = statFs.getBlockCount();
        } catch (Exception e) {
        }
    }

    /**
     * The long values from FileUtil are narrowed to int to fit the bean's fields.
     */
    private void fillSdInfo() {
        try {
            bean.availableSDSize = (int) FileUtil.getAvailableSpace();
            bean.totalSDSize = (int) FileUtil.getAllSpace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ReceiverUtils.register(batteryReceiver, intentFilter);
    }

    /**
     * Calls the hidden static SystemProperties.get(key, default) by reflection, so the receiver is
     * null. It returns the default "no message" when the property is unset, and "" if the
     * reflection itself fails.
     */
    private static String getBasebandVersion() {
        String version = "";
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Object invoker = null;
            Method m = cl.getMethod("get", new Class[]{String.class,
                    String.class});
            Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband",
                    "no message"});
            version = (String) result;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Runs cat on /proc/version, joins its output lines and returns the token that follows the
     * first "version ". For example, "Linux version 4.14.117-perf+ (builder@host) ..." yields
     * "4.14.117-perf+". It returns null if the process cannot start, "" on empty output, and ""
     * when no space follows the token, because the IndexOutOfBoundsException is caught.
     */
    private static String getLinuxCoreVersion() {
        String kernelVersion = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/version");
        } catch (IOException e) {
        }

        // get the output line
        if (process == null) {
            return null;
        }
        final InputStream is = process.getInputStream();
        final InputStreamReader isr = new InputStreamReader(is);
        final BufferedReader br = new BufferedReader(isr, 8 * 1024);
        final StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) sb.append(line);
        } catch (IOException e) {
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
            // The reader is closed and the process destroyed in finally, so a read error does not
            // leave the child process running.
            process.destroy();
        }
        // get the version info
        String keyword = "version ";
        try {
            if (!sb.toString().equals("")) {
                int beginIndex = sb.indexOf(keyword) + keyword.length();
                String temp = sb.substring(beginIndex);
                int endIndex = temp.indexOf(" ");
                kernelVersion = temp.substring(0, endIndex);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return kernelVersion;
    }

    /**
     * Prefers the display string when it already embeds the incremental build. For example,
     * DISPLAY "ABC.123" with INCREMENTAL "123" returns "ABC.123". Otherwise it returns the
     * incremental value.
     */
    private static String getInnerVersion() {
        if (Build.DISPLAY.contains(Build.VERSION.INCREMENTAL)) {
            return Build.DISPLAY;
        } else {
            return Build.VERSION.INCREMENTAL;
        }
    }

    /**
     * Returns the labels of all installed input methods as a JSON array string, for example
     * ["Keyboard A","Voice input"]. It returns "" when the list is empty, the service is missing
     * or an exception is thrown.
     */
    public String getInputMethodList() {
        InputMethodManager imm = (InputMethodManager) BaseApplication.getBaseContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            try {
                List<InputMethodInfo> inputMethodInfoList = imm.getInputMethodList();
                if (inputMethodInfoList.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (InputMethodInfo methodInfo : inputMethodInfoList) {
                        array.put(methodInfo.loadLabel(BaseApplication.getBaseContext().getPackageManager()).toString());
                    }
                    return array.toString();
                }
            } catch (Exception e) {
                if (KGLog.DEBUG) {
                    KGLog.e(e.toString());
                }
            }
        }
        return "";
    }


    /**
     * Always returns at least one element, with the primary ABI first. It uses SUPPORTED_ABIS from
     * Lollipop on when that array is non-empty, and otherwise falls back to CPU_ABI, plus CPU_ABI2
     * when that is set.
     */
    private String[] getCpuAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS;
        } else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        } else {
            return new String[]{Build.CPU_ABI};
        }
    }

    /**
     * One-shot receiver: it records the level and status from the first battery broadcast, then
     * unregisters itself. Missing extras give level 0 and status -1.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                bean.batteryLevel = intent.getIntExtra("level", 0);
                bean.batteryStatus = intent.getIntExtra("status", -1);
                ReceiverUtils.unregister(this);
            }
        }
    };

    /**
     * Treats the device as an emulator only when its Android ID equals one fixed value. A null ID
     * gives false.
     */
    public static boolean isEmulator(Context context) {
        String androidId = DeviceIdProvider.getAndroidId(context);
        return androidId != null && androidId.equals("9774d56d682e549c");
    }


    /**
     * Returns the Android ID unchanged, so settingsSerial and the emulator check depend on the
     * same value.
     */
    public static String getSettingsSerial(Context context) {
        return DeviceIdProvider.getAndroidId(context);
    }

    /**
     * A non-static inner class, so each bean keeps a reference to the model. The sensor flags,
     * sensor value fields and convertString come from SensorInfo. Most fields are package-private,
     * which means only code in this package reads them directly.
     */
    public class DeviceFingerBean extends SensorInfo implements SerializableMarker {

        public String uuid;
        String channelID;
        String release;
        int sdkInt;
        String brand;
        String product;
        String buildId;
        String display;
        String fingerPrint;
        float xdpi;
        float ydpi;
        int screenWidth;
        int screenHeight;
        float density;
        float scaledDensity;
        String imei;
        String imsi;
        String networkOperator;
        String simOperator;
        int phoneType;
        String simCountryIso;
        int simState;
        int netWorkType;
        String mac;
        boolean emulator;

        String buildModel;
        String manufacturer;
        String device;
        String hardware;
        String buildType;
        String buildTags;
        String buildHost;
        String buildUser;
        String incremental;
        String board;
        String bootloader;
        long buildTime;
        String cpu_abi;
        String cpu_abi2;

        public String udid;

        String networkOperatorName;
        String simOperatorName;
        String wifiSsid;
        String wifiBssid;
        String ipAddress;
        String bluetoothName;
        String bluetoothAddress;
        String cpuInfo;
        String radioVersion;
        long availableRamSize;
        long totalRamSize;
        /**
         * Block counts from StatFs, not byte sizes.
         */
        int availableRomSize;
        int totalRomSize;
        int availableSDSize;
        int totalSDSize;
        String simSerialNumber;
        String deviceSoftwareVersion;
        int batteryLevel;
        int batteryStatus;
        String buildSerial;
        String settingsSerial;
        String innerVer;
        long elapsedRealTime;
        String basebandVer;
        String linuxCoreVer;
        String inputMethodList;
        String language;

        /**
         * Lists every field, including the inherited sensor fields. fillSensorValues uses it for
         * the debug log.
         */
        @Override
        public String toString() {
            return "DeviceFingerBean{" +
                    "uuid='" + uuid + '\'' +
                    ", channelID='" + channelID + '\'' +
                    ", release='" + release + '\'' +
                    ", sdkInt=" + sdkInt +
                    ", brand='" + brand + '\'' +
                    ", product='" + product + '\'' +
                    ", buildId='" + buildId + '\'' +
                    ", display='" + display + '\'' +
                    ", fingerPrint='" + fingerPrint + '\'' +
                    ", screenWidth=" + screenWidth +
                    ", screenHeight=" + screenHeight +
                    ", xdpi=" + xdpi +
                    ", ydpi=" + ydpi +
                    ", density=" + density +
                    ", scaledDensity=" + scaledDensity +
                    ", imei='" + imei + '\'' +
                    ", imsi='" + imsi + '\'' +
                    ", networkOperator='" + networkOperator + '\'' +
                    ", simOperator='" + simOperator + '\'' +
                    ", phoneType=" + phoneType +
                    ", simCountryIso='" + simCountryIso + '\'' +
                    ", simState=" + simState +
                    ", netWorkType=" + netWorkType +
                    ", mac='" + mac + '\'' +
                    ", accelerometer=" + accelerometer +
                    ", accelerometerValue=" + accelerometerValue +
                    ", temperatureValue=" + temperatureValue +
                    ", gravity=" + gravity +
                    ", gravityValue=" + gravityValue +
                    ", gyroscope=" + gyroscope +
                    ", gyroscopeValue=" + gyroscopeValue +
                    ", light=" + light +
                    ", lightValue=" + lightValue +
                    ", magnetic=" + magnetic +
                    ", magneticValue=" + magneticValue +
                    ", pressureValue=" + pressureValue +
                    ", orientationValue=" + orientationValue +
                    ", step_counterValue=" + step_counterValue +
                    ", buildModel='" + buildModel + '\'' +
                    ", manufacturer='" + manufacturer + '\'' +
                    ", device='" + device + '\'' +
                    ", hardware='" + hardware + '\'' +
                    ", buildType='" + buildType + '\'' +
                    ", buildTags='" + buildTags + '\'' +
                    ", buildHost='" + buildHost + '\'' +
                    ", buildUser='" + buildUser + '\'' +
                    ", incremental='" + incremental + '\'' +
                    ", board='" + board + '\'' +
                    ", bootloader='" + bootloader + '\'' +
                    ", buildTime=" + buildTime +
                    ", cpu_abi='" + cpu_abi + '\'' +
                    ", cpu_abi2='" + cpu_abi2 + '\'' +
                    ", networkOperatorName='" + networkOperatorName + '\'' +
                    ", simOperatorName='" + simOperatorName + '\'' +
                    ", wifiSsid='" + wifiSsid + '\'' +
                    ", wifiBssid='" + wifiBssid + '\'' +
                    ", ipAddress=" + ipAddress +
                    ", bluetoothName='" + bluetoothName + '\'' +
                    ", bluetoothAddress='" + bluetoothAddress + '\'' +
                    ", cpuInfo='" + cpuInfo + '\'' +
                    ", emulator=" + emulator +
                    ", radioVersion='" + radioVersion + '\'' +
                    ", availableRamSize=" + availableRamSize +
                    ", totalRamSize=" + totalRamSize +
                    ", availableRomSize=" + availableRomSize +
                    ", totalRomSize=" + totalRomSize +
                    ", availableSDSize=" + availableSDSize +
                    ", totalSDSize=" + totalSDSize +
                    ", simSerialNumber='" + simSerialNumber + '\'' +
                    ", deviceSoftwareVersion='" + deviceSoftwareVersion + '\'' +
                    ", batteryLevel=" + batteryLevel +
                    ", batteryStatus=" + batteryStatus +
                    ", buildSerial='" + buildSerial + '\'' +
                    ", settingsSerial='" + settingsSerial + '\'' +
                    ", elapsedRealTime=" + elapsedRealTime +
                    ", basebandVer='" + basebandVer + '\'' +
                    ", linuxCoreVer='" + linuxCoreVer + '\'' +
                    ", innerVer='" + innerVer + '\'' +
                    ", inputMethodList='" + inputMethodList + '\'' +
                    ", language='" + language + '\'' +
                    '}';
        }
    }

    /**
     * Returns the MAC cached under "wifi_macaddr" when one is stored. Otherwise it reads the MAC
     * only on API 28 or lower with the permission granted, caches a non-empty result and returns
     * it. Any other outcome returns "" and stores nothing, so the next call tries the read again.
     */
    public static String getWifiMac(Context context) {
        AppCommonPref instance = AppCommonPref.getInstance();
        String wifiMac = "";
        String macFactroy = instance.getString("wifi_macaddr", "");
        if (TextUtils.isEmpty(macFactroy)) {
            try {
                //p以下&有权限
                boolean isPieOrLower = Build.VERSION.SDK_INT <= 28;
                boolean hasPermission = com.dalvotix.client.permissions.PermissionHelper.hasPermission(context, com.dalvotix.client.permissions.PermissionNames.WIFI_MAC, true);
                // On API levels above 28, or without the permission, no read is attempted and
                // nothing is cached.
                if (!isPieOrLower || !hasPermission) return "";
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                String addr = com.zaltatro.android.qmethod.pandoraex.c.h.a(wifiinfo);
                wifiMac = addr == null ? "" : addr;
            } catch (Exception e) {
            }
            // Only non-empty values are stored, because an empty cache entry is what triggers a
            // fresh read.
            if (!TextUtils.isEmpty(wifiMac)) {
                AppCommonPref.getInstance().putString("wifi_macaddr", wifiMac);
            }
            return wifiMac;
        }
        return macFactroy;
    }
}
