/*
 * Pairs a game action with the next indices and delay passed to queueEvent.
 */
package app.network

import jallalor.game.GameAction

class PendingEvent(val event: GameAction, val next: ArrayList<Int>, val nextDelay: Double)
