package cards

import androidx.lifecycle.ViewModel
import c0.u0_2
import c0.y1_2
import java.util.ArrayList

abstract class GameViewModel : ViewModel() {

    abstract fun playCards(selectedCards: ArrayList<Card>, newBid: Int)
    abstract fun startRound()
    abstract fun endRound()
    abstract fun dealCards()
    abstract fun nextTurn()
    abstract fun selectCards(lastCards: ArrayList<Card>): ArrayList<Card>

    abstract fun showMessage(errorMessage: String, )

    abstract fun playCard(cardIndex: Int)
    val waitingForHuman: u0_2<Boolean> = y1_2.h(false)
    val gameOver: u0_2<Boolean> = y1_2.h(false)
    val roundOver: u0_2<Boolean> = y1_2.h(false)
    /**
     * currentPlayer starts at 1, while the flags start false and message starts null.
     */
    val currentPlayer: u0_2<Int> = y1_2.h(1)
    val message: u0_2<String?> = y1_2.h(null)
    val showHand: u0_2<Boolean> = y1_2.h(false)
    val paused: u0_2<Boolean> = y1_2.h(false)
    val animating: u0_2<Boolean> = y1_2.h(false)
    val queue = ra.b_2()
    /**
     * This is a var: reassigning it replaces the holder, so readers of the old one miss later
     * values.
     */
    var showDialog: u0_2<Boolean> = y1_2.h(false)
    val log = y1_2.d<String>()
}
