package settings.help

/**
 * Only its Class is used to look up resources; invoke does nothing.
 */
object EnglishHelpAnchor : () -> Unit {  // dummy class para obter o current resource folder
    override fun invoke() {}
}
