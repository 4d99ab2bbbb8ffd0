/*
 * Modifier node that can read locals and exposes an optional provider of values.
 */
package app.local

import androidx.compose.ui.node.DelegatableNode

interface LocalScope : LocalAccessor, DelegatableNode {
    val scope: LocalProvider?
}
