/*
 * Adds a remoteConfig property on Firebase that returns the default FirebaseRemoteConfig instance,
 * and a helper that applies a builder lambda and returns the built settings.
 */
package app.remoteconfig

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings{
    val builder = FirebaseRemoteConfigSettings.Builder()
    builder.init()
    return builder.build()
}
