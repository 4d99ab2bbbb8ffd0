/*
 * Tests the mapping from each card to its deck index and to its image name, which depends on the
 * deck style held in GameSettings. Settings are loaded from the application context before every
 * test, since imageName reads the shared deckType.
 */
package cards

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.settings.GameSettings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CardTest {
    @Before
    fun loadSettings() {
        GameSettings.instance.load(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun deckIndexCoversTheDeckOnceWithJokersAfterIt() {
        // Every suit is paired with every rank, so sorting the indices to exactly 0..55 proves 56
        // distinct indices with no gap and no repeat.
        val cards = Card.Suit.values().flatMap { suit -> Card.Rank.values().map { Card(suit, it) } }
        assertEquals((0..55).toList(), cards.map { it.deckIndex }.sorted())
        assertEquals(51, Card(Card.Suit.Heart, Card.Rank.King).deckIndex)
        // The King of Hearts ends the ordinary cards at 51, and the first joker follows at 52.
        assertEquals(52, Card(Card.Suit.Club, Card.Rank.Joker).deckIndex)
    }

    @Test
    fun imageNameFollowsSuitRankAndTheDeckStyleSetting() {
        // deckType is set on the shared GameSettings instance, so the style chosen here stays in
        // force for later code in the same run.
        GameSettings.instance.deckType = GameSettings.DeckType.English
        assertEquals("td_en", Card(Card.Suit.Club, Card.Rank.Queen).imageName)
        GameSettings.instance.deckType = GameSettings.DeckType.French
        assertEquals("c7_fr", Card(Card.Suit.Heart, Card.Rank.Seven).imageName)
        assertEquals("kjor_fr", Card(Card.Suit.Diamond, Card.Rank.Joker).imageName)
        assertEquals("pa_fr", Card(Card.Suit.Spade, Card.Rank.One).imageName)
    }
}
