/*
 * Holds reusable yes and no button contents, each showing a localized label as text.
 */
package shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.velteno.jallalor.R

object ShopComposables {
    /**
     * Typed as a RowScope extension so it can be passed directly as a button's content slot.
     */
    val yesButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.YES),
            color = Color.i()
        )
    }

    val noButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.NO),
            color = Color.i()
        )
    }
}
