/*
 * Short haptic tick for button taps. init(context) takes the system vibrator; until then, or on a
 * device without one, vibrateOnTap does nothing. Needs the VIBRATE permission.
 */
package services

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class Vibration {
    private var vibrator: Vibrator? = null

    fun init(context: Context) {
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    fun vibrateOnTap() {
        val vibrator = vibrator ?: return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(TAP_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(TAP_MILLIS)
        }
    }

    companion object {
        private const val TAP_MILLIS = 20L

        val instance: Vibration by lazy { Vibration() }
    }
}
