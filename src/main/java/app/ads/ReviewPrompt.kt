/*
 * Decides when to ask for an in-app review through the Play review API, keeping a tap counter and
 * a "DID_RATE" flag in the "RATING" shared preferences. initialize must run before any other call,
 * since it sets all three lateinit fields. requestReview fetches review info, then the companion
 * callbacks launch the flow and record the flag.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task

class ReviewPrompt {
    private object InstanceHolder { val instance = ReviewPrompt() }

    lateinit var activity: Activity
    lateinit var manager: ReviewManager
    lateinit var preferences: SharedPreferences

    companion object {
        val instance: ReviewPrompt by lazy { InstanceHolder.instance }

        private fun onReviewInfoReady(prompt: ReviewPrompt, task: Task<*>) {
            if (!task.isSuccessful) return

            val flow = prompt.manager.launchReviewFlow(prompt.activity, (task.result as ReviewInfo))
            flow.addOnCompleteListener { onReviewFlowComplete(prompt, it) }
        }

        private fun onReviewFlowComplete(prompt: ReviewPrompt, task: Task<*>) {
            // Written on any completion; the task result is not checked.
            prompt.preferences.edit().putBoolean("DID_RATE", true).apply()
        }
    }

    fun incrementTapCount() {
        preferences.edit().putInt("TAP_COUNTER", preferences.getInt("TAP_COUNTER", 0) + 1).apply()
    }

    fun initialize(context: Context, activity: Activity) {
        this.activity = activity
        preferences = context.getSharedPreferences("RATING", Context.MODE_PRIVATE)
        manager = ReviewManagerFactory.create(context)
    }

    fun shouldRequestReview(): Boolean {
        // True only when the counter is exactly 10, so at 11 or more it stays false until
        // requestReview resets it to 0.
        return preferences.getInt("TAP_COUNTER", 0) == 10 && !preferences.getBoolean("DID_RATE", false)
    }

    fun requestReview() {
        // The reset happens before the request, so a failed request still restarts the count.
        preferences.edit().putInt("TAP_COUNTER", 0).apply()

        val flow = manager.requestReviewFlow()
        flow.addOnCompleteListener { onReviewInfoReady(this, it) }
    }
}
