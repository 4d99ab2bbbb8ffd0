/*
 * Shows the modal dialog for creating a private room. It dims the screen, centres a black panel
 * sized from the available width, and stacks a close button over a form holding the room name, the
 * AI level and a create button. The name and level are read from the view model's state and
 * written back to it on every change. The create button launches the view model's game creation in
 * a coroutine, and the view model's creating flag grays the label and shows a spinner.
 */
package app.ui.garrevo

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.common.ui.OptionSelector
import app.common.ui.RoundedTextField
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.launch

///////////////////////////////////////////////////////////////
// Private Game Create View
///////////////////////////////////////////////////////////////
@Composable
fun GarreVoCreateView(
    appViewModel: AppViewModel,
    viewModel: GarreVoViewModel
) {

    // Fraction of the available width the panel takes: with a maxWidth of 800dp the panel is 800 ×
    // 0.6 = 480dp wide.
    val ScreenFactor = 0.6


    // Bound to this composable's time in the composition, so a creation still running when the
    // dialog leaves the composition is cancelled with it.
    val scope    = rememberCoroutineScope()

        // Dark veil over the screen behind the dialog
        Surface(modifier = Modifier.fillMaxSize(),
            color = Color.Black.copy(alpha = 0.4F)
        ) {
            // Supplies maxWidth, the width limit that the panel's width is computed from.
            BoxWithConstraints {
                // The panel is clipped to 10dp corners, while its own shape uses 5 percent
                // corners.
                Surface(modifier = Modifier
                    .width((maxWidth.value * ScreenFactor).toFloat().dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                    shape = RoundedCornerShape(5),
                    color = Color.Black) {

                    // Surface lays out its content in a Box, so this row and the column below
                    // share the same space: the close button sits over the top-right corner of the
                    // form and does not push it down.
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top) {
                        // The negative x offset and positive y offset pull the icon in from the
                        // panel's right edge and down from its top.
                        Image(
                            painter = painterResource(R.drawable.ic_close),
                            contentDescription = null,
                            modifier = Modifier
                                .size(scaleSize(30).dp, scaleSize(30).dp)
                                .offset(x = -scaleSize(6).dp, y = scaleSize(6).dp)
                                .clickable {
                                    // The click sound plays before the dialog is closed, so it is
                                    // heard even though the view is removed.
                                    SoundManager.instance.playButton()
                                    appViewModel.clearOverlay()
                                }
                        )
                    }

                    // Outer column that holds the form between a top spacer and a bottom spacer.
                    Column(modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(scaleSize(8).dp))

                        Column(modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = scaleSize(8).dp, end = scaleSize(8).dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally) {

                            Text(stringResource(R.string.CREATE_PRIVATE_ROOM),
                                color = Color.White,
                                fontSize = scaleSize(22).sp,
                                fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center)
                            Spacer(modifier = Modifier.height(scaleSize(16).dp))
                            Text(stringResource(R.string.ROOM_NAME),
                                color = Color.White,
                                fontSize = scaleSize(15).sp,
                                fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.height(scaleSize(4).dp))

                            // The field always shows the view model's roomName, and each edit is
                            // written straight back to that state. Typed text appears only through
                            // this write.
                            RoundedTextField(appViewModel,
                                viewModel.roomName.value,
                                null,
                                Color.White,
                                valueDidChange = { viewModel.roomName.value = it })

                            Spacer(modifier = Modifier.height(scaleSize(16).dp))
                            Text(stringResource(R.string.AILEVEL),
                                color = Color.White,
                                fontSize = scaleSize(15).sp,
                                fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.height(scaleSize(4).dp))

                            // Options are listed in the order easy, normal, hard. The highlighted
                            // option is the index held in aiLevel, and the tapped index is passed
                            // to viewModel.setAiLevel.
                            OptionSelector(
                                listOf(stringResource(R.string.AI_EASY), stringResource(R.string.AI_NORMAL), stringResource(R.string.AI_HARD)),
                                viewModel.aiLevel.value,
                                scaleSize(18).toInt(),
                                Color.White,
                                Color.White,
                                Color.Black,
                                Color.Black
                            ) { index -> viewModel.setAiLevel(index) }

                            Spacer(modifier = Modifier.height(scaleSize(16).dp))

                            // Clipping comes before the border and the click handler, so the touch
                            // area and the ripple follow the circle. The padding comes last, so it
                            // sits inside the clickable bordered area.
                            Row(modifier = Modifier
                                .clip(CircleShape)
                                .border(scaleSize(3).dp, Color.White, CircleShape)
                                .clickable {
                                    SoundManager.instance.playButton()
                                    // The call is launched in the remembered scope because a click
                                    // handler cannot call a suspending function directly.
                                    scope.launch { viewModel.createGame() }
                                }
                                .padding(top = scaleSize(10).dp, bottom = scaleSize(10).dp, start = scaleSize(32).dp, end = scaleSize(32).dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically) {
                                // A Box stacks the spinner over the label instead of replacing it,
                                // so the button keeps the label's size while creating is true.
                                Box {
                                    Text(
                                        text = stringResource(R.string.CREATE),
                                        color = if (viewModel.creating.value) Color.Gray else Color.White,
                                        fontSize = scaleSize(18).sp,
                                        fontWeight = FontWeight.Bold)
                                    // The spinner is shown only while creating is true and is
                                    // centred on the grayed label.
                                    if (viewModel.creating.value)
                                        CircularProgressIndicator(
                                            modifier = Modifier
                                                .size(scaleSize(25).dp, scaleSize(25).dp)
                                                .align(Alignment.Center),
                                            color = Color.White)
                                }
                            }
                        }

                        // Bottom margin below the create button, matching the 16dp gaps used
                        // between the sections of the form.
                        Spacer(modifier = Modifier.height(scaleSize(16).dp))
                    }
                }
            }
        }
}
