package app.jallalor.ai

import cards.Rule

class TargetScoreRule: Rule
{
	var targetScore: Int = 0
	// Returns the number of seats, which is always 4.
	override fun getPosition(): Int {
		return playerCount
	}

	override fun reset() {
		// Takes the target from Stats, replacing any value set by getNext or getPrevious.
		targetScore = Stats.instance.targetScore
	}

	private var playerCount: Int = 4
	override fun getNext(): TargetScoreRule{
		val rule = TargetScoreRule()
		rule.targetScore = 500
		return rule
	}

	override fun getPrevious(): TargetScoreRule {
		val rule = TargetScoreRule()
		rule.targetScore = 1000
		return rule
	}
}
