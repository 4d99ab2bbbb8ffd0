/*
 * Pairs an element with its position; the data class supplies destructuring.
 */
package collections

public data class IndexedValue<out T>(val index: Int, val value: T)
