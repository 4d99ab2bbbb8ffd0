/*
 * Holds two composable lambdas that each call a nested object's compose function; both of those
 * functions currently emit no UI.
 */
package app.jallalor.board

import androidx.compose.runtime.Composable

internal object GamePlayerLambdas {

  val `lambda-1`: @Composable () -> Unit = { GamePlayerLambda1.compose() }

  val `lambda-2`: @Composable () -> Unit = { GamePlayerLambda2.compose() }

  object GamePlayerLambda1 {
    @Composable
    fun compose(): Unit {
    }
  }

  object GamePlayerLambda2 {
    @Composable
    fun compose(): Unit {
    }
  }
}
