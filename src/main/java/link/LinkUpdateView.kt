/*
 * Shows the form for linking an account, and renders it only once the app config is available. The
 * form has a description built from the config's email, two rounded text fields and a circular
 * outlined button that calls viewModel.update(). The field values are read from viewModel.email
 * and viewModel.password, and every edit is written straight back to them. The view model
 * therefore holds the input the update uses. All sizes are multiplied by one scale factor, which
 * is read once and remembered.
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
import androidx.compose.foundation.layout.fillMaxWidth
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

object LinkUpdateView {

    @Composable
    fun render(
        appViewModel: AppViewModel,
        viewModel: LinkViewModel,
    ) {
        // remember keeps the first scale value for as long as this composable stays in the
        // composition. A later change in ScreenScale is only picked up after the view leaves the
        // screen and comes back.
        val floatValue = remember { ScreenScale.instance.scale }

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
        ) {
            // If the config is still null, the column has no content at all, so neither the fields
            // nor the button appear.
            appViewModel.config.value?.let { config ->
                val email = config.email ?: ""
                val message = stringResource(R.string.UNLINK_DESC, email)
                Text(
                    text = message,
                    color = Color.White,
                    fontSize = (17 * floatValue).sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                // The 8 dp gap is scaled the same way, and so are the gaps below each field.
                Spacer(Modifier.height((8 * floatValue).dp))

                // Input email to link
                RoundedTextField(
                    appViewModel,
                    value = viewModel.email.value,
                    stringResource(R.string.LINK_EMAIL),
                    Color.White,
                    Modifier.fillMaxWidth(0.5f)
                ) { viewModel.email.value = it }
                Spacer(Modifier.height((8 * floatValue).dp))

                // Input password to link
                RoundedTextField(
                    appViewModel,
                    value = viewModel.password.value,
                    stringResource(R.string.LINK_PASSWORD),
                    Color.White,
                    Modifier.fillMaxWidth(0.5f)
                ) { viewModel.password.value = it }
                Spacer(Modifier.height((8 * floatValue).dp))

                // Link user account button
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .clip(CircleShape)
                        .border((3 * floatValue).dp, Color.White, CircleShape)
                        .clickable {
                            // clickable comes after clip but before padding. The whole pill,
                            // padding included, accepts the tap, and the ripple stays inside the
                            // circle.
                            viewModel.update()
                        }
                        .padding(
                            start = (32 * floatValue).dp,
                            top = (10 * floatValue).dp,
                            end = (32 * floatValue).dp,
                            bottom = (10 * floatValue).dp
                        )
                ) {
                    // The label's size and weight set the button's width, together with the 32
                    // scaled dp of padding on each side.
                    val message = stringResource(R.string.LINK_BUTTON)
                    Text(
                        text = message,
                        color = Color.White,
                        fontSize = (18 * floatValue).sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
