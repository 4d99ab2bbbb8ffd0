/*
 * Callback that receives the finished Bidding and the next one (null when none follows) through
 * onPair.
 */
package app.multiplayer

interface TableListener {
    fun onPair(player1: Bidding, player2: Bidding?)
}
