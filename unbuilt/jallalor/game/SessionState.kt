/*
 * Lists the phases a session can be in, starting from None.
 */
package jallalor.game

enum class SessionState {
    None,
    SendCards,
    ReceivedCards,
    PlayerReady,
    SimpleTap
}
