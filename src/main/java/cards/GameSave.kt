package cards

interface GameSave {
    var count: Int

    val label: String
    fun setDelay(milliSeconds: Long)
    fun start()
    /**
     * Nothing to release by default.
     */
    fun stop() {}
    /**
     * Drops what start stored.
     */
    fun pause()
    val time: Long
    val isRunning: Boolean
    /**
     * The default adds one to count through its setter.
     */
    fun incrementCount() {
        count += 1
    }
}
