/*
 * Callback that receives a state change as the previous and the new GameState.
 */
package jallalor.game

interface DealCallback {
    fun onResult(oldState: GameState, newState: GameState)
}
