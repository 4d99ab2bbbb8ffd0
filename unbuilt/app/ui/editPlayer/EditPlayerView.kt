/*
 * Draws a dimmed, centered overlay where the current player edits their name, country flag, avatar
 * and name color, and can copy their ID. The composable reads its form state from
 * EditPlayerViewModel (name, avatars, nameColors, the selected avatar and color, showDialog,
 * selectedPlayer) and reads the current player, accent color and overlay from AppViewModel. Taps
 * flow back into the view model through setName, selectAvatar, selectNameColor and the showDialog
 * flag. prepare runs when the screen enters composition, and clearSelection then release run when
 * it leaves. While showDialog is set, the form is swapped for CountryPickerView, and a non-null
 * selectedPlayer raises a confirm dialog whose OK button hands that player to submit.
 */
package app.ui.editPlayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.resources.ColorUtils
import app.resources.ResourceUtils
import app.ads.ScreenTracker
import app.ads.SoundManager
import app.ui.textfield.roundedTextField
import app.util.scaled
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R
import java.util.Locale
import kotlin.math.ceil
import kotlinx.coroutines.launch

/**
 * The AppViewModel is passed in by the caller. The EditPlayerViewModel defaults to whatever
 * viewModel() resolves for the current owner, so a caller can still supply its own instance.
 */
@Composable
fun EditPlayerView(
    appViewModel: AppViewModel,
    viewModel: EditPlayerViewModel = viewModel()
) {
    val vm = viewModel
    // This scope belongs to the composition, so work launched from the confirm button is cancelled
    // if the overlay leaves composition before it finishes.
    val scope = rememberCoroutineScope()
    // The form keeps this remembered state across recompositions, so its scroll offset survives
    // switches to and from the country picker.
    val scrollState = rememberScrollState()
    val clipboard = LocalClipboardManager.current
    val haptic = LocalHapticFeedback.current

    // Screen tracking
    LaunchedEffect(true) {
        // The key is the constant true, so tracking fires once each time the screen enters
        // composition, not on every recomposition.
        ScreenTracker.track("edit_player_view", "EditPlayerView")
    }

    // Prepare on enter, clean up on exit
    DisposableEffect(true) {
        // With a constant key, prepare runs once on entry. On exit, clearSelection runs before
        // release, so the selection is dropped while the view model is still usable.
        vm.prepare()
        onDispose {
            vm.clearSelection()
            vm.release()
        }
    }

    // The outer surface covers the whole screen in 40% black, dimming whatever lies behind the
    // edit box.
    Surface(modifier = Modifier.fillMaxSize(), color = Color.Black.copy(alpha = 0.4f)) {
        BoxWithConstraints {
            // The box size comes from the space available. For example, 780dp by 600dp of room
            // gives a 600dp high, 400dp wide box. boxWidth also sets the avatar and color item
            // sizes further down.
            val boxHeight = maxHeight / 1.3f
            val boxWidth = maxWidth / 1.5f

            Surface(
                modifier = Modifier.size(boxWidth, boxHeight).align(Alignment.Center),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // Swapping the scroll state means the picker starts from a fresh offset each time
                // it opens. The form keeps its own offset in scrollState for when the picker
                // closes.
                Column(
                    modifier = Modifier
                        // The country picker scrolls on its own state
                        .verticalScroll(if (vm.showDialog.value) rememberScrollState() else scrollState)
                        .padding(
                            top = scaled(16).dp,
                            bottom = scaled(16).dp,
                            start = scaled(16).dp,
                            end = scaled(16).dp
                        )
                ) {
                    // showDialog decides which content fills the box: the country picker when
                    // true, the edit form when false.
                    if (vm.showDialog.value) {
                        CountryPickerView(appViewModel, vm)
                        if (vm.selectedPlayer.value != null) {
                            // The confirm dialog appears only once the picker has put a player
                            // into selectedPlayer. Both dismissing the dialog and pressing Cancel
                            // just null that value, leaving the picker open.
                            AlertDialog(
                                onDismissRequest = { vm.selectedPlayer.value = null },
                                confirmButton = {
                                    Button(
                                        onClick = {
                                            scope.launch {
                                                // selectedPlayer is read again inside the coroutine,
                                                // so if it was cleared in the meantime nothing is
                                                // submitted.
                                                vm.selectedPlayer.value?.let { vm.submit(it) }
                                                // The value is cleared only after submit returns, so
                                                // the dialog stays up until then.
                                                vm.selectedPlayer.value = null
                                            }
                                        },
                                        colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.accentColor.value)
                                    ) { Text("OK") }
                                },
                                dismissButton = {
                                    Button(
                                        onClick = { vm.selectedPlayer.value = null },
                                        colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.accentColor.value)
                                    ) { Text("Cancel") }
                                },
                                text = { Text("Apply changes?") }
                            )
                        }
                    } else {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = scaled(20).dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(R.string.EDIT_PLAYER_NAME),
                                color = Color.White,
                                fontSize = scaled(16).sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center
                            ) {
                                // The check accepts any edit of up to 15 characters, and also any
                                // edit that makes the text shorter than the current value. For
                                // example, an 18-character name may be trimmed to 17 but not grown
                                // to 19. With a null current name the length counts as 0, so only
                                // text of 15 characters or fewer is accepted.
                                roundedTextField(appViewModel, vm.name.value, null, Color.White) { newName ->
                                    // Limit to 15 characters; longer text may only get shorter
                                    if (newName.length <= 15 || newName.length < (vm.name.value?.length ?: 0)) {
                                        vm.setName(newName)
                                    }
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(scaled(16).dp))
                        Divider(modifier = Modifier.height(scaled(1).dp).background(Color.White.copy(alpha = 0.5f)))

                        // Tapping anywhere on the flag row sets the same showDialog flag that
                        // switches the box to the country picker.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = scaled(20).dp)
                                .clickable { vm.showDialog.value = true },
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(R.string.EDIT_PLAYER_FLAG),
                                color = Color.White,
                                fontSize = scaled(16).sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            // The code is lowercased with Locale.ROOT so the lookup does not
                            // change with the device locale. A missing player or country code
                            // becomes an empty string.
                            val flagRes = ResourceUtils.flagResId(
                                appViewModel.player.value?.countryCode?.lowercase(Locale.ROOT) ?: "",
                                LocalContext.current
                            )
                            // A negative id means no flag resource was found. In that case the row
                            // shows only its label.
                            if (flagRes >= 0) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Center
                                ) {
                                    Image(
                                        painter = painterResource(flagRes),
                                        contentDescription = null,
                                        modifier = Modifier.size(scaled(50).dp, scaled(50).dp)
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(scaled(16).dp))
                        Divider(modifier = Modifier.height(scaled(1).dp).background(Color.White.copy(alpha = 0.5f)))

                        // The row count rounds up so leftovers get their own row. For example, 10
                        // avatars in 4 columns gives ceil(2.5) = 3 rows.
                        val avatarRows = ceil(vm.avatars.size.toDouble() / vm.columns)
                        val spacing = scaled(16)
                        // Each item gets an equal share of the box width after removing columns +
                        // 1 gaps. For example, a 400dp box with 4 columns and 16dp spacing gives
                        // (400 − 80) / 4 = 80dp. The name color swatches reuse this size.
                        val itemSize = (boxWidth.value - (vm.columns + 1) * spacing) / vm.columns

                        Column(modifier = Modifier.padding(top = scaled(16).dp)) {
                            Text(
                                text = stringResource(R.string.EDIT_PLAYER_AVATAR),
                                color = Color.White,
                                fontSize = scaled(16).sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Spacer(modifier = Modifier.height(scaled(16).dp))
                            for (row in 0 until avatarRows.toInt()) {
                                // Row r covers indices columns·r through columns·r + columns − 1.
                                // With 4 columns, row 2 spans 8..11.
                                val first = vm.columns * row
                                val last = first + (vm.columns - 1)
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    for (index in first..last) {
                                        // The last row may be incomplete
                                        if (index >= vm.avatars.size) break
                                        // An avatar is marked selected by equality with
                                        // selectedAvatar, which draws a white circular border
                                        // around it.
                                        val selected = vm.avatars[index] == vm.selectedAvatar.value
                                        Image(
                                            painter = painterResource(
                                                ResourceUtils.avatarResId(vm.avatars[index], LocalContext.current)
                                            ),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .size(itemSize.dp, itemSize.dp)
                                                .then(
                                                    if (selected) Modifier.border(scaled(5).dp, Color.White, CircleShape)
                                                    else Modifier
                                                )
                                                .clickable {
                                                    // The button sound plays before the selection is
                                                    // changed.
                                                    SoundManager.instance.playButton()
                                                    vm.selectAvatar(vm.avatars[index])
                                                }
                                        )
                                        Spacer(modifier = Modifier.width(spacing.dp))
                                    }
                                }
                                Spacer(modifier = Modifier.height(scaled(8).dp))
                            }
                        }

                        Spacer(modifier = Modifier.height(scaled(16).dp))
                        Divider(modifier = Modifier.height(scaled(1).dp).background(Color.White.copy(alpha = 0.5f)))

                        // The name color section is drawn only when there are at least two colors.
                        // With one or none there is nothing to choose between.
                        if (vm.nameColors.size > 1) {
                            // These rows are split the same way as the avatars, using the same
                            // column count.
                            val colorRows = ceil(vm.nameColors.size.toDouble() / vm.columns)
                            Column {
                                Spacer(modifier = Modifier.height(scaled(16).dp))
                                Text(
                                    text = stringResource(R.string.EDIT_PLAYER_NAMECOLOR),
                                    color = Color.White,
                                    fontSize = scaled(16).sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Spacer(modifier = Modifier.height(scaled(16).dp))
                                for (row in 0 until colorRows.toInt()) {
                                    val first = vm.columns * row
                                    val last = first + (vm.columns - 1)
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        for (index in first..last) {
                                            if (index >= vm.nameColors.size) break
                                            // A swatch is selected when its color string equals
                                            // selectedNameColor.
                                            val selected = vm.nameColors[index] == vm.selectedNameColor.value
                                            Box(
                                                modifier = Modifier
                                                    .size(itemSize.dp, itemSize.dp)
                                                    .clip(CircleShape)
                                                    .background(Color.DarkGray)
                                                    .then(
                                                        if (selected) Modifier.border(scaled(5).dp, Color.White, CircleShape)
                                                        else Modifier
                                                    )
                                                    .clickable {
                                                        SoundManager.instance.playButton()
                                                        vm.selectNameColor(vm.nameColors[index])
                                                    }
                                            ) {
                                                // Each swatch previews the word "Player" in its own
                                                // color, parsed from the string, on a dark gray
                                                // circle.
                                                Text(
                                                    text = "Player",
                                                    modifier = Modifier.align(Alignment.Center),
                                                    color = ColorUtils.parseColor(vm.nameColors[index]),
                                                    fontSize = scaled(16).sp,
                                                    fontWeight = FontWeight.SemiBold
                                                )
                                            }
                                            Spacer(modifier = Modifier.width(spacing.dp))
                                        }
                                    }
                                    Spacer(modifier = Modifier.height(scaled(8).dp))
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(scaled(16).dp))

                        // Tapping the ID copies it to the clipboard
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                // This copies the player ID, or an empty string when there is no
                                // player, and confirms with long-press haptic feedback.
                                clipboard.setText(AnnotatedString(appViewModel.player.value?.id ?: ""))
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "ID: " + (appViewModel.player.value?.id ?: ""),
                                color = Color.Gray,
                                fontSize = scaled(16).sp,
                                fontWeight = FontWeight.Normal
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // The gray-tinted copy icon sits next to the ID text to show that the
                            // row can be tapped.
                            Image(
                                imageVector = ImageVector.vectorResource(R.drawable.ic_baseline_content_copy_24),
                                contentDescription = null,
                                modifier = Modifier.size(scaled(20).dp, scaled(20).dp),
                                colorFilter = ColorFilter.tint(Color.Gray)
                            )
                        }
                    }
                }

                // Close button: leaves the country picker first, else closes the overlay
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The close button is laid out after the content column, so it draws over it.
                    // It is pinned to the top end of the box and nudged 6 scaled dp inward on each
                    // axis.
                    Image(
                        painter = painterResource(2131231239),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaled(30).dp, scaled(30).dp)
                            .offset(x = -scaled(6).dp, y = scaled(6).dp)
                            .clickable {
                                SoundManager.instance.playButton()
                                // Closing first backs out of the country picker to the form. Only
                                // when the form is showing does it clear the overlay.
                                if (vm.showDialog.value) {
                                    vm.showDialog.value = false
                                } else {
                                    appViewModel.clearOverlay()
                                }
                            }
                    )
                }
            }
        }
    }
}
