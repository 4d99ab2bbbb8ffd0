/*
 * Callback that receives two Bidding values through onPair.
 */
package app.multiplayer

interface TableListener {
    fun onPair(player1: Bidding, player2: Bidding)
}
