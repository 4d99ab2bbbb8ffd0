/*
 * Shows a modal overlay for creating a private room: a dimmed full-screen backdrop, a centered
 * black dialog, and a form with a room-name field, a three-option level selector and a create
 * button. The four composables form one chain, each passing the same AppViewModel,
 * GarreVoViewModel and coroutine scope down to the next. Form state lives in GarreVoViewModel:
 * roomName is read and written directly, the selector reads maxPlayers and writes through
 * setMaxPlayers, and fillRequested drives the button's busy look. The close icon dismisses the
 * overlay through AppViewModel.clearOverlay, while the create button launches viewModel.createGame
 * in the remembered scope.
 */
package app.garrevo

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import com.velteno.jallalor.R
import fb.RoomNameField
import common.segmented.showSegments
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ui.metrics.scaledSize
import app.ads.SoundManager
import app.viewmodel.AppViewModel

@Composable
fun GarreVoCreateView(appViewModel: AppViewModel, viewModel: GarreVoViewModel) {
    // The scope is created once at the top and passed explicitly through every level, so inner
    // recompositions reuse the same scope rather than making their own.
    val scope = rememberCoroutineScope()
    // The 40% black fill covers the whole screen and dims whatever lies beneath, while the dialog
    // is drawn on top of it.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        GarreVoCreateContent(appViewModel, viewModel, scope)
    }
}

@Composable
private fun GarreVoCreateContent(appViewModel: AppViewModel, viewModel: GarreVoViewModel, scope: CoroutineScope) {
    // BoxWithConstraints supplies maxWidth for the dialog's width calculation; for example, 400dp
    // of available width gives a 240dp dialog.
    BoxWithConstraints {
        BoxWithConstraintsContent(appViewModel, viewModel, scope)
    }
}

/**
 * This is declared as an extension on BoxWithConstraintsScope so it can read maxWidth and use
 * align(Alignment.Center) without passing them in.
 */
@Composable
private fun BoxWithConstraintsScope.BoxWithConstraintsContent(appViewModel: AppViewModel, viewModel: GarreVoViewModel, scope: CoroutineScope) {
    // The dialog takes 60% of the available width
    Surface(
        modifier = Modifier
            .width((maxWidth.value * 0.6).toFloat().dp)
            .align(Alignment.Center)
            .clip(RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(5),
        color = Color.Black
    ) {
        RoomFormContent(appViewModel, viewModel, scope)
    }
}

@Composable
private fun RoomFormContent(appViewModel: AppViewModel, viewModel: GarreVoViewModel, scope: CoroutineScope) {
    // Close button, drawn over the form in the top end corner
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painterResource(R.drawable.ic_back),
            contentDescription = null,
            modifier = Modifier
                .size(scaledSize(30).dp, scaledSize(30).dp)
                .offset(-scaledSize(6).dp, scaledSize(6).dp)
                .clickable {
                    SoundManager.instance.playButton()
                    // Dismissal only clears the overlay; nothing in GarreVoViewModel is reset
                    // here, so the room name and the selected level keep their values.
                    appViewModel.clearOverlay()
                }
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(scaledSize(8).dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = scaledSize(8).dp, end = scaledSize(8).dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = stringResource(R.string.CREATE_PRIVATE_ROOM), color = Color.White, fontSize = scaledSize(22).sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(scaledSize(16).dp))
            Text(text = stringResource(R.string.ROOM_NAME), color = Color.White, fontSize = scaledSize(15).sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(scaledSize(4).dp))
            // The field shows the current roomName and writes each edit straight back into it, so
            // the text shown always comes from the view model.
            RoomNameField(appViewModel, viewModel.roomName.value, null, Color.White) { viewModel.roomName.value = it }
            Spacer(modifier = Modifier.height(scaledSize(16).dp))
            Text(text = stringResource(R.string.AILEVEL), color = Color.White, fontSize = scaledSize(15).sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(scaledSize(4).dp))
            // The selector takes three level labels, reads its current selection from maxPlayers
            // and reports the chosen segment to setMaxPlayers.
            showSegments(
                listOf(stringResource(R.string.AI_EASY), stringResource(R.string.AI_NORMAL), stringResource(R.string.AI_HARD)),
                viewModel.maxPlayers.value, scaledSize(18).toInt(), Color.White, Color.White, Color.Black, Color.Black
            ) { viewModel.setMaxPlayers(it) }
            Spacer(modifier = Modifier.height(scaledSize(16).dp))
            // This holds the state object rather than its value, so the reads of .value further
            // down recompose the button whenever fillRequested changes.
            val createEnabled = viewModel.fillRequested
            Row(
                modifier = Modifier
                    .clip(CircleShape)
                    .border(scaledSize(3).dp, Color.White, CircleShape)
                    .clickable {
                        SoundManager.instance.playButton()
                        // createGame runs in the scope remembered by GarreVoCreateView, so it
                        // is cancelled if this view leaves the composition while the call is still
                        // running.
                        scope.launch { viewModel.createGame() }
                    }
                    .padding(start = scaledSize(32).dp, top = scaledSize(10).dp, end = scaledSize(32).dp, bottom = scaledSize(10).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Box stacks the spinner, centered, over the label; when fillRequested is true
                // the label turns green and a white 25-unit spinner is drawn across it.
                Box {
                    Text(text = stringResource(R.string.CREATE), color = if (createEnabled.value) Color.Green else Color.White, fontSize = scaledSize(18).sp, fontWeight = FontWeight.Medium)
                    if (createEnabled.value) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(scaledSize(25).dp, scaledSize(25).dp)
                                .align(Alignment.Center),
                            color = Color.White
                        )
                    }
                }
            }
        }
        // This bottom gap matches the 16-unit gaps between the form sections, so the button does
        // not sit flush with the dialog's lower edge.
        Spacer(modifier = Modifier.height(scaledSize(16).dp))
    }
}
