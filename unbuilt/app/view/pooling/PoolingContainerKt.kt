/*
 * Stores pooling-container data on a View through tags. A Boolean tag marks a container, and a
 * per-view PoolingContainerListenerHolder keeps listeners that addListener and removeListener
 * reach through holderFor.
 */
package app.view.pooling

import android.annotation.SuppressLint
import android.view.View
import androidx.core.view.m2_2

private val isPoolingContainerTagKey = SuitScores.isPoolingContainerTag
private val listenerHolderTagKey = SuitScores.listenerHolderTag

/**
 * A missing tag or a non-Boolean value counts as false.
 */
fun View.isPoolingContainer(): Boolean = getTag(isPoolingContainerTagKey) as? Boolean ?: false

/**
 * True when any element returned by m2_2.a for this view is a View marked as a pooling container.
 */
fun View.isWithinPoolingContainer(): Boolean = m2_2.a(this).any { it is View && it.isPoolingContainer() }

@SuppressLint("ExecutorRegistration")
fun View.addListener(listener: PoolingContainerListener) {
    this.holderFor().addListener(listener)
}

@SuppressLint("ExecutorRegistration")
fun View.removeListener(listener: PoolingContainerListener) {
    // On a view that never had a listener, this still creates and stores an empty holder.
    this.holderFor().removeListener(listener)
}

// Returns the listener holder kept in the view's tag, creating and storing it on first use.
private fun View.holderFor(): PoolingContainerListenerHolder {
    return getTag(listenerHolderTagKey) as PoolingContainerListenerHolder? ?: PoolingContainerListenerHolder().also {
        setTag(listenerHolderTagKey, it)
    }
}
