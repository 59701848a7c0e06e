package com.taldalia.game.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.taldalia.sdk.TaldaLiaSDK;

public class SensorUtils {
    private static SensorUtils sensorUtils;

    private SensorUtils() {
    }

    public static SensorUtils getInstance() {
        if (sensorUtils == null) {
            synchronized (SensorUtils.class) {
                if (sensorUtils == null) {
                    sensorUtils = new SensorUtils();
                }
            }
        }
        return sensorUtils;
    }

    private float[] mAngle = new float[3];
    private long mTimestamp;
    private static final float NS2S = 1.0f / 1000000000.0f;
    public static String sensorData = "";

    /**
     * Does nothing when TaldaLiaSDK reports permissions closed. Each call registers another
     * listener, and all of them add into the same mAngle.
     */
    public void sensorChanged(Context context) {
        if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
            return;
        }
        try {
            SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Each rate times the time since the previous event is added to mAngle (the
                    // first event only sets the time), and the running sums are shown in degrees
                    // truncated toward zero; e.g. a sum of 1.0 becomes 57. sensorData stays ""
                    // until the first gyroscope event.
                    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                        float dT = mTimestamp == 0 ? 0 : (event.timestamp - mTimestamp) * NS2S;
                        mTimestamp = event.timestamp;
                        mAngle[0] += event.values[0] * dT;
                        mAngle[1] += event.values[1] * dT;
                        mAngle[2] += event.values[2] * dT;
                        sensorData = "(" + (int) Math.toDegrees(mAngle[0]) + "," + (int) Math.toDegrees(mAngle[1]) + "," + (int) Math.toDegrees(mAngle[2]) + ")";
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            }, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
