/*
 * Exposes a StateFlow of T together with an integer count.
 */
package counting

import kotlinx.coroutines.flow.StateFlow

interface CountedSource<T> {
    val stateFlow: StateFlow<T>
    val count: Int
}
