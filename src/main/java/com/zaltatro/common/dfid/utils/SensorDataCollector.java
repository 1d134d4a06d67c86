/*
 * Feeds sensor callbacks into nine per-kind ranges. Each event's first value widens the range of
 * its sensor type, and events of any other type are dropped. Each range field is replaced by a new
 * two-element array rather than changed in place. Since the fields are volatile, a reader on
 * another thread sees either the old pair or the new one, not a half-written pair.
 */
package com.zaltatro.common.dfid.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Listens to the device's sensors while the fingerprint is collected and keeps, for each kind,
 * the lowest and highest first value seen ({min, max}); a kind with no sample stays null.
 */
public class SensorDataCollector implements SensorEventListener {

    /**
     * Each field is null until the first sample of its kind arrives, and from then on holds {min,
     * max}.
     */
    volatile float[] accelRange;
    volatile float[] tempRange;
    volatile float[] gravityRange;
    volatile float[] gyroRange;
    volatile float[] lightRange;
    volatile float[] magneticRange;
    volatile float[] pressureRange;
    volatile float[] orientationRange;
    volatile float[] stepRange;

    /** info is the fingerprint being collected; the model copies the ranges into it. */
    public SensorDataCollector(SensorInfo info) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events without a sensor or without values are ignored, so values[0] below cannot go out
        // of bounds.
        if (event == null || event.sensor == null || event.values == null || event.values.length == 0) {
            return;
        }
        // Only the first axis is tracked; for a three-axis sensor such as the accelerometer, the y
        // and z values are not kept.
        float v = event.values[0];
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelRange = widen(accelRange, v);
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                tempRange = widen(tempRange, v);
                break;
            case Sensor.TYPE_GRAVITY:
                gravityRange = widen(gravityRange, v);
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroRange = widen(gyroRange, v);
                break;
            case Sensor.TYPE_LIGHT:
                lightRange = widen(lightRange, v);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticRange = widen(magneticRange, v);
                break;
            case Sensor.TYPE_PRESSURE:
                pressureRange = widen(pressureRange, v);
                break;
            case Sensor.TYPE_ORIENTATION:
                orientationRange = widen(orientationRange, v);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                stepRange = widen(stepRange, v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A null range starts at {v, v}; otherwise a new array is made. Example: {2.0, 5.0} with v =
     * 7.5 gives {2.0, 7.5}, and with v = 1.0 gives {1.0, 5.0}.
     */
    private static float[] widen(float[] range, float v) {
        if (range == null) {
            return new float[]{v, v};
        }
        return new float[]{Math.min(range[0], v), Math.max(range[1], v)};
    }
}
