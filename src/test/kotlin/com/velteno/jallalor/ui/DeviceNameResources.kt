package com.velteno.jallalor.ui

import android.content.res.Resources
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Robolectric answers 0 to getIdentifier("@drawable/x", null, pkg), which a device resolves (it
 * skips the '@'); this shadow drops the '@' before the real lookup, as a device does.
 */
@Implements(Resources::class)
class DeviceNameResources : ShadowResources() {
    @RealObject
    private lateinit var real: Resources

    @Implementation
    fun getIdentifier(name: String, defType: String?, defPackage: String?): Int =
        reflector(Lookup::class.java, real).getIdentifier(name.removePrefix("@"), defType, defPackage)

    @ForType(Resources::class)
    interface Lookup {
        @Direct
        fun getIdentifier(name: String, defType: String?, defPackage: String?): Int
    }
}
