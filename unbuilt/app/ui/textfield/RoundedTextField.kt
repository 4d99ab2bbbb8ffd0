/*
 * Renders a single-line Compose text field with a circular border and with its text, cursor and
 * indicators all drawn in the given color, with sizes scaled by the screen's scale factor. The
 * caller owns the text: each edit goes to valueDidChange, and the field shows only the value it is
 * given back. The optional label shows as a placeholder while the field is empty.
 */
package app.ui.textfield

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.metrics.ScreenMetrics
import app.viewmodel.AppViewModel
import c2.i_2
import v0.c2_2
import w1.c0_2
import x1.m_2

@Composable
fun RoundedTextField(
  appViewModel: AppViewModel,
  value: String,
  label: String?,
  color: Color,
  modifier: Modifier = Modifier,
  valueDidChange: (String) -> Unit
) {
  val focusManager = LocalFocusManager.current
  // The scale factor is remembered once, so later changes to it are not picked up. Inside the
  // block, this is that factor, so 1.5 gives a 4.5 dp border.
  with(remember { ScreenMetrics.instance.scaleFactor }) {
    val modifier = modifier
      .border((3 * this).dp, color, CircleShape)
    val textStyle = TextStyle(fontSize = (16 * this).sp, fontWeight = c0_2.b.a())
    val colorScheme = TextFieldDefaults.textFieldColors(
      textColor = color,
      cursorColor = color,
      focusedIndicatorColor = color,
      unfocusedIndicatorColor = color
    )
    // The keyboard's action button drops the focus from the field
    val keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() })
    val keyboardOptions = KeyboardOptions.Default.copy(imeAction = m_2.b.b())

    TextField(
      value = value,
      onValueChange = { valueDidChange(it) },
      modifier = modifier,
      textStyle = textStyle,
      placeholder = {
        label?.let {
          Text(
            it,
            color = c2_2.b.e(),
            fontSize = (17 * this).sp,
            fontWeight = c0_2.b.e(),
            textAlign = i_2.b.a()
          )
        }
      },
      keyboardOptions = keyboardOptions,
      keyboardActions = keyboardActions,
      singleLine = true,
      shape = CircleShape,
      colors = colorScheme
    )
  }
}
