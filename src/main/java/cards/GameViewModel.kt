/*
 * Abstract view model that holds a card game's observable Compose state, while subclasses
 * implement the round flow: start, deal, turns, plays and end. Subclasses write to these
 * MutableState fields and lists so that composables reading them recompose. Message text, dialog
 * and panel visibility, pause and animation flags, the log and the reaction list all live here.
 */
package cards

import androidx.lifecycle.ViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import game.chat.ChatViewModel
import java.util.ArrayList

abstract class GameViewModel : ViewModel() {

    abstract fun playCards(selectedCards: ArrayList<Card>, newBid: Int)
    abstract fun startRound()
    abstract fun endRound()
    abstract fun dealCards()
    abstract fun nextTurn()
    /**
     * Given the last cards played, returns the cards chosen to play next.
     */
    abstract fun selectCards(lastCards: ArrayList<Card>): ArrayList<Card>

    abstract fun showMessage(errorMessage: String, )

    abstract fun playCard(cardIndex: Int)
    val waitingForHuman: MutableState<Boolean> = mutableStateOf(false)
    val gameOver: MutableState<Boolean> = mutableStateOf(false)
    val roundOver: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Starts at seat 1, not 0.
     */
    val currentPlayer: MutableState<Int> = mutableStateOf(1)
    val message: MutableState<String?> = mutableStateOf(null)
    val showHand: MutableState<Boolean> = mutableStateOf(false)
    val paused: MutableState<Boolean> = mutableStateOf(false)
    val animating: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Created directly with this view model rather than taken from a view model store.
     */
    val queue = ChatViewModel()
    /**
     * Reaction names offered to the player, filled by the subclass.
     */
    val reactions = mutableStateListOf<String>()
    val menuVisible: MutableState<Boolean> = mutableStateOf(false)
    val settingsVisible: MutableState<Boolean> = mutableStateOf(false)
    val historyVisible: MutableState<Boolean> = mutableStateOf(false)
    val reactionPickerVisible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Declared var, unlike the other states, so the state object itself can be replaced.
     */
    var showDialog: MutableState<Boolean> = mutableStateOf(false)
    val log = mutableStateListOf<String>()
}
