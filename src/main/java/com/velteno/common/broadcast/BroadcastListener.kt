/*
 * Lets apps that share this app's signing key hand one login session to each other by broadcast. A
 * newly installed app calls requestSessionFromSiblingApps, which sends a request to each matching
 * installed package. Each receiving app's onReceive checks the sender's signature and replies with
 * the access and refresh tokens it holds in SessionStore. Back in the requester, onReceive saves
 * those tokens only while it holds none of its own.
 */
package com.velteno.common.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.settings2.SessionStore

class BroadcastListener : BroadcastReceiver() {

    companion object {
        /**
         * The result only says whether any request went out, not whether a reply came. Replies
         * arrive later, one by one, through onReceive. The list leaves out this app's own package
         * and any package ending in ".dev".
         */
        fun requestSessionFromSiblingApps(context: Context): Boolean {
            val packages = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                .filter { it.packageName.startsWith("com.example.studio") }
                .filter { it.packageName != context.packageName }
                .filter { !it.packageName.endsWith(".dev") }
            for (aPackage in packages) {
                val intent = Intent().apply {
                    action = "com.example.studio.BROADCAST_SESSION_REQUEST"
                    // Naming the package makes the broadcast explicit, so only that one app
                    // receives it.
                    setPackage(aPackage.packageName)
                    putExtra("from", context.packageName)
                }
                context.sendBroadcast(intent)
            }
            return packages.isNotEmpty()
        }
    }

    /**
     * A match means both packages are signed with the same certificates. Any exception is treated
     * as no match, so the sender is then ignored.
     */
    private fun sharesSigningKey(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.checkSignatures(context.packageName, packageName) ==
                PackageManager.SIGNATURE_MATCH
        } catch (e: Exception) {
            false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The sender's package name comes from an extra that the sender sets itself, and toString
        // turns any value type into a string. That is why each trusted branch below checks it
        // again with sharesSigningKey.
        val from = intent.extras?.get("from")?.toString()

        if (intent.action == null) {
            return
        }
        // This drops broadcasts that name this app as the sender.
        if (from != null && from == context.packageName) {
            return
        }

        // Tokens stored by this application, if any
        val sessionStorage = SessionStore(context)
        val existingAccessToken = sessionStorage.getAccessToken()
        val existingRefreshToken = sessionStorage.getRefreshToken()

        // This means that another app is asking for our tokens
        val isSessionRequest = intent.action == "com.example.studio.BROADCAST_SESSION_REQUEST"
        if (isSessionRequest && from != null && sharesSigningKey(context, from)) {
            // The app replies only when both stored tokens are non-empty; otherwise the request
            // gets no answer at all.
            if (!existingAccessToken.isNullOrEmpty() && !existingRefreshToken.isNullOrEmpty()) {
                val response = Intent().apply {
                    action = "com.example.studio.BROADCAST_SESSION_RESPONSE"
                    setPackage(from)
                    putExtra("access_token", existingAccessToken)
                    putExtra("refresh_token", existingRefreshToken)
                    putExtra("from", context.packageName)
                }
                context.sendBroadcast(response)
            }
        }

        // This means that someone has shared their tokens with us
        if (intent.action == "com.example.studio.BROADCAST_SESSION_RESPONSE" && from != null && sharesSigningKey(context, from)) {
            // Received tokens are adopted only while both stored tokens are null. An empty stored
            // string counts as present here, even though the reply branch treats it as missing.
            if (existingAccessToken == null && existingRefreshToken == null) {
                val broadcastAccessToken = intent.extras?.get("access_token") as? String
                val broadcastRefreshToken = intent.extras?.get("refresh_token") as? String
                if (broadcastAccessToken != null && broadcastRefreshToken != null) {
                    // Nothing is written unless both received tokens are non-empty strings, so a
                    // half session is never stored.
                    if (broadcastAccessToken.isNotEmpty() && broadcastRefreshToken.isNotEmpty()) {
                        sessionStorage.setAccessToken(broadcastAccessToken)
                        sessionStorage.setRefreshToken(broadcastRefreshToken)
                    }
                }
            }
        }
    }
}
