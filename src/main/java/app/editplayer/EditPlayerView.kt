/*
 * Shows a full-screen dimmed overlay with a centered black popup for editing the current player's
 * name, flag, avatar and name color, and for copying the player ID. The popup has two modes,
 * switched by viewModel.dialogVisible. When it is true, the popup shows FlagsView and, while
 * pendingFlag is set, a confirmation dialog. Otherwise it shows the editor rows. Edits go to
 * EditPlayerViewModel through onNameChanged, onAvatarSelected, onNameColorSelected and saveFlag,
 * while the flag image and the ID are read from appViewModel.config. The view model gets
 * onScreenShown when the view enters composition, and onScreenHidden followed by release when it
 * leaves.
 */
package app.editplayer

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
import com.velteno.jallalor.R
import app.ads.Analytics
import app.ads.SoundManager
import app.core.ColorPalette
import app.core.DrawableResolver
import app.display.scaleSize
import app.common.ui.RoundedTextField
import app.nav.AppViewModel
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.ceil

/**
 * appViewModel supplies the theme color for the buttons, the player config for the flag and ID,
 * and closeDialog. viewModel holds the editable state, and a caller may pass its own instance
 * instead of the default from viewModel().
 */
@Composable
/**
 * Popup dialog, to edit the current player
 */
fun EditPlayerView(
    appViewModel: AppViewModel,
    viewModel: EditPlayerViewModel = viewModel(),
) {
    // The OK button runs the flag save in a coroutine from this scope, which Compose cancels when
    // the view leaves composition.
    val scope = rememberCoroutineScope()
    // This is remembered at the top level, so the editor's scroll position survives a trip to the
    // flag list and back.
    val scrollState = rememberScrollState()
    val clipboardManager = LocalClipboardManager.current
    val hapticFeedback = LocalHapticFeedback.current
    // The constant key makes this run once each time the view enters composition, not on every
    // recomposition.
    LaunchedEffect(true) {
        Analytics.logScreenView("edit_player_view", "EditPlayerView")
    }
    // onScreenShown runs once on entry. On disposal, onScreenHidden is always called before
    // release.
    DisposableEffect(true) {
        viewModel.onScreenShown()
        onDispose {
            viewModel.onScreenHidden()
            viewModel.release()
        }
    }
    // A 40 percent black backdrop covers the whole screen behind the popup.
    val color = Color.Black.copy(alpha = 0.4f)
    Surface(
        Modifier.fillMaxSize(),
        color = color,
        content = {
            BoxWithConstraints {
                // that's the size of the popup frame
                val width = (maxWidth / 1.5f)
                // The popup is two thirds of the available width and about 77 percent of the
                // height; for example, 600 by 390 dp of space gives a 400 by 300 dp frame.
                val height = (maxHeight / 1.3f)
                // The Int overload of RoundedCornerShape takes a percentage, so the corners are 5
                // percent of the shape's size rather than 5 dp.
                Surface(Modifier.size(width, height).align(Alignment.Center), RoundedCornerShape(5), color = Color.Black) {
                    // the flag list scrolls on its own, the editor keeps its scroll position
                    val columnScrollState = if (viewModel.dialogVisible.value) rememberScrollState() else scrollState
                    // The scroll is applied before the padding, so the 16-unit inset scrolls along
                    // with the content.
                    val modifier = Modifier.verticalScroll(columnScrollState).padding(scaleSize(16).dp, scaleSize(16).dp, scaleSize(16).dp, scaleSize(16).dp)
                    Column(modifier) {
                        if (viewModel.dialogVisible.value) {
                            FlagsView(appViewModel = appViewModel, viewModel = viewModel)
                            // A non-null pendingFlag shows the confirmation dialog. Every way out
                            // of it (outside tap, Cancel or OK) resets it to null, which hides the
                            // dialog.
                            if (viewModel.pendingFlag.value != null) {
                                AlertDialog(
                                    onDismissRequest = {
                                        viewModel.pendingFlag.value = null
                                    },
                                    confirmButton = {
                                        Button(
                                            onClick = {
                                                scope.launch {
                                                    // The flag is read again inside the coroutine and
                                                    // null-checked, because pendingFlag may have been
                                                    // cleared before the coroutine runs.
                                                    val flag = viewModel.pendingFlag.value
                                                    if (flag != null) {
                                                        viewModel.saveFlag(flag)
                                                    }
                                                    // The flag is cleared only after saveFlag returns,
                                                    // so the confirmation dialog stays up until the save
                                                    // call finishes.
                                                    viewModel.pendingFlag.value = null
                                                }
                                            },
                                            colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.background.value)
                                        ) {
                                            Text("OK")
                                        }
                                    },
                                    dismissButton = {
                                        Button(
                                            onClick = {
                                                viewModel.pendingFlag.value = null
                                            },
                                            colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.background.value)
                                        ) {
                                            Text("Cancel")
                                        }
                                    },
                                    text = {
                                        Text("Save flag?")
                                    },
                                )
                            }
                        } else {
                            //
                            // Name
                            //
                            Row(
                                Modifier.fillMaxWidth().padding(top = scaleSize(20).dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The label sits at the left, and the text field is centered in
                                // the remaining width.
                                Text(stringResource(id = R.string.EDIT_PLAYER_NAME), color = Color.White, fontSize = scaleSize(16).sp, fontWeight = FontWeight.Medium)
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                    // For example, with a stored name of "Bob", an edit growing it
                                    // to 16 characters is dropped. If the stored name is already
                                    // 18 characters, an edit to 17 is accepted because it shortens
                                    // the name. A null stored name counts as length 0.
                                    RoundedTextField(appViewModel, viewModel.name.value, null, Color.White,
                                            valueDidChange = {
                                                // names above 15 characters may only get shorter
                                                if (it.length <= 15 || it.length < (viewModel.name.value?.length ?: 0)) {
                                                    // The field's value comes from viewModel.name, so an
                                                    // input that is not forwarded here leaves the field
                                                    // showing the previous text.
                                                    viewModel.onNameChanged(it)
                                                }
                                            })
                                }
                            }

                            Spacer(Modifier.height(scaleSize(16).dp))
                            // The thin separator is a Divider of one scaled unit with a
                            // half-transparent white background.
                            Divider(Modifier.height(scaleSize(1).dp).background(Color.White.copy(alpha = 0.5f)))

                            //
                            // Flag
                            //
                            Row(
                                Modifier.fillMaxWidth().padding(top = scaleSize(20).dp).clickable {
                                    // Tapping anywhere on the flag row switches the popup into
                                    // flag-list mode; the close button switches it back.
                                    viewModel.dialogVisible.value = true
                                },
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(stringResource(id = R.string.EDIT_PLAYER_FLAG), color = Color.White, fontSize = scaleSize(16).sp, fontWeight = FontWeight.Medium)

                                // Lowercasing with Locale.ROOT keeps the code independent of the
                                // device language, for example Turkish dotted and dotless i. A
                                // missing config or flag gives an empty code.
                                val code = appViewModel.config.value?.countryCode?.lowercase(Locale.ROOT)?:""
                                val drawable_id = DrawableResolver.getDrawableId(code, LocalContext.current)
                                // When the resolver returns a negative id, no image is drawn and
                                // the row shows only its label.
                                if ( drawable_id >= 0 ) {
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                        Image(painterResource(id = drawable_id), null, Modifier.size(scaleSize(50).dp, scaleSize(50).dp))
                                    }
                                }
                            }
                            Spacer(Modifier.height(scaleSize(16).dp))
                            Divider(Modifier.height(scaleSize(1).dp).background(Color.White.copy(alpha = 0.5f)))

                            //
                            // Avatar
                            //
                            // loop over number of rows
                            val rows = ceil(viewModel.avatars.size.toDouble() / viewModel.columns()).toInt()
                            // rows rounds up so a partial last row still gets drawn; for example,
                            // 10 avatars in 4 columns give ceil(2.5) = 3 rows.
                            val spacing = scaleSize(16)
                            // Cell size is the popup width minus one spacing per column plus one,
                            // split evenly. For example, a 400 dp width, 4 columns and a spacing
                            // of 16 give (400 - 80) / 4 = 80 dp per cell.
                            val itemSize = (width.value - (viewModel.columns() + 1) * spacing) / viewModel.columns()
                            Column(Modifier.padding(top = scaleSize(16).dp)) {
                                Text(stringResource(id = R.string.EDIT_PLAYER_AVATAR), color = Color.White, fontSize = scaleSize(16).sp, fontWeight = FontWeight.Medium)

                                Spacer(Modifier.height(scaleSize(16).dp))
                                // each row iterates over the columns
                                for (r in 0..rows - 1) {
                                    // Row r covers indices columns * r through columns * r +
                                    // columns - 1; with 4 columns, row 2 covers 8 to 11.
                                    val first = viewModel.columns() * r
                                    val last = first + (viewModel.columns() - 1)
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                        for (index in first..last) {
                                            // This break trims the partial last row; with 10
                                            // avatars, row 2 draws only indices 8 and 9.
                                            if (index >= viewModel.avatars.size) break
                                            // The avatar whose value equals selectedAvatar gets a
                                            // white circular border of 5 scaled units.
                                            val selected = viewModel.avatars[index] == viewModel.selectedAvatar.value
                                            Image(
                                                painterResource(id = DrawableResolver.resolveOrPlaceholder(viewModel.avatars[index], LocalContext.current)),
                                                null,
                                                Modifier.size(itemSize.dp, itemSize.dp)
                                                    .then(if (selected) Modifier.border(scaleSize(5).dp, Color.White, CircleShape) else Modifier)
                                                    .clickable {
                                                        // The click sound plays before the view model is
                                                        // told. The highlight moves only when the view
                                                        // model's selectedAvatar changes.
                                                        SoundManager.instance.playButton()
                                                        viewModel.onAvatarSelected(viewModel.avatars[index])
                                                    }
                                            )
                                            // A spacer follows every cell, including the last one
                                            // in a row, which matches the extra spacing counted in
                                            // itemSize.
                                            Spacer(Modifier.width(spacing.dp))
                                        }
                                    }
                                    // The gap between avatar rows is half the horizontal spacing.
                                    Spacer(Modifier.height(scaleSize(8).dp))
                                }
                            }

                            Spacer(Modifier.height(scaleSize(16).dp))
                            Divider(Modifier.height(scaleSize(1).dp).background(Color.White.copy(alpha = 0.5f)))
                            // The name-color section is skipped entirely when there are zero or
                            // one colors.
                            if ( viewModel.nameColors.size > 1 ) {
                                //
                                // name color
                                //
                                // loop over number of rows
                                val rows = ceil(viewModel.nameColors.size.toDouble() / viewModel.columns()).toInt()
                                Column {
                                    Spacer(Modifier.height(scaleSize(16).dp))
                                    Text(stringResource(id = R.string.EDIT_PLAYER_NAMECOLOR), color = Color.White, fontSize = scaleSize(16).sp, fontWeight = FontWeight.Medium)
                                    Spacer(Modifier.height(scaleSize(16).dp))
                                    // each row iterates over the columns
                                    for (r in 0..rows - 1) {
                                        // This grid uses the same column count and itemSize as the
                                        // avatar grid, so both grids have equal cells.
                                        val first = viewModel.columns() * r
                                        val last = first + (viewModel.columns() - 1)
                                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                            for (index in first..last) {
                                                if (index >= viewModel.nameColors.size) break
                                                // Selection is an equality test against
                                                // selectedNameColor, as for avatars.
                                                val selected = viewModel.nameColors[index] == viewModel.selectedNameColor.value
                                                // Each cell is a dark gray circle, clipped before
                                                // its background so the gray fills only the circle.
                                                Box(
                                                    Modifier.size(itemSize.dp, itemSize.dp).clip(CircleShape)
                                                        .background(Color.DarkGray)
                                                        .then(if (selected) Modifier.border(scaleSize(5).dp, Color.White, CircleShape) else Modifier)
                                                        .clickable {
                                                            SoundManager.instance.playButton()
                                                            // The new color takes effect only through
                                                            // onNameColorSelected; the view reads the selection
                                                            // back from selectedNameColor.
                                                            viewModel.onNameColorSelected(viewModel.nameColors[index])
                                                        }
                                                ) {
                                                    // The word "Player" is drawn in the cell's color,
                                                    // resolved by ColorPalette.colorOf, as a preview of
                                                    // the name color.
                                                    Text(
                                                        "Player",
                                                        Modifier.align(Alignment.Center),
                                                        color = ColorPalette.colorOf(viewModel.nameColors[index]),
                                                        fontSize = scaleSize(16).sp,
                                                        fontWeight = FontWeight.Medium
                                                    )
                                                }
                                                Spacer(Modifier.width(spacing.dp))
                                            }
                                        }
                                        // The vertical gap after each color row matches the gap in
                                        // the avatar grid.
                                        Spacer(Modifier.height(scaleSize(8).dp))
                                    }
                                }
                            }

                            Spacer(Modifier.height(scaleSize(16).dp))
                            // tapping the ID copies it to the clipboard
                            Row(
                                Modifier.fillMaxWidth().clickable {
                                    // A missing config or ID copies an empty string. The LongPress
                                    // haptic gives the user tactile confirmation of the copy.
                                    clipboardManager.setText(AnnotatedString(appViewModel.config.value?.id ?: ""))
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                },
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The ID text uses the same empty fallback as the copied value, so
                                // the text shown and the text copied always agree.
                                Text("ID: ${appViewModel.config.value?.id ?: ""}", color = Color.Gray, fontSize = scaleSize(16).sp, fontWeight = FontWeight.Light)
                                Spacer(Modifier.width(6.dp))
                                Image(
                                    ImageVector.vectorResource(id = R.drawable.ic_baseline_content_copy_24),
                                    null,
                                    Modifier.size(scaleSize(20).dp, scaleSize(20).dp),
                                    colorFilter = ColorFilter.tint(Color.Gray)
                                )
                            }
                        }
                    }
                    // close button: leaves the flag list first, then the popup
                    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        // Surface stacks its children, so this full-size row is drawn over the
                        // scrolling column. The offset moves the icon 6 scaled units left and down
                        // from the top-right corner.
                        Image(
                            painterResource(id = R.drawable.ic_close),
                            null,
                            Modifier.size(scaleSize(30).dp, scaleSize(30).dp)
                                .offset(-scaleSize(6).dp, scaleSize(6).dp)
                                .clickable {
                                    SoundManager.instance.playButton()
                                    // In flag-list mode, a tap only returns to the editor and
                                    // leaves the popup open.
                                    if (viewModel.dialogVisible.value) {
                                        viewModel.dialogVisible.value = false
                                    } else {
                                        // Outside flag-list mode, the tap asks appViewModel to
                                        // close the popup.
                                        appViewModel.clearOverlay()
                                    }
                                }
                        )
                    }
                }

            }
        }
    )
}
