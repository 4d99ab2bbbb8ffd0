/*
 * Pairs a game action with the follow-up list and delay passed along when it is sent.
 */
package app.session

import app.multiplayer.GameAction

class PendingEvent(val event: GameAction, val next: ArrayList<Int>, val nextDelay: Double)
