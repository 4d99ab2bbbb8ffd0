/*
 * Keeps one shared settings store. It combines SharedPreferences-backed flags and last-host
 * records with paywall and auto-resume values from Firebase Remote Config. init must run before
 * any preference-backed property is touched, because it opens the LOCAL_CACHE file and starts the
 * first config fetch. Fetched values replace the built-in defaults only when the activity-bound
 * listener fires, so earlier reads see the defaults.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class LocalSettings {

    companion object {
        private val instance = lazy { LocalSettingsHolder.instance }

        fun getInstance(): LocalSettings {
            return instance.value
        }
    }

    private object LocalSettingsHolder {
        val instance = LocalSettings()
    }

    /**
     * Assigned in init; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    var didShowMessage: Boolean
        get() = preferences.getBoolean("DID_SHOW_V2_MESSAGE", false)
        set(value) {
            preferences.edit().putBoolean("DID_SHOW_V2_MESSAGE", value).apply()
        }

    fun getDidShowPresidentMessage(): Boolean {
        return preferences.getBoolean("DID_SHOW_PRESIDENT_V2_1_MESSAGE", false)
    }

    fun setDidShowPresidentMessage(value: Boolean) {
        preferences.edit().putBoolean("DID_SHOW_PRESIDENT_V2_1_MESSAGE", value).apply()
    }

    /**
     * Keeps its default until a successful fetch supplies a nonzero value.
     */
    var freeGames = 1
        private set

    var price = 10
        private set

    var useConsentTest = true
        private set

    var autoResumeEnabled = false
        private set

    /**
     * Setting null removes the key, so the getter then returns null again.
     */
    var lastHost: String?
        get() = preferences.getString("LAST_HOST", null)
        set(value) {
            if (value != null) {
                preferences.edit().putString("LAST_HOST", value).apply()
            } else {
                preferences.edit().remove("LAST_HOST").apply()
            }
        }

    var lastHostPrivate: String?
        get() = preferences.getString("LAST_HOST_PRIVATE", null)
        set(value) {
            if (value != null) {
                preferences.edit().putString("LAST_HOST_PRIVATE", value).apply()
            } else {
                preferences.edit().remove("LAST_HOST_PRIVATE").apply()
            }
        }

    var lastHostStartTime: Long?
        get() {
            // -1 marks a missing key, so a stored -1 also reads back as null.
            val num = preferences.getLong("LAST_HOST_START_TIME", -1)
            return when (num) {
                -1L -> null
                else -> num
            }
        }
        set(value) {
            if (value != null) {
                preferences.edit().putLong("LAST_HOST_START_TIME", value).apply()
            } else {
                preferences.edit().remove("LAST_HOST_START_TIME").apply()
            }
        }

    var lastHostStartTimePrivate: Long?
        get() {
            val num = preferences.getLong("LAST_HOST_START_TIME_PRIVATE", -1)
            return when (num) {
                -1L -> null
                else -> num
            }
        }
        set(value) {
            if (value != null) {
                preferences.edit().putLong("LAST_HOST_START_TIME_PRIVATE", value).apply()
            } else {
                preferences.edit().remove("LAST_HOST_START_TIME_PRIVATE").apply()
            }
        }

    fun init(context: Context, activity: Activity) {
        preferences = context.getSharedPreferences("LOCAL_CACHE", Context.MODE_PRIVATE)

        val configSettings = remoteConfigSettings {
            // Within an hour of the last successful fetch, fetches are served from the cached
            // config.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        fetchConfig(activity)
    }

    fun fetchConfig(activity: Activity) {
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(activity) { task ->
                onConfigFetched(task)
            }
    }

    private fun onConfigFetched(task: Task<Boolean?>) {
        if (task.isSuccessful) {
            // A value of 0 keeps the built-in default
            val games = remoteConfig.getLong("paywallFreeGames");
            if (games != 0L) this.freeGames = games.toInt()

            val price = remoteConfig.getLong("paywallPrice");
            if (price != 0L) this.price = price.toInt()

            // Unlike the numeric values, these booleans have no zero guard, so a false or missing
            // key overrides the default of true.
            this.useConsentTest = remoteConfig.getBoolean("paywallUseConsentTest")
            this.autoResumeEnabled = remoteConfig.getBoolean("autoresumeEnabled")
        }
    }

    // A saved host counts as recent for 20 minutes after its start time (in seconds)
    fun isLastHostRecent() : Boolean {
        // Example: a start time of 1000 gives true at now 2200 (difference 1200) and false at
        // 2201.
        val lastHost = this.lastHost
        val lastHostStartTime = this.lastHostStartTime
        // Start times must be stored in seconds to match this value.
        val now = System.currentTimeMillis() / 1000

        if (lastHost == null || lastHostStartTime == null) {
            return false
        }

        return now - lastHostStartTime <= 20 * 60
    }

    /**
     * Uses the same 20-minute window as isLastHostRecent, applied to the private host pair.
     */
    fun isLastHostPrivateRecent() : Boolean {
        val lastHostPrivate = this.lastHostPrivate
        val lastHostStartTime = this.lastHostStartTimePrivate
        val now = System.currentTimeMillis() / 1000

        if (lastHostPrivate == null || lastHostStartTime == null) {
            return false
        }

        return now - lastHostStartTime <= 20 * 60
    }



}
