package app.local

import l1.g_2

interface LocalScope : LocalAccessor, g_2 {
    /**
     * Nullable, so callers must handle a scope without a provider.
     */
    val scope: LocalProvider?
}
