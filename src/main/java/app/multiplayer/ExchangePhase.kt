/*
 * Phases of a card exchange; MultiplayerGame.state starts at None.
 */
package app.multiplayer

enum class ExchangePhase {
    None,
    SendCards,
    ReceivedCards,
    PlayerReady,
    SimpleTap
}
