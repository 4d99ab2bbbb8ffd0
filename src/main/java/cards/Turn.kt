/*
 * A turn with links to the next and previous turns, a position and a reset.
 */
package cards

interface Turn {

    val next: Turn
    val previous: Turn
    val position: Int
    fun reset()
}
