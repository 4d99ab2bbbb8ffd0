/*
 * Modifier element that receives a local accessor through attach.
 */
package app.local

import androidx.compose.ui.Modifier

interface LocalApplier : Modifier.Element {
    fun attach(scope: LocalAccessor)
}
