/*
 * Username colours: the name colour items ("nc_blue", "nc_gold"...) map to the NeonColor of the
 * same name; an empty or unknown name gives NC_WHITE.
 */
package app.core

import androidx.compose.ui.graphics.Color
import ui.theme.NeonColor

object ColorPalette {

    fun colorOf(name: String): Color =
        NeonColor.values().firstOrNull { it.name.equals(name, ignoreCase = true) }?.color
            ?: NeonColor.NC_WHITE.color
}
