/*
 * Chooses whether AnalyticsLogger drops entries, queues them, or flushes each one at once.
 */
package app.ads

enum class LogMode(private val value: Int) {
    Disabled(0),
    Once(1),
    RealTime(2)
}
