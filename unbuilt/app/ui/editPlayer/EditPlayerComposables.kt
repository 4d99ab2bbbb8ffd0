/*
 * Holds reusable Compose content lambdas for a yes/no pair and a buy label, each showing a
 * localized string resource.
 */
package app.ui.editPlayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.velteno.jallalor.R

object EditPlayerComposables {
  /**
   * Typed as a RowScope extension to match the RowScope content slot that Material buttons take;
   * the text is tinted with Color.i.
   */
  val yesButton: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.YES),
      color = Color.i,
    )
  }

  val noButton: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.NO),
      color = Color.i,
    )
  }

  val buyLabel: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.SHOP_BUY),
    )
  }
}
