/*
 * Provides one shared `KotlinBuiltIns` instance with its own lock-based storage manager, which
 * builds its built-ins module during construction.
 */
package builtins

import org.jetbrains.kotlin.builtins.KotlinBuiltIns
import org.jetbrains.kotlin.descriptors.deserialization.PlatformDependentDeclarationFilter
import org.jetbrains.kotlin.storage.LockBasedStorageManager

private class FallbackBuiltIns private constructor() : KotlinBuiltIns(LockBasedStorageManager("FallbackBuiltIns")) {
    init {
        createBuiltInsModule(true)
    }

    /**
     * The `All` filter keeps every platform-dependent declaration rather than dropping any.
     */
    override fun getPlatformDependentDeclarationFilter(): PlatformDependentDeclarationFilter.All =
        PlatformDependentDeclarationFilter.All

    companion object {
        val instance: KotlinBuiltIns = FallbackBuiltIns()
    }
}
