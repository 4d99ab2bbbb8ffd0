// Stand-in for Play In-App Review (play-review), which is not served here. No Play Store: a review
// flow is always available and "launching" it shows nothing; both calls return Tasks that are
// already complete and successful. As with the real API, the app is not told whether a review was
// left.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task

class ReviewInfo internal constructor()

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Task(true, ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> = Task(true, null)
}

object ReviewManagerFactory {
    fun create(context: Context) = ReviewManager()
}
