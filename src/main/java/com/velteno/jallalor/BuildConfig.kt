/*
 * What Android's build writes as BuildConfig from the app's build fields; this Maven build has no
 * such step, so the one field the code reads stands here. The ad unit id is a placeholder (the
 * rewarded-ad stand-in takes any id).
 */
package com.velteno.jallalor

object BuildConfig {
    const val AD_REWARDS_ID = "0000000000000000"
}
