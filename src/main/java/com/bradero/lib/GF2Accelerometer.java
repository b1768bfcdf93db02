/*
 * Forwards accelerometer readings to the native engine: enable registers this listener for the
 * default accelerometer at game rate, disable removes it, and each reading's x, y, z and timestamp
 * are passed on unchanged.
 */
package com.bradero.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Hands each accelerometer reading to the engine while enabled.
public class GF2Accelerometer implements SensorEventListener {
	private final SensorManager sensorManager;
	private final Sensor sensor;

	public GF2Accelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0], values[1] and values[2] are the three axes; the timestamp is the event's time
		// in nanoseconds.
		nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
