// Stand-in for Firebase Remote Config, which is not served here: it answers with the values put in with
// setValue (by a test), else nothing, so the app keeps its own defaults; there is no server.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long)

class FirebaseRemoteConfig {
    private val values = mutableMapOf<String, Any>()
    var settings = FirebaseRemoteConfigSettings(43200)
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Task(true, null)
    }

    fun setValue(key: String, value: Any) {
        values[key] = value
    }

    fun fetchAndActivate(): Task<Boolean?> = Task(true, values.isNotEmpty())

    private fun raw(key: String): String? = values[key]?.toString()

    fun getLong(key: String): Long = raw(key)?.toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = raw(key)?.toBoolean() ?: false

    companion object {
        val instance = FirebaseRemoteConfig()
    }
}
