package counting

import kg.h_2

/**
 * Implementations supply both values; nothing here ties count to the flow's current value.
 */
interface CountedSource<T> {
    val stateFlow: h_2<T>
    val count: Int
}
