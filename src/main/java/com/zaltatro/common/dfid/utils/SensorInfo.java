package com.zaltatro.common.dfid.utils;

/**
 * The sensor part of the device fingerprint: which sensors the device has, and the range of the
 * values each one gave while it was sampled.
 */
public class SensorInfo {

    boolean accelerometer;
    String accelerometerValue;
    String temperatureValue;
    boolean gravity;
    String gravityValue;
    boolean gyroscope;
    String gyroscopeValue;
    boolean light;
    String lightValue;
    boolean magnetic;
    String magneticValue;
    String pressureValue;
    String orientationValue;
    String step_counterValue;

    /** "min,max" of a sampled range; null when the sensor gave no sample. */
    public String convertString(float[] range) {
        if (range == null) {
            return null;
        }
        return range[0] + "," + range[1];
    }
}
