/*
 * Holds two prebuilt composable lambdas that render a localized string resource as white Text
 * inside a RowScope.
 */
package shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.velteno.jallalor.R

/**
 * Both vals are created once and shared by every caller, but stringResource runs each time the
 * lambda composes, so the text follows the current locale.
 */
internal object ShopViewSingletons {
    // Button content showing the "yes" label
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.YES),
            color = Color.White
        )
    }

    // Button content showing the "no" label
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.NO),
            color = Color.White
        )
    }
}
