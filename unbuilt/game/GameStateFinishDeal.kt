/*
 * Runs the transient end-of-deal step of a multiplayer card session. On entry it settles the
 * round, stores the two round scores and clears the tricks. It then either starts the next deal or
 * turn, or, once settleRound leaves isReady true, ends the online session and passes control back
 * to the state machine after two seconds. pendingPlayers holds the seats that still owe a Ready
 * action. handleEvent removes each seat as its Ready arrives and calls cancelDeal when the list is
 * empty. Seat 0 gets special treatment from timers and onExit, AI seats are readied automatically,
 * and resuming sessions take the shorter finishFinalDeal path.
 */
package game

import app.ads.AdManager
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import ads.LogLevel
import androidx.lifecycle.viewModelScope
import app.jallalor.board.GameViewModel
import com.velteno.jallalor.R
import jallalor.game.ActionType
import engine.DebugConfig
import jallalor.game.GameAction
import jallalor.game.GameController
import jallalor.game.GameState
import jallalor.game.SessionState
import gameboard.GamePlayer
import app.gameboard.PlayerType
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.network.RealtimeClient
import app.settings2.DelayCalculator
import app.jallalor.state.MultiplayerGame
import state.MultiplayerPlayer
import app.viewmodel.AppViewModel

internal class GameStateFinishDeal(thrownHand: Boolean) : GameState() {
    /**
     * Raw seat indices still expected to send Ready; canHandle accepts only Ready events whose
     * index is in this list.
     */
    private val pendingPlayers: ArrayList<Int>

    private var thrownHand = false

    init {
        this.pendingPlayers = ArrayList<Int>()
        this.thrownHand = thrownHand
        // A started game converts every player index through toRawSeat so entries match
        // event.index, giving four entries for four players; otherwise only seat 0 is awaited.
        val game = GameController.getInstance().deal
        if (game.isStarted) {
            for (i in game.players.indices) {
                pendingPlayers.add(game.toRawSeat(i))
            }
        } else {
            pendingPlayers.add(0)
        }
    }

    /**
     * Built with the ArrayList copy constructor, so callers cannot change the pending list through
     * it.
     */
    override val waitingIds: ArrayList<Int?>?
        get() = ArrayList<Int?>(pendingPlayers)

    /**
     * Runs once the last pending seat has readied: zeroes both round scores, reports the result to
     * the state machine, hides the game message and calls onSetup.
     */
    fun cancelDeal() {
        val game = GameController.getInstance().deal
        val multi = game as MultiplayerGame
        multi.roundScores = intArrayOf(0, 0)
        stateMachine?.onResult(this, null)
        val viewModel = GameController.getInstance().ruleSet
        viewModel?.hideGameMessage()
        game.onSetup()
    }

    /**
     * Returns the live list rather than a copy; the delayed coroutine reads it to see whether seat
     * 0 is still waiting.
     */
    fun getPendingPlayers(): ArrayList<Int> {
        return pendingPlayers
    }

    override fun isTransient(): Boolean {
        return true
    }

    override fun onEnter() {
        val game = GameController.getInstance().deal
        val multi = game as MultiplayerGame
        // The resuming path skips AI auto-ready, nextDeal/scheduleTurn and the online Ready timer.
        if (multi.isResuming) {
            finishFinalDeal()
            return
        }

        // The isReady value set here chooses the branch below: false continues play, true tears
        // the session down.
        multi.setReady(multi.settleRound())
        multi.pendingCount++

        if (multi.isStarted) {
            autoReadyAiPlayers()
        }


        if (DebugConfig.isEnabled()) {
            println("DEBUG_MULTI: finish deal")
        }

        for (p in multi.playerModels) {
            (p as MultiplayerPlayer).viewModel.reactionShown.value = null
        }
        // Snapshots the two round scores before the tricks are cleared, so trickIndexes gains one
        // pair per finished deal.
        val res = arrayListOf<Int>(multi.roundScores[0], multi.roundScores[1])
        multi.trickIndexes.add(res)
        multi.tricks.clear()
        multi.setState(SessionState.PlayerReady)
        val viewModel = GameController.getInstance().ruleSet as GameViewModel

        viewModel.hasPlayedCards.value = (false)

        if (!multi.isStarted) {
            multi.nextDeal()
        } else {
            multi.scheduleTurn()
        }

        if (!multi.isReady) {
            GameController.getInstance().ruleSet?.turnIndicator?.value = true
            if (!AdManager.getInstance().isWithinCooldown) {
                // Offline only, outside the ad cooldown, and only on every third deal:
                // pendingCount values 3, 6 and 9 pass the modulo check, while 4 and 5 do not.
                if (AdManager.getInstance().isInterstitialReady && !GameController.getInstance()
                        .state.isOnline &&  multi.pendingCount % 3 == 0
                ) {
                    AdManager.getInstance().showInterstitial()
                }
            }

            if (GameController.getInstance().state.isOnline) {
                // The weak reference means the delayed coroutine does not keep this state alive;
                // if the state has been collected, the timer does nothing.
                val weakThis = WeakReference<GameStateFinishDeal?>(this)
                GameController.getInstance().ruleSet?.viewModelScope?.launch {
                    // After the adjusted delay, if seat 0 is still pending and the session is
                    // still PlayerReady, the state is reset to None, the turn indicator is hidden
                    // and Ready is sent for seat 0.
                    delay(DelayCalculator.adjustDuration(8.0))
                    val strongThis = weakThis.get()
                    if (strongThis != null) {
                        if (strongThis.getPendingPlayers().contains(0) && multi.state == SessionState.PlayerReady) {
                            multi.setState(SessionState.None)
                            GameController.getInstance().ruleSet?.turnIndicator?.value = false
                            multi.handleEvent(
                                GameAction(
                                    ActionType.Ready,
                                    0
                                )
                            )
                        }
                    }
                }
            }
            flushPending()
        } else {
            // Ending the session sends the round end, clears both stored host values, stops the
            // AFK timer and removes the realtime listener, all before the delayed handoff.
            if (multi.isStarted) {
                multi.sendRoundEnd()
                GameController.getInstance().ruleSet?.passVisible?.value = (false)
                LocalSettings.getInstance().setLastHost(null)
                LocalSettings.getInstance().setLastHostPrivate(null)
                multi.stopAfkTimer()
                RealtimeClient.getInstance().removeListener()
            }
            val weakThis = WeakReference<GameStateFinishDeal?>(this)
            GameController.getInstance().ruleSet?.viewModelScope?.launch {
                // After 2000 ms an interstitial may show, without the every-third-deal rule. The
                // timer or the turn indicator is then shown depending on isOnline, and onResult
                // lets the state machine move on.
                delay(2000)
                val strongThis = weakThis.get()
                if (strongThis != null) {
                    if (!AdManager.getInstance().isWithinCooldown) {
                        if (AdManager.getInstance().isInterstitialReady) {
                            AdManager.getInstance().showInterstitial()
                        }
                    }
                    if (GameController.getInstance().state.isOnline) {
                        GameController.getInstance().ruleSet?.timerVisibility?.value = (true)
                    } else {
                        GameController.getInstance().ruleSet?.turnIndicator?.value = (true)
                    }
                    strongThis.flushPending()
                    stateMachine?.onResult(strongThis, null)
                }
            }
        }
    }

    override fun handleEvent(event: GameAction) {
        // Only the first matching entry is removed; an index that is not pending leaves the list
        // unchanged.
        for (i in pendingPlayers.indices) {
            if (pendingPlayers.get(i) == event.index) {
                pendingPlayers.removeAt(i)
                break
            }
        }
        val game = GameController.getInstance().deal
        // The waiting message appears only when seat 0 readies in a started, non-resuming game
        // while other seats are still pending.
        if (event.index == 0) {
            if (game.isStarted && !game.isResuming) {
                if (pendingPlayers.size > 0) {
                    GameController.getInstance().ruleSet?.statusMessage?.value =
                        AppViewModel.getInstance().application.getString(R.string.WAITING_OTHERS)
                }
            }
        }
        // Addresses the next event to the seat two places after lastTurnIndex, modulo 4:
        // lastTurnIndex 3 gives (3 + 2) % 4 = 1.
        game.sendNextEvent(mutableListOf<Int>((game.lastTurnIndex + 2) % 4), 30000.0)
        if (pendingPlayers.size == 0) {
            cancelDeal()
        }

        // While resuming, if no pending events remain, the turn restarts and seat 0 and the AI
        // seats are readied; otherwise gameState is detached.
        if (game.isResuming) {
            if (game.gameState.pendingEvents.isEmpty()) {
                game.restartTurn()
                if (pendingPlayers.contains(0)) {
                    game.handleEvent(GameAction(ActionType.Ready, 0))
                }
                autoReadyAiPlayers()
            } else {
                game.gameState.detach()
            }
        }
    }

    /**
     * A disconnect can leave AI seats pending, so they are readied again.
     */
    override fun onDisconnect(disEvent: GameAction) {
        autoReadyAiPlayers()
    }

    override fun getName(): String {
        var res = "State: GameStateFinishDeal "
        res += "- waiting"
        for (i in pendingPlayers.indices) {
            val game = GameController.getInstance().deal
            // The raw seat ids are used directly as indexes into playerModels when the names are
            // added to the description.
            val player: GamePlayer? = game.playerModels.get(pendingPlayers.get(i))
            res += " - " + player!!.name
        }
        return res
    }

    override fun onExit() {
        // If the state exits while seat 0 is still pending, this is logged as an AFK autoready,
        // the session state is reset and Ready is sent for seat 0.
        if (pendingPlayers.contains(0)) {
            AnalyticsLogger.getLazyInstance().log("AFK autoready", LogLevel.Normal)
            val game = GameController.getInstance().deal
            game.setState(SessionState.None)
            GameController.getInstance().ruleSet?.turnIndicator?.value = false
            game.handleEvent(GameAction(ActionType.Ready, 0))
        }
    }

    override fun canHandle(event: GameAction): Boolean {
        return event.type == ActionType.Ready && pendingPlayers.contains(event.index)
    }

    /** Finishes the deal when the session is resuming. */
    private fun finishFinalDeal() {
        val game = GameController.getInstance().deal
        val multi = game as MultiplayerGame
        multi.setReady(multi.settleRound())
        multi.pendingCount++
        for (p in multi.playerModels) {
            val multiPlayer = p as MultiplayerPlayer
            multiPlayer.viewModel.reactionShown.value = null
        }
        val res = arrayListOf<Int>(multi.roundScores[0], multi.roundScores[1])
        multi.trickIndexes.add(res)
        multi.tricks.clear()
        multi.setState(SessionState.PlayerReady)
        val viewModel = GameController.getInstance().ruleSet as GameViewModel

        viewModel.hasPlayedCards.value = (false)
        // Matches onEnter's settlement, but the continue branch only flushes pending work, with no
        // nextDeal, scheduleTurn or Ready timer.
        if (!multi.isReady) {
            flushPending()
        } else {
            multi.sendRoundEnd()
            GameController.getInstance().ruleSet?.passVisible?.value = (false)
            LocalSettings.getInstance().setLastHost(null)
            LocalSettings.getInstance().setLastHostPrivate(null)
            multi.stopAfkTimer()
            RealtimeClient.getInstance().removeListener()

            val weakThis = WeakReference<GameStateFinishDeal?>(this)
            GameController.getInstance().ruleSet?.viewModelScope?.launch {
                delay(2000)
                val strongThis = weakThis.get()
                if (strongThis != null) {
                    if (!AdManager.getInstance().isWithinCooldown) {
                        if (AdManager.getInstance().isInterstitialReady) {
                            AdManager.getInstance().showInterstitial()
                        }
                    }
                    if (GameController.getInstance().state.isOnline) {
                        GameController.getInstance().ruleSet?.timerVisibility?.value = (true)
                    } else {
                        GameController.getInstance().ruleSet?.turnIndicator?.value = (true)
                    }
                    strongThis.flushPending()
                    stateMachine?.onResult(strongThis, null)
                }
            }
        }
    }

    private fun autoReadyAiPlayers() {
        val game = GameController.getInstance().deal
        val multi = game as MultiplayerGame
        // Runs only while isMyTurn holds; each pending seat other than 0 whose type is AI receives
        // a Ready action.
        if (multi.isMyTurn) {
            for (id in pendingPlayers) {
                if (id != 0 && multi.playerModels.get(id).playerType === PlayerType.AI) {
                    multi.handleEvent(GameAction(ActionType.Ready, id))
                }
            }
        }
    }
}
