/*
 * Builds a scrollable settings screen in Compose in which every control reads its current value
 * from SettingsViewModel and writes changes back through one of that model's setters. A fixed
 * title sits above a scrolling column of labelled rows: a ten-swatch color grid, three deck
 * images, six name fields, three-way selectors for AI level and speed, and three YES/NO selectors.
 * The selected option is shown either by opacity or by the index handed to OptionSelector, so this
 * function keeps no copy of any setting; only the scroll position is remembered locally.
 * AppViewModel supplies the background color used by the text fields and selectors.
 */
package ui.settings.options

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velteno.jallalor.R

import app.ads.SoundManager
import app.common.ui.OptionSelector
import app.common.ui.RoundedTextField
import app.display.scaleSize
import app.nav.AppViewModel
import app.settings.GameSettings
import app.settings.ui.SettingsViewModel
import ui.theme.PlayerColor

/**
 * Settings come from settingsViewModel, while appViewModel.background.value colors the fields and
 * selectors and appViewModel itself is handed to each RoundedTextField. Each control's look is
 * computed from a `.value` read during composition, so what is drawn reflects the view model's
 * values at the time this function runs.
 */
@Composable
fun SettingsOptionsView(
    appViewModel: AppViewModel,
    settingsViewModel: SettingsViewModel
) {
    // The outer column fills the available height and does not scroll, so the title above stays in
    // place while only the inner column scrolls.
    Column(
        modifier = Modifier
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title uses fixed black rather than the chosen theme color, so picking a swatch never
        // changes it.
        Text(
            text = stringResource(R.string.SETTINGS),
            color = Color.Black,
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold
        )

        // rememberScrollState keeps the scroll offset across recompositions, so changing a setting
        // does not snap the list back to the top.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
        ) {
            // SpaceBetween pushes the label to the start edge and the swatch grid to the end edge.
            // The deck, AI level, speed and toggle rows below repeat the same padding and
            // alignment.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = scaleSize(16).dp, top = scaleSize(20).dp, end = scaleSize(16).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Section labels use scaleSize(16) at medium weight, against the title's
                // scaleSize(20) bold, and every label below repeats this style.
                Text(
                    text = stringResource(R.string.THEME),
                    color = Color.Black,
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Medium
                )

                // The ten swatches sit in two rows of five. Each row is five scaleSize(50) circles
                // wide plus four scaleSize(4) gaps, and the two rows are separated by a
                // scaleSize(8) spacer.
                Column {
                    Row {
                        // clip(CircleShape) comes before background, so the fill is painted as a
                        // circle. The swatch equal to themeColor.value draws at alpha 1.0 and
                        // every other swatch at 0.3; for example, with themeColor Blue, Green
                        // shows at 0.3 and Blue at 1.0. testTag gives UI tests a fixed name to
                        // find each swatch by.
                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Green")
                                .background(
                                    PlayerColor.Green.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Green) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    // The button sound plays on every tap, even on the swatch that
                                    // is already selected, and setThemeColor is then called again
                                    // with that same color.
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Green)
                                }
                        ) {}

                        // Each gap between swatches is a fixed-width Spacer, so a row's width
                        // grows only by adding boxes and spacers.
                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Blue")
                                .background(
                                    PlayerColor.Blue.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Blue) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Blue)
                                }
                        ) {}

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Red")
                                .background(
                                    PlayerColor.Red.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Red) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Red)
                                }
                        ) {}

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Purple")
                                .background(
                                    PlayerColor.Purple.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Purple) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Purple)
                                }
                        ) {}

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        // Yellow closes the first row of five, and the second row below holds the
                        // other five colors.
                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Yellow")
                                .background(
                                    PlayerColor.Yellow.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Yellow) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Yellow)
                                }
                        ) {}
                    }

                    // This vertical spacer separates the two swatch rows, matching the
                    // scaleSize(8) gap used between the rows of name fields.
                    Spacer(modifier = Modifier.height(scaleSize(8).dp))

                    // The second row repeats the first row's pattern. Adding a color means adding
                    // a Box whose testTag, alpha comparison and setThemeColor call all name the
                    // same PlayerColor, otherwise the highlighted swatch and the stored value
                    // disagree.
                    Row {
                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Gray")
                                .background(
                                    PlayerColor.Gray.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Gray) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Gray)
                                }
                        ) {}

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Pink")
                                .background(
                                    PlayerColor.Pink.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Pink) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Pink)
                                }
                        ) {}

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Orange")
                                .background(
                                    PlayerColor.Orange.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Orange) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Orange)
                                }
                        ) {}

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Cyan")
                                .background(
                                    PlayerColor.Cyan.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Cyan) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Cyan)
                                }
                        ) {}

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Box(
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .testTag("theme_Black")
                                .background(
                                    PlayerColor.Black.color.copy(
                                        alpha = if (settingsViewModel.themeColor.value == PlayerColor.Black) 1.0f else 0.3f
                                    )
                                )
                                .clickable {
                                    // As in every swatch, the sound call comes before the setter;
                                    // the deck images below call only their setter.
                                    SoundManager.instance.playButton()
                                    settingsViewModel.setThemeColor(PlayerColor.Black)
                                }
                        ) {}
                    }
                }
            }

            // The deck row uses the same layout as the theme row, but with a single row of three
            // images.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = scaleSize(16).dp, top = scaleSize(20).dp, end = scaleSize(16).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.DECK),
                    color = Color.Black,
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Medium
                )

                Column {
                    Row {
                        // ContentScale.Crop fills the scaleSize(50) circle with the image. alpha
                        // only dims the drawing, so a dimmed image stays clickable, and the image
                        // equal to deck.value is drawn at 1.0 while the others are drawn at 0.3.
                        // Unlike the swatches, these taps call setDeck without playing the button
                        // sound.
                        Image(
                            painter = painterResource(R.drawable.fr),
                            contentDescription = null,
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .clickable { settingsViewModel.setDeck(GameSettings.DeckType.French) }
                                .alpha(if (settingsViewModel.deck.value == GameSettings.DeckType.French) 1.0f else 0.3f),
                            contentScale = ContentScale.Crop
                        )

                        // The deck images use the same scaleSize(4) gap as the theme swatches.
                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        Image(
                            painter = painterResource(R.drawable.gb),
                            contentDescription = null,
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .clickable { settingsViewModel.setDeck(GameSettings.DeckType.English) }
                                .alpha(if (settingsViewModel.deck.value == GameSettings.DeckType.English) 1.0f else 0.3f),
                            contentScale = ContentScale.Crop
                        )

                        Spacer(modifier = Modifier.width(scaleSize(4).dp))

                        // The Simple deck comes third. Each image's clickable sets the same
                        // DeckType that its alpha line compares against, and the two must be kept
                        // in step when decks are added or reordered.
                        Image(
                            painter = painterResource(R.drawable.cd_si),
                            contentDescription = null,
                            modifier = Modifier
                                .size(scaleSize(50).dp)
                                .clip(CircleShape)
                                .clickable { settingsViewModel.setDeck(GameSettings.DeckType.Simple) }
                                .alpha(if (settingsViewModel.deck.value == GameSettings.DeckType.Simple) 1.0f else 0.3f),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // The names block is a Column rather than a Row, so its label sits above the fields
            // instead of beside them.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = scaleSize(16).dp, top = scaleSize(20).dp, end = scaleSize(16).dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This Row sets no width, so it is only as wide as its text, and the parent's
                // CenterHorizontally places the label in the middle.
                Row(
                    modifier = Modifier.fillMaxHeight(),
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.AINAMES),
                        color = Color.Black,
                        fontSize = scaleSize(16).sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                // A scaleSize(16) gap separates the label from the first row of fields.
                Spacer(modifier = Modifier.height(scaleSize(16).dp))

                // Six fields sit in two rows of three. Each field reads aiNames.value at some
                // index and passes that same index to setAiName, so field n edits slot n. Any
                // reordering must keep these pairs matched, and the value must supply an entry at
                // each of the indices 0 through 5.
                Column {
                    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                        // weight(1.0f) on all three fields splits the width left after the two
                        // spacers equally. For a row of width W, each field gets W minus two
                        // scaleSize(8) gaps, divided by three. This field shows aiNames.value[0],
                        // and the lambda forwards its argument together with slot 0.
                        RoundedTextField(
                            appViewModel,
                            settingsViewModel.aiNames.value[0],
                            null,
                            appViewModel.background.value,
                            Modifier.weight(1.0f)
                        ) { settingsViewModel.setAiName(it, 0) }

                        Spacer(modifier = Modifier.width(scaleSize(8).dp))

                        // The second field follows the same pattern as the first, using slot 1 for
                        // both the read and the write.
                        RoundedTextField(
                            appViewModel,
                            settingsViewModel.aiNames.value[1],
                            null,
                            appViewModel.background.value,
                            Modifier.weight(1.0f)
                        ) { settingsViewModel.setAiName(it, 1) }

                        Spacer(modifier = Modifier.width(scaleSize(8).dp))

                        RoundedTextField(
                            appViewModel,
                            settingsViewModel.aiNames.value[2],
                            null,
                            appViewModel.background.value,
                            Modifier.weight(1.0f)
                        ) { settingsViewModel.setAiName(it, 2) }
                    }

                    // The two rows of name fields are separated by scaleSize(8), the same size as
                    // the horizontal gaps between fields.
                    Spacer(modifier = Modifier.height(scaleSize(8).dp))

                    // The second row covers slots 3, 4 and 5 and is laid out the same way as the
                    // first.
                    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                        RoundedTextField(
                            appViewModel,
                            settingsViewModel.aiNames.value[3],
                            null,
                            appViewModel.background.value,
                            Modifier.weight(1.0f)
                        ) { settingsViewModel.setAiName(it, 3) }

                        Spacer(modifier = Modifier.width(scaleSize(8).dp))

                        RoundedTextField(
                            appViewModel,
                            settingsViewModel.aiNames.value[4],
                            null,
                            appViewModel.background.value,
                            Modifier.weight(1.0f)
                        ) { settingsViewModel.setAiName(it, 4) }

                        Spacer(modifier = Modifier.width(scaleSize(8).dp))

                        // Slot 5 is the highest index read here. The field shows aiNames.value[5],
                        // and each edit goes to setAiName with 5.
                        RoundedTextField(
                            appViewModel,
                            settingsViewModel.aiNames.value[5],
                            null,
                            appViewModel.background.value,
                            Modifier.weight(1.0f)
                        ) { settingsViewModel.setAiName(it, 5) }
                    }
                }
            }

            // The AI level row keeps the standard layout: label at the start, selector at the end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = scaleSize(16).dp, top = scaleSize(20).dp, end = scaleSize(16).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.AILEVEL),
                    color = Color.Black,
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Medium
                )

                // aiLevel.value is passed unchanged as the selected index, and the callback's
                // argument goes straight to setAiLevel. The stored level therefore equals the
                // label's position: 0 for easy, 1 for normal, 2 for hard. The same background
                // color fills the three middle color arguments, and white is the last one.
                OptionSelector(
                    listOf(
                        stringResource(R.string.AI_EASY),
                        stringResource(R.string.AI_NORMAL),
                        stringResource(R.string.AI_HARD)
                    ),
                    settingsViewModel.aiLevel.value,
                    scaleSize(18).toInt(),
                    appViewModel.background.value,
                    appViewModel.background.value,
                    appViewModel.background.value,
                    Color.White
                ) { settingsViewModel.setAiLevel(it) }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = scaleSize(16).dp, top = scaleSize(20).dp, end = scaleSize(16).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The speed label follows the shared label style.
                Text(
                    text = stringResource(R.string.SPEED),
                    color = Color.Black,
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Medium
                )

                // Speed works like AI level: the stored value is the index itself, 0 for slow, 1
                // for normal, 2 for fast. Reordering the labels would change what each stored
                // number means.
                OptionSelector(
                    listOf(
                        stringResource(R.string.SPEED_SLOW),
                        stringResource(R.string.SPEED_NORMAL),
                        stringResource(R.string.SPEED_FAST)
                    ),
                    settingsViewModel.speed.value,
                    scaleSize(18).toInt(),
                    appViewModel.background.value,
                    appViewModel.background.value,
                    appViewModel.background.value,
                    Color.White
                ) { settingsViewModel.setSpeed(it) }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = scaleSize(16).dp, top = scaleSize(20).dp, end = scaleSize(16).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The selector after this label turns the boolean into an index. automaticPass
                // true selects 0 and false selects 1, and a tap stores it == 0. For example, with
                // automaticPass false the NO entry is highlighted, and tapping YES stores true.
                Text(
                    text = stringResource(R.string.AUTOMATICPASS),
                    color = Color.Black,
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Medium
                )

                // Index 0 is YES, index 1 is NO
                OptionSelector(
                    listOf(
                        stringResource(R.string.YES),
                        stringResource(R.string.NO)
                    ),
                    if (!settingsViewModel.automaticPass.value) 1 else 0,
                    scaleSize(18).toInt(),
                    appViewModel.background.value,
                    appViewModel.background.value,
                    appViewModel.background.value,
                    Color.White
                ) { settingsViewModel.setAutomaticPass(it == 0) }
            }

            // This row adds bottom padding of scaleSize(20) on top of its top padding. The gap
            // between it and the next row is therefore twice the gap between the earlier rows.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = scaleSize(16).dp,
                        top = scaleSize(20).dp,
                        end = scaleSize(16).dp,
                        bottom = scaleSize(20).dp
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The following selector uses the automatic-pass mapping: playSound false selects
                // index 1, and tapping index 0 stores true while any other index stores false.
                Text(
                    text = stringResource(R.string.PLAYSOUND),
                    color = Color.Black,
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Medium
                )

                OptionSelector(
                    listOf(
                        stringResource(R.string.YES),
                        stringResource(R.string.NO)
                    ),
                    if (!settingsViewModel.playSound.value) 1 else 0,
                    scaleSize(18).toInt(),
                    appViewModel.background.value,
                    appViewModel.background.value,
                    appViewModel.background.value,
                    Color.White
                ) { settingsViewModel.setPlaySound(it == 0) }
            }

            // Bottom padding here leaves scaleSize(20) of space after the last row, at the end of
            // the scrolling list.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = scaleSize(16).dp,
                        top = scaleSize(20).dp,
                        end = scaleSize(16).dp,
                        bottom = scaleSize(20).dp
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // For example, with emojiEnabled true the selector below shows index 1 (NO).
                // Tapping YES, index 0, calls setEmojiEnabled(false).
                Text(
                    text = stringResource(R.string.HIDE_EMOJI),
                    color = Color.Black,
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Medium
                )

                // Here index 1 (NO, emoji not hidden) stands for emojiEnabled true, and only
                // tapping index 1 stores true. This runs opposite to the two YES/NO rows above, so
                // the mapping cannot be copied between rows unchanged.
                OptionSelector(
                    listOf(
                        stringResource(R.string.YES),
                        stringResource(R.string.NO)
                    ),
                    if (settingsViewModel.emojiEnabled.value) 1 else 0,
                    scaleSize(18).toInt(),
                    appViewModel.background.value,
                    appViewModel.background.value,
                    appViewModel.background.value,
                    Color.White
                ) { settingsViewModel.setEmojiEnabled(it == 1) }
            }
        }
    }
}
