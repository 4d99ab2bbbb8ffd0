/*
 * What the current platform provides to the Random classes: the generator Random.Default forwards
 * to, a java.util.Random per thread.
 */
package platform

import id.DefaultPlatformRandom
import id.Random

internal object PlatformImplementations {
    val current = this

    fun defaultRandom(): Random = DefaultPlatformRandom()
}
