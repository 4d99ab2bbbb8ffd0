/*
 * The app's build fields. AD_REWARDS_ID, the rewarded ad's unit id, is a placeholder.
 */
package com.velteno.jallalor

object BuildConfig {
    const val AD_REWARDS_ID = "0000000000000000"
}
