package cards

import java.util.ArrayList

interface Player {
    var name: String
    val displayName :  String
    var isActive: Boolean
    val hand: Hand
    fun clearHand()
    val score: Int
    var bid: Int
    fun copyFrom(p: Player,remainingCards: ArrayList<Card>)
    var type: PlayerType
    /**
     * Takes a Double, unlike Timer2.setDelay, which takes milliseconds as Long.
     */
    fun setDelay(d: Double)
}
