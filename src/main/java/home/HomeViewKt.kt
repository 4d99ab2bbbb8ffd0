/*
 * Draws the home screen and turns taps on it into calls on AppViewModel's navigation and overlay
 * state. While appViewModel.config is null or its event type is "update_required", Content fills
 * the middle of the screen. Otherwise the screen shows a local play button, an online play button
 * and a card image. Everything sits in one Box, so a child written later draws over earlier ones:
 * the title, then the main content, the corner icons, the player header and last the overlays.
 * Sizes scale either by the remembered ScreenScale factor or through scaleSize.
 */
package home

import app.about.AboutView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.nav.AppViewModel
import playerui.PlayerView
import app.editplayer.EditPlayerView
import link.LinkView
import ui.home.link.LinkViewModel

import com.velteno.jallalor.R

import components.AnimatedBox

import app.display.scaleSize

import app.core.ScreenScale

import app.releasenotes.ReleaseNotesView
import app.online.tournament.TournamentResultView

import app.ads.Analytics
import app.ads.SoundManager
import app.ads.ReviewPrompt
import services.Vibration

import app.ui.forceupdate.Content

/**
 * Reads appViewModel.config and appViewModel.overlay on every composition, so a change to either
 * recomposes this screen. It keeps its own state only in the two button flags and the remembered
 * scale.
 */
@Composable
fun HomeView(
    appViewModel: AppViewModel
)
{
    // Each button flag starts as true and is set to false by that button's tap. Nothing in this
    // function sets it back, so a button works again only after HomeView leaves composition and
    // returns.
    val showOnlinePlay = remember { mutableStateOf(true) }
    val showLocalPlay = remember { mutableStateOf( true ) }
    // Read once per entry into composition, so a later change to the scale is not picked up
    // until HomeView is recreated. Every offset and size below multiplies by it; a factor of 1.5
    // turns the 36dp title offset into 54dp.
    val versionTextScale = remember { ScreenScale.instance.scale }

    // The key is a constant, so recomposition does not log again. A new screen view is logged only
    // when HomeView enters composition anew.
    LaunchedEffect(true) {
        Analytics.logScreenView("home_view", "HomeView")
    }

    Box {
        // Written first in the Box, so Content and every overlay below draw on top of the title.
        Text(
            text = stringResource(id = R.string.GAME_NAME),
            modifier = Modifier
                .offset(x = (36 * versionTextScale).dp, y = (20 * versionTextScale).dp),
            color = Color.White,
            fontSize = (26 * versionTextScale).sp,
            fontFamily =
            FontFamily(
                Font(
                    R.font.artographie
                )
            ),
        )

        // The upgrade screen is shown while loading or when an update is required
        if ((appViewModel.config.value != null && appViewModel.config.value!!.event.type == "update_required")
            || appViewModel.config.value == null)
        {
            // Takes the place of both play buttons and the card image. For example, with config
            // still null, neither button exists to be tapped.
            Content(appViewModel = appViewModel)
        }
        else
        {
            // The Row fills the whole Box and centres its two buttons, then moves up by 50 scaled
            // units, for example 75dp at a scale of 1.5. This keeps the buttons clear of the cards
            // image along the bottom.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(y = -(50 * versionTextScale).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            )
            {
                // The flag is cleared before navigate, so the button is already disabled when
                // navigation begins.
                AnimatedBox(
                    isEnabled = showLocalPlay.value,
                    onClick = {
                        showLocalPlay.value = false
                        ReviewPrompt.instance.incrementTapCount()
                        SoundManager.instance.playButton()
                        Vibration.instance.vibrateOnTap()

                        appViewModel.navigate(AppViewModel.Scene.Local)
                    },
                    content =
                        {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            )
                            {

                                // Tint Unspecified leaves the drawable's own colours untouched
                                // instead of recolouring it with the current content colour.
                                Icon(
                                    painterResource(id = R.drawable.ic_home_device),
                                    contentDescription = null,
                                    modifier = Modifier.size(8.scaleSize().dp),
                                    tint = Color.Unspecified
                                )
                                // A Spacer with only padding has no content, so its width is both
                                // sides together: 24 scaled units on each side, 48 scaled units in
                                // total.
                                Spacer(modifier = Modifier.padding(horizontal = 24.scaleSize().dp) )
                                Text(
                                    text = stringResource(id = R.string.LOCAL),
                                    fontWeight = FontWeight.Bold,
                                    color = Color.White,
                                    fontSize = 24.scaleSize().sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                        },
                )

                // The gap between the two buttons also follows the remembered scale. A factor of 2
                // gives 240dp.
                Spacer(modifier = Modifier.width((120 * versionTextScale).dp))

                // Online play needs a loaded player. Until then the content is drawn at half
                // opacity and a tap gives no sound, vibration or navigation.
                AnimatedBox(
                    isEnabled = showOnlinePlay.value,
                    onClick = {
                        if (appViewModel.config.value != null)
                        {
                            // Cleared before the feedback calls and navigate, in the same order as
                            // the local button, so the button is already disabled when navigation
                            // starts.
                            showOnlinePlay.value = false
                            ReviewPrompt.instance.incrementTapCount()
                            SoundManager.instance.playButton()
                            Vibration.instance.vibrateOnTap()

                            appViewModel.navigate(AppViewModel.Scene.Online)
                        }
                    },
                    content =
                        {
                            Column(
                                modifier = Modifier
                                    .alpha(if (appViewModel.config.value != null ) 1f else 0.5f),
                                horizontalAlignment = Alignment.CenterHorizontally
                            )
                            {
                                // Set to a square of 100 scaled units on each side, which makes
                                // the online button much taller than the local button's 8-unit
                                // icon.
                                Image(
                                    painterResource(id = R.drawable.ic_online),
                                    contentDescription = null,
                                    modifier = Modifier.size(100.scaleSize().dp, 100.scaleSize().dp)
                                )
                                Spacer(modifier = Modifier.height(8.scaleSize().dp))
                                Text(
                                    text = stringResource(id = R.string.MULTIPLAYER),
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 18.scaleSize().sp,
                                    color = Color.White
                                )
                            }
                        }
                )
            }

            // Pinned to the bottom and given 45% of the Box height at full width. Crop fills that
            // area and cuts off whatever overflows. It lies inside the else branch, so it is
            // hidden while Content shows.
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Bottom
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_home_cards),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.45f),
                    contentScale = ContentScale.Crop
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        )
        {
            // The size is applied before the offset, so the image is measured at 100 scaled units
            // and then drawn 16 units to the right and 16 units up. At alpha 0.2 it sits faintly
            // in the bottom-left corner, under the player header that comes later.
            Image(
                painter = painterResource(R.drawable.ic_home),
                contentDescription = null,
                modifier = Modifier
                    .size((100 * versionTextScale).dp, (100 * versionTextScale).dp)
                    .offset(
                        x = (16 * versionTextScale).dp,
                        y = -(16 * versionTextScale).dp
                    ),
                alpha = 0.2f
            )
        }

        Column( // info
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.End
        )
        {
            // The click area comes after the offset in the modifier chain, so it moves with the
            // icon. A tap only sets the overlay to About, which makes the About AnimatedVisibility
            // further down fade in.
            Image(
                painter = painterResource(R.drawable.ic_about),
                contentDescription = null,
                modifier = Modifier
                    .size((40 * versionTextScale).dp, (40 * versionTextScale).dp)
                    .offset(x = -(25 * versionTextScale).dp, y = -(16 * versionTextScale).dp)
                    .clickable(
                        onClick =
                        {
                            appViewModel.setOverlay(AppViewModel.Scene.About)
                        }
                    )
            )
        }

        // The player header: avatar, flag, name, trophies and the edit icon
        PlayerView(appViewModel, Modifier.align(Alignment.BottomStart).padding(start = 36.scaleSize().dp, bottom = 12.scaleSize().dp))
        // Shows a result only when the player is loaded and has at least one tournament result,
        // and only the first result is passed on. Otherwise this overlay draws nothing here.
        if (appViewModel.overlay.value == AppViewModel.Scene.TournamentResult)
        {
            // If config is null, or its results list is empty, firstOrNull gives null and nothing
            // is drawn. With three results, only the first reaches TournamentResultView. This
            // overlay has no fade and appears or disappears at once.
            val tournamentResults = appViewModel.config.value?.tournamentResults
            tournamentResults?.firstOrNull()
                ?.let {
                    TournamentResultView(
                        appViewModel,
                        it
                    )
                }
        }

        // extras

        AnimatedVisibility(
            visible = appViewModel.overlay.value == AppViewModel.Scene.Link,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // viewModel returns the LinkViewModel kept by the nearest ViewModelStoreOwner. The
            // same instance comes back each time the Link overlay reappears, as long as that owner
            // lives. It is only requested while this content is composed.
            val linkViewModel = viewModel<LinkViewModel>()
            LinkView.render(appViewModel, linkViewModel)
        }
        // overlay holds one scene at a time, so at most one of these overlays is visible at once,
        // apart from the short span while one fades out as another fades in.
        AnimatedVisibility(
            visible = appViewModel.overlay.value == AppViewModel.Scene.About,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            AboutView(appViewModel)
        }
        AnimatedVisibility(
            visible = appViewModel.overlay.value == AppViewModel.Scene.ReleaseNotes,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // Drawn over everything before it in the Box, including the player header and the
            // corner icons.
            ReleaseNotesView(appViewModel)
        }
        AnimatedVisibility(
            visible = appViewModel.overlay.value == AppViewModel.Scene.EditPlayer,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // EditPlayer is the last child of the Box, so when shown it covers everything else on
            // the screen.
            EditPlayerView(appViewModel)
        }

    }
}
