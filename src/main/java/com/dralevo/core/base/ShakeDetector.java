/*
 * Registers itself with the accelerometer in the constructor at the UI delay rate, so there is no
 * start call, and stop() ends delivery. When the sensor service or the accelerometer is missing,
 * nothing is registered and onShake never fires. onSensorChanged checks each event and records the
 * time of an accepted shake even when no listener is set.
 */
package com.dralevo.core.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until stop(), and reports a shake when the
 * acceleration beyond gravity passes a threshold, at most once a second.
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * About 21.6 m/s². The measured magnitude includes gravity, so a phone at rest reads about 9.8
     * and stays below it.
     */
    private static final float SHAKE_THRESHOLD = 2.2f * SensorManager.GRAVITY_EARTH;
    private static final long MIN_INTERVAL_MILLIS = 1000;

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first strong event always passes the interval check.
        // After a shake at time t, the next one is reported only after t + 1000 ms.
        if (force > SHAKE_THRESHOLD && now - lastShakeTime > MIN_INTERVAL_MILLIS) {
            lastShakeTime = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
