/*
 * Shows the outcome of a link attempt. It picks a message from viewModel.result and offers an OK
 * button that calls viewModel.initForm(). A SUCCESS status shows the success text and BAD_CREDENTIALS
 * shows the wrong-credentials text. Any other status shows no message, but the spacers and button
 * still render. Sizes are scaled the same way as in LinkDefaultView.
 */
package link

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import app.core.ScreenScale
import app.nav.AppViewModel
import ui.home.link.LinkViewModel
import com.velteno.jallalor.R

@Composable
fun LinkResultView(appViewModel: AppViewModel, viewModel: LinkViewModel){
    // Read once and remembered; every size below is a base value times this factor, so a scale of
    // 2 makes the 32 top spacer 64.dp.
    val scale = remember { ScreenScale.instance.scale }
    Column(Modifier.padding(start = (16 * scale).dp, end = (16 * scale).dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally){
        Spacer(Modifier.height((32 * scale).dp))
        // Only these two statuses produce text; the else branch leaves the slot empty, so the
        // 32-scaled spacers on either side sit together above the button.
        when(viewModel.result.value){
            LinkViewModel.LinkResult.SUCCESS -> {
                Text(text = stringResource(R.string.LINK_SUCCESS),
                    Modifier,
                    color = Color.White,
                    fontSize = (17 * scale).sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }

            LinkViewModel.LinkResult.BAD_CREDENTIALS -> {
                Text(text = stringResource(R.string.LINK_WRONG_CREDENTIAL),
                    Modifier,
                    color = Color.White,
                    fontSize = (17 * scale).sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }

            else -> {

            }
        }

        Spacer(Modifier.height((32 * scale).dp))
        // The modifier order matches the link button: clip, border and clickable follow the
        // circle, and the padding inside them makes the whole pill tappable.
        Row(Modifier
            .clip(CircleShape)
            .border((3 * scale).dp, Color.White, CircleShape)
            .clickable {
                // This tap is the screen's only action, and what it changes is decided entirely by
                // initForm().
                viewModel.initForm()
            }
            .padding(start = (32 * scale).dp, top = (10 * scale).dp, end = (32 * scale).dp, bottom = (10 * scale).dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically){
            // The label is fixed text rather than a string resource like the messages above.
            Text(text = "OK",
                Modifier,
                color = Color.White,
                fontSize = (18 * scale).sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Scaled bottom margin that keeps the button off the edge of whatever contains this
        // column.
        Spacer(Modifier.height((16 * scale).dp))

    }
}
