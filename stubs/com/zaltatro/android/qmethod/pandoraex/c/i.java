// Stands in for the privacy-monitor library (qmethod pandoraex): its sensor wrapper, which lists sensors and registers listeners.
package com.zaltatro.android.qmethod.pandoraex.c;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class i {
    public static List<Sensor> a(SensorManager sensorManager, int type) {
        return sensorManager.getSensorList(type);
    }

    public static boolean a(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }
}
