/*
 * Builds the settings screen as a fixed bold title above a vertically scrolling list of labelled
 * rows: colour theme, deck style, six player names, and five segmented choices. Every control
 * reads the current value of a setting from settingsViewModel to mark what is selected, and on
 * input it calls the matching setter on the same view model. appViewModel is only read for
 * statusBarColor, which tints the text fields and segments, and is handed on to roundedTextField.
 * All dp and sp sizes go through DimensionUtils.scaled, so the spacing sums below are in scaled
 * units.
 */
package app.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velteno.jallalor.R
import app.settings.SettingsViewModel
import app.settings2.Preferences.DeckStyle
import app.ui.textfield.roundedTextField
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import common.segmented.showSegments
import common.ui.theme.CardColor
import app.ads.SoundManager

/**
 * Both view models are needed. settingsViewModel holds every value shown here, and appViewModel
 * only supplies the accent colour and is passed through to the name fields.
 */
@Composable
fun SettingsOptionsView(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
    // Only the inner Column scrolls, so this outer column keeps the title in place at the top
    // while the option rows move beneath it.
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.SETTINGS),
            color = Color.Black,
            fontSize = DimensionUtils.scaled(20).sp,
            fontWeight = FontWeight.Bold,
        )

        // rememberScrollState keeps the scroll offset across recompositions. Without it, a
        // selection that triggers a recomposition would jump the list back to the top.
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // The theme row puts the label on the left and the swatch grid on the right through
            // SpaceBetween. The remaining rows use the same padding of 16 at the sides and 20 on
            // top.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.THEME),
                    color = Color.Black,
                    fontSize = DimensionUtils.scaled(16).sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Column {
                    // Ten swatches are split into two rows of five. Each row is 5 × 50 + 4 × 4 =
                    // 266 scaled dp wide, because a spacer comes before every swatch except the
                    // first.
                    Row {
                        listOf(CardColor.Green, CardColor.Blue, CardColor.Red, CardColor.Purple, CardColor.Yellow)
                            .forEachIndexed { index, item ->
                                if (index > 0)
                                    Spacer(Modifier.width(DimensionUtils.scaled(4).dp))
                                // The selection is shown by opacity. The swatch equal to
                                // settingsViewModel.color.value is drawn at alpha 1.0 and every
                                // other swatch at 0.3. If the stored colour is not one of these
                                // ten, all swatches appear dimmed.
                                Box(
                                    Modifier
                                        .size(DimensionUtils.scaled(50).dp)
                                        .clip(CircleShape)
                                        .background(item.color.copy(alpha = if (settingsViewModel.color.value == item) 1.0f else 0.3f))
                                        .clickable {
                                            // The click sound plays before the colour is stored.
                                            // Both steps run on every tap, including a tap on the
                                            // swatch that is already selected.
                                            SoundManager.self().playButton()
                                            settingsViewModel.setColor(item)
                                        }
                                )
                            }
                    }
                    // An 8 scaled dp gap separates the two swatch rows vertically.
                    Spacer(Modifier.height(DimensionUtils.scaled(8).dp))
                    Row {
                        // The second row has the same layout and opacity rule as the first. Only
                        // its click handler differs.
                        listOf(CardColor.Gray, CardColor.Pink, CardColor.Orange, CardColor.Cyan, CardColor.Black)
                            .forEachIndexed { index, item ->
                                if (index > 0)
                                    Spacer(Modifier.width(DimensionUtils.scaled(4).dp))
                                Box(
                                    Modifier
                                        .size(DimensionUtils.scaled(50).dp)
                                        .clip(CircleShape)
                                        .background(item.color.copy(alpha = if (settingsViewModel.color.value == item) 1.0f else 0.3f))
                                        .clickable {
                                            // the black swatch is selected without a click sound
                                            if (item != CardColor.Black)
                                                SoundManager.self().playButton()
                                            // setColor runs for every swatch in this row, Black
                                            // included. Only the sound is conditional.
                                            settingsViewModel.setColor(item)
                                        }
                                )
                            }
                    }
                }
            }

            // The deck row offers three DeckStyle choices as round cropped images next to the
            // label.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.DECK),
                    color = Color.Black,
                    fontSize = DimensionUtils.scaled(16).sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Column {
                    Row {
                        // Each image stores its DeckStyle through setGameType. The image that
                        // matches gameType.value is drawn at full alpha and the others at 0.3.
                        // Unlike the colour swatches, these taps play no sound.
                        Image(
                            modifier = Modifier
                                .size(DimensionUtils.scaled(50).dp)
                                .clip(CircleShape)
                                .clickable { settingsViewModel.setGameType(DeckStyle.French) }
                                .alpha(if (settingsViewModel.gameType.value == DeckStyle.French) 1.0f else 0.3f),
                            painter = painterResource(2131231204),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                        )
                        // Fixed 4 scaled dp gaps separate the three deck images, giving 3 × 50 + 2
                        // × 4 = 158 scaled dp.
                        Spacer(Modifier.width(DimensionUtils.scaled(4).dp))
                        Image(
                            modifier = Modifier
                                .size(DimensionUtils.scaled(50).dp)
                                .clip(CircleShape)
                                .clickable { settingsViewModel.setGameType(DeckStyle.English) }
                                .alpha(if (settingsViewModel.gameType.value == DeckStyle.English) 1.0f else 0.3f),
                            painter = painterResource(2131231206),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.width(DimensionUtils.scaled(4).dp))
                        Image(
                            modifier = Modifier
                                .size(DimensionUtils.scaled(50).dp)
                                .clip(CircleShape)
                                .clickable { settingsViewModel.setGameType(DeckStyle.Simple) }
                                .alpha(if (settingsViewModel.gameType.value == DeckStyle.Simple) 1.0f else 0.3f),
                            painter = painterResource(2131231057),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }

            // The names section stacks its label above a two-by-three grid of text fields instead
            // of placing them side by side.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This column centres its children horizontally, so the label is wrapped in a
                // full-width Row with Start arrangement to keep it left-aligned.
                Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start) {
                    Text(
                        stringResource(R.string.AINAMES),
                        color = Color.Black,
                        fontSize = DimensionUtils.scaled(16).sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.height(DimensionUtils.scaled(16).dp))
                // The fields map to playerNames.value indices 0, 1 and 2 in the first row and 3, 4
                // and 5 in the second. The list must hold at least six entries or the index lookup
                // fails.
                Column {
                    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                        for (n in 0 until 3) {
                            if (n > 0)
                                // Spacers go only between fields, giving two 8 scaled dp gaps per
                                // row.
                                Spacer(Modifier.width(DimensionUtils.scaled(8).dp))
                            // weight(1f) makes the three fields share the row width equally once
                            // the spacers are taken out. The callback captures this iteration's n,
                            // so an edit in the second field calls setPlayerName(text, 1).
                            roundedTextField(
                                appViewModel,
                                settingsViewModel.playerNames.value[n],
                                null,
                                appViewModel.statusBarColor.value,
                                Modifier.weight(1f),
                                { settingsViewModel.setPlayerName(it, n) },
                            )
                        }
                    }
                    Spacer(Modifier.height(DimensionUtils.scaled(8).dp))
                    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                        // This loop covers indices 3 to 5, which is why the spacer test below is n
                        // > 3 rather than n > 0.
                        for (n in 3 until 6) {
                            if (n > 3)
                                Spacer(Modifier.width(DimensionUtils.scaled(8).dp))
                            roundedTextField(
                                appViewModel,
                                settingsViewModel.playerNames.value[n],
                                null,
                                appViewModel.statusBarColor.value,
                                Modifier.weight(1f),
                                { settingsViewModel.setPlayerName(it, n) },
                            )
                        }
                    }
                }
            }

            // The difficulty row shows three segments labelled easy, normal and hard, in that
            // order.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.AILEVEL),
                    color = Color.Black,
                    fontSize = DimensionUtils.scaled(16).sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // difficulty.value is passed as the selected segment, and the callback's value
                // goes straight to setDifficulty, so the stored number follows the order of the
                // label list. statusBarColor fills three colour slots and white the fourth.
                showSegments(
                    listOf(stringResource(R.string.AI_EASY), stringResource(R.string.AI_NORMAL), stringResource(R.string.AI_HARD)),
                    settingsViewModel.difficulty.value,
                    DimensionUtils.scaled(18).toInt(),
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    Color.White,
                    { settingsViewModel.setDifficulty(it) },
                )
            }

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.SPEED),
                    color = Color.Black,
                    fontSize = DimensionUtils.scaled(16).sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // This row works the same way for thinkDelay. The slow, normal and fast labels
                // line up with the values passed to and returned from showSegments.
                showSegments(
                    listOf(stringResource(R.string.SPEED_SLOW), stringResource(R.string.SPEED_NORMAL), stringResource(R.string.SPEED_FAST)),
                    settingsViewModel.thinkDelay.value,
                    DimensionUtils.scaled(18).toInt(),
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    Color.White,
                    { settingsViewModel.setThinkDelay(it) },
                )
            }

            // This row shows the AUTOMATICPASS label, but it reads and writes soundEnabled.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.AUTOMATICPASS),
                    color = Color.Black,
                    fontSize = DimensionUtils.scaled(16).sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // A Boolean is mapped onto two segments with YES at index 0. When soundEnabled is
                // true, segment 0 is selected. Tapping NO yields 1, and 1 == 0 is false, so
                // setSoundEnabled(false) is called.
                showSegments(
                    listOf(stringResource(R.string.YES), stringResource(R.string.NO)),
                    if (settingsViewModel.soundEnabled.value) 0 else 1,
                    DimensionUtils.scaled(18).toInt(),
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    Color.White,
                    { settingsViewModel.setSoundEnabled(it == 0) },
                )
            }

            // This row and the next add 20 scaled dp of bottom padding, which the earlier rows do
            // not have.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        bottom = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.PLAYSOUND),
                    color = Color.Black,
                    fontSize = DimensionUtils.scaled(16).sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The PLAYSOUND row uses the same YES-at-0 mapping, but the value it binds is
                // tutorialEnabled. Tapping YES calls setTutorialEnabled(true).
                showSegments(
                    listOf(stringResource(R.string.YES), stringResource(R.string.NO)),
                    if (settingsViewModel.tutorialEnabled.value) 0 else 1,
                    DimensionUtils.scaled(18).toInt(),
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    Color.White,
                    { settingsViewModel.setTutorialEnabled(it == 0) },
                )
            }

            // The HIDE_EMOJI row is bound to autoPlay.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DimensionUtils.scaled(16).dp,
                        top = DimensionUtils.scaled(20).dp,
                        bottom = DimensionUtils.scaled(20).dp,
                        end = DimensionUtils.scaled(16).dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.HIDE_EMOJI),
                    color = Color.Black,
                    fontSize = DimensionUtils.scaled(16).sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Here the mapping is reversed. When autoPlay is true, segment 1 (NO) is selected,
                // and tapping NO calls setAutoPlay(true), while tapping YES stores false. The
                // round trip stays consistent: reading false selects 0, and tapping 0 writes
                // false.
                showSegments(
                    listOf(stringResource(R.string.YES), stringResource(R.string.NO)),
                    if (settingsViewModel.autoPlay.value) 1 else 0,
                    DimensionUtils.scaled(18).toInt(),
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    appViewModel.statusBarColor.value,
                    Color.White,
                    { settingsViewModel.setAutoPlay(it == 1) },
                )
            }
        }
    }
}
