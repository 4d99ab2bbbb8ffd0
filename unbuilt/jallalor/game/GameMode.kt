/*
 * Lists the game modes. isOnline is true only for Friendly, Multiplayer and Tournament.
 */
package jallalor.game

enum class GameMode {
    Menu,
    Quick,
    Ranked,
    Tournament,
    Multiplayer,
    Friendly;

    fun isOnline(): Boolean {
        return when (this) {
            Friendly, Multiplayer, Tournament -> true
            else -> false
        }
    }
}
