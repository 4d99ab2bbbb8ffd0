/*
 * Renders the account-link form: a centered description, email and password fields, and a
 * pill-shaped button that calls viewModel.link(). Each field shows its current value from the view
 * model and writes every edit back into it, so the view model always holds what the user has typed
 * when the button is tapped. All dp and sp sizes are base values multiplied by one screen scale
 * factor.
 */
package link

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.ui.RoundedTextField
import app.core.ScreenScale
import app.nav.AppViewModel
import ui.home.link.LinkViewModel
import com.velteno.jallalor.R

@Composable
fun LinkDefaultView(appViewModel: AppViewModel, viewModel: LinkViewModel){
    // The factor is computed once inside remember and kept while this composable stays in
    // composition; for example, a scale of 1.5 turns the 8 side padding into 12.dp and the 17 text
    // size into 25.5.sp.
    val scale = remember { ScreenScale.instance.scale }
    // The column fills the width minus the scaled side padding and centers every child
    // horizontally, so the half-width fields and the button line up on the midline.
    Column(Modifier.fillMaxWidth().padding(start = (8 * scale).dp, end = (8 * scale).dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally){

        Text(text = stringResource(R.string.LINK_DESC),
            Modifier,
            color = Color.White,
            fontSize = (17 * scale).sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height((16 * scale).dp))

        // The field displays viewModel.email.value and its change callback assigns the new text
        // straight back; appViewModel is only passed through. fillMaxWidth(.5F) makes it half the
        // column's width.
        RoundedTextField(appViewModel,viewModel.email.value, stringResource(R.string.LINK_EMAIL), Color.White, Modifier.fillMaxWidth(.5F), { viewModel.email.value = it})
        Spacer(Modifier.height((16 * scale).dp))
        // Same pattern as the email field, bound to viewModel.password.
        RoundedTextField(appViewModel,viewModel.password.value, stringResource(R.string.LINK_PASSWORD), Color.White, Modifier.fillMaxWidth(.5F), { viewModel.password.value = it})
        Spacer(Modifier.height((16 * scale).dp))
        // clip comes before border and clickable so the outline and the tap area follow the circle
        // shape, and padding comes last so the whole padded pill responds to taps.
        Row(Modifier
            .clip(CircleShape)
            .border((3 * scale).dp, Color.White, CircleShape)
            .clickable {
                // Uses whatever email and password values the view model already holds; this view
                // does not read the outcome.
                viewModel.link()
            }
            .padding(start = (32 * scale).dp, top = (10 * scale).dp, end = (32 * scale).dp, bottom = (10 * scale).dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically){

            Text(text = stringResource(R.string.LINK_BUTTON),
                Modifier,
                color = Color.White,
                fontSize = (18 * scale).sp,
                fontWeight = FontWeight.Bold
            )
        }


    }
}
