/*
 * Maps the four suits and the two game calls onto card colors by ordinal position, so the first
 * four entries must keep the same order as Card.Suit.
 */
package app.jallalor.state

import app.gameboard.Card

/** Card suit including game calls. */
enum class CardSuit {
  Club,
  Diamond,
  Spade,
  Heart,
  SansAtout,
  ToutAtout;

  fun toColor() = Card.Suit.values().getOrNull(ordinal)

  fun matchesSuit(color : Card.Suit) =
    this != ToutAtout && this != SansAtout && color.ordinal == this.ordinal

  fun isSuit() = this != ToutAtout && this != SansAtout

  fun allowsColor(color : Card.Suit) = this == ToutAtout || color.ordinal == this.ordinal
}
