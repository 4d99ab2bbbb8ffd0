/*
 * Marks whether a seat is played by a human or by the AI.
 */
package cards

enum class PlayerType {
    Human, AI
}
