/*
 * Provides one shared logger. Text entries pass a level filter into an in-memory queue, and the
 * log mode decides whether they are queued at all and whether each one flushes at once. Named
 * events, with or without a parameter bundle, go straight to Firebase Analytics.
 */
package app.ads

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class AnalyticsLogger {

    companion object {
        /**
         * Lazy holder access creates the single instance on first getInstance call.
         */
        private val instance = lazy { AnalyticsLoggerHolder.instance }

        fun getInstance(): AnalyticsLogger {
            return instance.value
        }
    }

    private object AnalyticsLoggerHolder {
        val instance = AnalyticsLogger()
    }

    private val pendingLogs = java.util.ArrayList<String>()

    private var logMode = LogMode.Once
    private var logLevel = LogLevel.Normal

    fun logDebug(log: String) {
    }

    fun logInfo(log: String) {
    }

    fun log(log: String, level: LogLevel = LogLevel.Min) {
        if (logMode == LogMode.Disabled) return

        // Lower values pass the filter: with the default Normal(1), Min(0) and Normal(1) are
        // queued while Max(2) is dropped.
        if (level.value <= logLevel.value) {
            pendingLogs.add(log)
        }

        // Under the default Once mode, entries stay queued until flushPending is called.
        if (logMode == LogMode.RealTime) {
            flushPending()
        }
    }

    fun logAndFlush(log: String) {
        log(log, LogLevel.Min)
        flushPending()
    }

    fun logFlagged(log: String, flag: Boolean = false) {
    }

    fun clearPending() {
        pendingLogs.clear()
    }

    fun flushPending() {
        if (logMode == LogMode.Disabled) return

        if (pendingLogs.isNotEmpty()) {

            pendingLogs.clear()
        }
    }

    fun logEvent(event: String) {
       val firebaseAnalytics = Firebase.analytics
       firebaseAnalytics.logEvent(event, null)
    }

    fun logEventWithParams(event: String, params: Bundle) {
        val firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(event, params)
    }
}
