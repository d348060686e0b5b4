package com.facebook.react;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the screen orientation angle (0..359 degrees: 0 upright portrait,
 * 90 reverse landscape, 180 reverse portrait, 270 landscape) and sends it to the handler as message 1008
 * with the angle in arg1. Readings taken with the device lying (nearly) flat are ignored.
 */
public class OrientationSensorListener implements SensorEventListener {
    static final int MSG_ORIENTATION_CHANGED = 1008;

    private final Handler mHandler;

    public OrientationSensorListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // An event with no sensor set is still processed.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float[] values = event.values;
        if (values == null || values.length < 3) {
            return;
        }
        // the accelerometer measures the reaction to gravity: negate it to get gravity's direction
        float x = -values[0];
        float y = -values[1];
        float z = -values[2];
        // Skips readings where the horizontal part of gravity is under half the vertical part,
        // that is, a tilt from flat below about 26.6 degrees (tan 26.6° = 0.5).
        if (4 * (x * x + y * y) < z * z) {
            return;
        }
        // Upright: values (0, 9.8, 0) give x 0 and y -9.8, atan2 is 90 and the angle is 0. Left
        // side down: values (9.8, 0, 0) give atan2 180 and an angle of -90.
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
        // Java's % keeps the sign, so -90 becomes 270. The result is always in 0..359.
        angle = ((angle % 360) + 360) % 360;
        mHandler.obtainMessage(MSG_ORIENTATION_CHANGED, angle, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
