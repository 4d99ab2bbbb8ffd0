/*
 * Holds a view's pooling-container listeners in insertion order; duplicates are kept, and each
 * removal drops only the first equal entry.
 */
package app.view.pooling

import java.util.ArrayList

internal class PoolingContainerListenerHolder {
    private val listeners = ArrayList<PoolingContainerListener>()

    fun addListener(listener: PoolingContainerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PoolingContainerListener) {
        listeners.remove(listener)
    }
}
