package cards

import java.util.ArrayList

interface Player {
    /**
     * Relative seat: 0 is the local player.
     */
    var seat: Int
    var name: String
    var nameColor: String
    var isActive: Boolean
    val hand: Hand
    fun reset()
    /**
     * Points carried by the seat (restored from a save); the per-deal value is bid.
     */
    var score2: Int
    var bid: Int
    fun copyFrom(p: Player,remainingCards: ArrayList<Card>)
    var type: PlayerType
    fun changeType(newType: PlayerType)
    fun showReaction(reaction: String)
    fun onCardsPlayed(player: Player, cards: ArrayList<Card>)
    fun updatePosition(position: Int)
    /**
     * Takes a Double, unlike GameSave.setDelay, which takes milliseconds as Long.
     */
    fun updateTimer(time: Double)
}
