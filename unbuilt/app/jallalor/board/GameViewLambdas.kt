/*
 * Exposes five composable lambdas that each forward to a named compose function in a nested
 * singleton object. Scoped lambdas pass their AnimatedVisibilityScope or RowScope receiver through
 * run, so the extension compose function is called on that same scope. The last lambda reads
 * shared game state at composition time to choose its text.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import jallalor.game.GameController
import jallalor.game.GameMode
import com.velteno.jallalor.R
import tordedor.GameScoreView
import tordedor.showTordeDor

internal object GameViewLambdas {

  val `lambda-1`: @Composable AnimatedVisibilityScope.() -> Unit = { GameViewLambda1.run { compose() } }

  val `lambda-2`: @Composable AnimatedVisibilityScope.() -> Unit = { GameViewLambda2.run { compose() } }

  val `lambda-3`: @Composable RowScope.() -> Unit = { GameViewLambda3.run { compose() } }

  val `lambda-4`: @Composable RowScope.() -> Unit = { GameViewLambda4.run { compose() } }

  val `lambda-5`: @Composable () -> Unit = { GameViewLambda5.compose() }

  object GameViewLambda1 {
    @Composable
    fun AnimatedVisibilityScope.compose(): Unit = GameScoreView()
  }

  object GameViewLambda2 {
    @Composable
    fun AnimatedVisibilityScope.compose(): Unit = showTordeDor()
  }

  object GameViewLambda3 {
    @Composable
    fun RowScope.compose(): Unit = Text(
        text = stringResource(id = R.string.YES),
        color = Color.i()
    )
  }

  object GameViewLambda4 {
    @Composable
    fun RowScope.compose(): Unit = Text(
        text = stringResource(id = R.string.NO),
        color = Color.i()
    )
  }

  object GameViewLambda5 {
    @Composable
    fun compose(): Unit = Text(
        text = stringResource(
            id = if (GameController.instance.state === GameMode.Friendly) R.string.LEAVE_GAME_PRIVATE else R.string.LEAVE_GAME
        )
    )
  }
}
