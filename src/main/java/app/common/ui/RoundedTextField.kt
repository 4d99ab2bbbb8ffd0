/*
 * Draws a single-line, pill-shaped Material text field whose border, text, cursor and indicator
 * all take the caller's backgroundColor. Border width and font sizes are multiplied by the shared
 * screen scale. The field is controlled: typed text goes only to valueDidChange, and the Done key
 * clears focus.
 */
package app.common.ui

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.ScreenScale
import app.nav.AppViewModel

@Composable
fun RoundedTextField(
	appViewModel: AppViewModel,
	value: String,
	placeholder: String?,
	backgroundColor: Color,
	modifier: Modifier = Modifier,
	valueDidChange: (String) -> Unit
) {
	// Remembered without keys, so the scale is read once for each time this field enters
	// composition; e.g. scale 1.5 gives a 4.5dp border, 24sp text and a 25.5sp placeholder.
	val scale = remember { ScreenScale.instance.scale }

	val localFocusManager = LocalFocusManager.current

	TextField(
        value = value,
        onValueChange = { valueDidChange(it) },
        modifier = modifier
            .border(
                (3 * scale).dp,
                backgroundColor,
                CircleShape
            ),
        textStyle = TextStyle(fontSize = (scale*16).sp, fontWeight = FontWeight.Bold),
        placeholder = {
            if (placeholder != null) {
                // The placeholder slot draws nothing when placeholder is null.
                Text(placeholder, color = Color.Gray, fontSize = (scale*17).sp, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center)
            }
        },
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = {
                localFocusManager.clearFocus()
            }
        ),
        singleLine = true,
        shape = CircleShape,
        colors = TextFieldDefaults.textFieldColors(
            textColor = backgroundColor,
            cursorColor = backgroundColor,
            focusedIndicatorColor = backgroundColor,
            unfocusedIndicatorColor = backgroundColor
        )
    )
}
