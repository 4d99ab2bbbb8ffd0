/*
 * Decides when to ask for a Play in-app review and runs that request. Taps are counted in the
 * RATING preferences, and the prompt is due only at exactly ten taps while DID_RATE is unset.
 * requestReview resets the counter, fetches review info and then launches the flow. init must run
 * first, because every other member uses its lateinit fields.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

class ReviewPrompter {

    companion object {
        private val instance = lazy { ReviewPrompterHolder.instance }

        fun getInstance(): ReviewPrompter {
            return instance.value
        }
    }

    private object ReviewPrompterHolder {
        val instance = ReviewPrompter()
    }

    lateinit var preferences: SharedPreferences

    lateinit var manager: ReviewManager
    lateinit var activity: Activity

    fun requestReview() {
        // Resetting first makes shouldShowRatingPrompt false again before the asynchronous request
        // finishes.
        preferences.edit().putInt("TAP_COUNTER", 0).apply()

        val request = manager.requestReviewFlow()
        request.addOnCompleteListener {
            onReviewInfoReady(it)
        }
    }

    fun incrementTapCount() {
        // The counter keeps climbing past 10 until requestReview resets it.
        preferences.edit().putInt("TAP_COUNTER", preferences.getInt("TAP_COUNTER", 0) + 1).apply()
    }

    fun init(context: Context, activity: Activity) {
        this@ReviewPrompter.activity = activity
        preferences = context.getSharedPreferences("RATING", Context.MODE_PRIVATE)
        manager = ReviewManagerFactory.create(context)
    }

    fun shouldShowRatingPrompt() : Boolean {
        val preferences = preferences
        val tapCount = preferences.getInt("TAP_COUNTER", 0)
        val didRate = preferences.getBoolean("DID_RATE", false)
        // Exact equality: 9 or 11 taps return false, and only 10 returns true.
        return tapCount == 10 && !didRate
    }

    private fun onReviewInfoReady(task: Task<ReviewInfo>) {
        // On failure no flow launches, and DID_RATE stays false.
        if (task.isSuccessful) {
            val reviewInfo = task.result
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener {
                onReviewFlowComplete(it)
            }
        }
    }

    private fun onReviewFlowComplete(it: Task<Void?>) {
        // Set once the flow completes, without checking the task's result.
        preferences.edit().putBoolean("DID_RATE", true).apply()
    }
}
