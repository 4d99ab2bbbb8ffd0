package app.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.a_2
import f7.b_2
import i7.e_2

class ReviewPrompt {
    private object InstanceHolder { val instance = ReviewPrompt() }

    lateinit var activity: Activity
    lateinit var manager: b_2
    lateinit var preferences: SharedPreferences

    companion object {
        val instance: ReviewPrompt by lazy { InstanceHolder.instance }

        private fun onReviewInfoReady(prompt: ReviewPrompt, task: e_2<*>) {
            if (!task.g()) return

            val flow = prompt.manager.b(prompt.activity, (task.e() as ReviewInfo))
            flow.a { onReviewFlowComplete(prompt, it) }
        }

        private fun onReviewFlowComplete(prompt: ReviewPrompt, task: e_2<*>) {
            prompt.preferences.edit().putBoolean("DID_RATE", true).apply()
        }
    }

    fun incrementTapCount() {
        preferences.edit().putInt("TAP_COUNTER", preferences.getInt("TAP_COUNTER", 0) + 1).apply()
    }

    fun initialize(context: Context, activity: Activity) {
        this.activity = activity
        preferences = context.getSharedPreferences("RATING", Context.MODE_PRIVATE)
        manager = a_2.a(context)
    }

    fun shouldRequestReview(): Boolean {
        return preferences.getInt("TAP_COUNTER", 0) == 10 && !preferences.getBoolean("DID_RATE", false)
    }

    fun requestReview() {
        preferences.edit().putInt("TAP_COUNTER", 0).apply()

        val flow = manager.a()
        flow.a { onReviewInfoReady(this, it) }
    }
}
