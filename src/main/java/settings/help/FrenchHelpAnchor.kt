package settings.help

/**
 * Only its Class is used to look up resources; invoke does nothing.
 */
object FrenchHelpAnchor : () -> Unit {  // dummy class para obter o current resource folder
    override fun invoke() {}
}
