// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which is not served here:
// a task that is already complete when it is handed out, with the members the app calls.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T>(val isSuccessful: Boolean, val result: T) {
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> =
        addOnCompleteListener(listener)
}
