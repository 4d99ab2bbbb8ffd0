/*
 * Full-screen composable that shows the localized resuming message centered on a background. Its
 * font size goes through scaleSize, so the text follows the app's display scaling.
 */
package ui.resume

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.display.scaleSize
import com.velteno.jallalor.R

@Composable
fun ResumeView() {
    // Color.Companion is held locally so that both the background and the text color below are
    // taken from it.
    val colors = Color.Companion

    Box(modifier = Modifier.fillMaxSize().background(color = colors.Black), contentAlignment = Alignment.Center) {
        Text(text = stringResource(R.string.RESUMING), color = colors.White, fontSize = scaleSize(20).sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
    }
}
