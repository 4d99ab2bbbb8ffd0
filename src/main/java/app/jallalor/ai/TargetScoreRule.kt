package app.jallalor.ai

import cards.Turn

class TargetScoreRule: Turn
{
	var targetScore: Int = 0
	// Returns the number of seats, which is always 4.
	override val position: Int
		get() = playerCount

	override fun reset() {
		// Takes the target from GameStats, replacing any value set by next or previous.
		targetScore = GameStats.instance.maxScore
	}

	private var playerCount: Int = 4
	override val next: TargetScoreRule
		get() {
		val rule = TargetScoreRule()
		rule.targetScore = 500
		return rule
	}

	override val previous: TargetScoreRule
		get() {
		val rule = TargetScoreRule()
		rule.targetScore = 1000
		return rule
	}
}
