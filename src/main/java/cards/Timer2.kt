package cards

interface Timer2 {
    var count: Int

    val label: String
    fun setDelay(milliSeconds: Long)
    fun start()
    fun stop()
    val time: Long
    val isRunning: Boolean
    /**
     * The default adds one to count through its setter.
     */
    fun incrementCount() {
        count += 1
    }
}
