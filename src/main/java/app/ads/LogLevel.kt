/*
 * Orders log severity; AnalyticsLogger compares these numbers when filtering entries.
 */
package app.ads

enum class LogLevel(val value: Int) {
    Min(0),
    Normal(1),
    Max(2),
}
