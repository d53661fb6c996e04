/*
 * Wraps the platform orientation sensor and forwards its azimuth to a single listener, dropping
 * readings within one degree of the last reported value. start looks up the sensor and registers
 * at UI rate, and stop unregisters. The listener has to be set before readings arrive. start must
 * come before stop, since stop uses the manager that start obtains.
 */
package com.elnorex.phonelocation.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {

    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private float lastAzimuth;
    private OrientationListener listener;

    public interface OrientationListener {
        void onOrientationChanged(float newDirection);
    }

    public OrientationSensor(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }

        // On a device without this sensor nothing is registered and no callbacks come.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        if (sensorType == Sensor.TYPE_ORIENTATION) {
            // For this sensor type, values[0] is the azimuth in degrees.
            float azimuth = event.values[0];
            // Only report changes larger than one degree from the last reported heading
            if (Math.abs(azimuth - lastAzimuth) > 1.0) {
                listener.onOrientationChanged(azimuth);
                // lastAzimuth starts at 0, so the first reading above 1 is always reported. The
                // difference is not wrapped, so 359.5 after 0.2 counts as a change of 359.3.
                lastAzimuth = azimuth;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

}
