/*
 * Defines a four-player rule that ends the game once a team total reaches targetScore; load reads
 * the stored target, and the short and long presets return new instances set to 500 or 1000.
 */
package app.jallalor.state

import app.gameboard.Rule

class ScoreGameRule : Rule {
    var targetScore: Int = 0

    override fun getPlayerCount(): Int {
        return 4
    }

    override fun load() {
        val t = GameStats.getInstance().loadTargetScore()
        targetScore = t
    }

    override fun shortGame(): ScoreGameRule {
        val g = ScoreGameRule()
        g.targetScore = 500
        return g
    }

    override fun longGame(): ScoreGameRule {
        val g = ScoreGameRule()
        g.targetScore = 1000
        return g
    }
}
