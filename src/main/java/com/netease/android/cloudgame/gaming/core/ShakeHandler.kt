/*
 * Streams accelerometer readings into the game session tied to a context. startListening registers
 * this listener once, at normal delay, for the default accelerometer. Each reading with at least
 * three values is logged through CGApp.runTask and then sent to the session found for the same
 * context.
 */
package com.netease.android.cloudgame.gaming.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import gaming.touch.ActivityUtils
import app.log.Logger2
import com.netease.android.cloudgame.application.CGApp

class ShakeHandler(private val context: Context) : SensorEventListener {
    /**
     * Null when the service lookup does not give a SensorManager; then startListening registers
     * nothing.
     */
    @JvmField var sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    @JvmField var registered = false

    fun startListening() {
        if (registered) {
            return
        }
        // Set before the sensor check, so a device without an accelerometer is still marked
        // registered and later calls return at once without trying again.
        registered = true
        val sm = sensorManager
        val sensor = sm?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (sensor != null) {
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val valueLength = event?.values?.size ?: 0
        // A null event counts as length 0, so it is skipped along with any reading of fewer than
        // three values.
        if (valueLength > 2) {
            val gx = event?.values?.get(0)
            val gy = event?.values?.get(1)
            val gz = event?.values?.get(2)
            val accuracy = event?.accuracy
            val timestamp = event?.timestamp

            val msg = "sensor change: gx = $gx, gy = $gy, gz = $gz, accuracy = $accuracy, timestamp = $timestamp"
            CGApp.runTask {
                Logger2.log("ShakeHandler", msg)
            }
            // 26 identifies the accelerometer reading in the reported event
            ActivityUtils.getGameSession(context)?.sendInput(26, gx, gy, gz, accuracy, timestamp)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
