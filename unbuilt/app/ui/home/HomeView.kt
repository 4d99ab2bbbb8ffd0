/*
 * Draws the home screen as one stacked Box: a title, then either the update screen or the solo and
 * multiplayer choices with a dealer picture, then a faint trophy, an info button and overlays.
 * Everything it shows is chosen from three AppViewModel states: playerState, bannerVisible and
 * overlayState. Taps record a review tap, play a button sound, and then call navigateTo for a new
 * scene or showOverlay for a layer. Later children of the Box draw above earlier ones, so the
 * overlays at the end cover the menu.
 */
package app.ui.home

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads.ReviewPrompter
import app.ads.ScreenTracker
import app.ads.SoundManager
import app.about.AboutView
import app.forceupdate.ForceUpdateView
import app.releasenotes.ReleaseNotesView
import app.ui.animated.AnimatedBox
import app.ui.metrics.DimensionUtils
import app.ui.scale.UiScale
import app.viewmodel.AppViewModel
import app.online.tournament.TournamentResultContent
import ui.home.link.LinkView
import com.velteno.jallalor.R

@Composable
fun HomeView(appViewModel: AppViewModel) {
    // Each flag starts true and is set false only in its own click handler, so AnimatedBox hides
    // the tapped choice. remember keeps the value across recompositions; it starts over only when
    // HomeView re-enters composition.
    var soloContentDisplayed by remember { mutableStateOf(true) }
    var multiContentDisplayed by remember { mutableStateOf(true) }

    // The scale is read once and remembered, so later changes to UiScale.current.scale do not
    // reach this screen. With a scale of 1.5, the title is offset 54 by 30 dp and drawn at 39 sp.
    val scale = remember { UiScale.current.scale }

    // The constant key makes this run once each time HomeView enters composition, not on every
    // recomposition.
    LaunchedEffect(true) {
        ScreenTracker.track("home_view", "HomeView")
    }

    Box {
        //top title
        Text(
            text = stringResource(id = R.string.GAME_NAME),
            modifier = Modifier
                .offset(x = (36 * scale).dp, y = (20 * scale).dp),
            color = Color.White,
            fontSize = (26 * scale).sp,
            fontFamily = FontFamily(Font(R.font.artographie))
        )

        //versions etc
        val playerData = appViewModel.playerState.value
        // The branches are checked in order, so an update_required event wins even when the banner
        // is hidden. The menu shows only when bannerVisible is exactly false; true or null falls
        // through to the else branch.
        when {
            playerData?.event?.type == "update_required" -> {
                ForceUpdateView(appViewModel)
            }

            //non-force update content
            appViewModel.bannerVisible.value == false -> {
                // The row fills the screen and is shifted up by 50 times the scale, so the choices
                // sit above the center. At a scale of 1 that is 50 dp.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .offset(y = -(50 * scale).dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The click hides the choice, counts a tap for the review prompt, plays the
                    // sound, and then switches to the Local scene.
                    AnimatedBox(
                        isVisible = soloContentDisplayed,
                        content = HomeViewComposables.soloPlayContent,
                        onClick = {
                            soloContentDisplayed = false
                            ReviewPrompter.getLazyInstance().incrementTapCount()
                            SoundManager.getInstanceLazy().playButton()
                            appViewModel.navigateTo(AppViewModel.Scene.Local)
                        }
                    )

                    // This leaves a gap of 120 times the scale between the two choices, which is
                    // 180 dp at a scale of 1.5.
                    Spacer(modifier = Modifier.width((120 * scale).dp))

                    // Multiplayer is drawn at half opacity when playerState is null, and its click
                    // is ignored then. Both checks read playerState when they run, so the choice
                    // becomes active as soon as player data arrives.
                    AnimatedBox(
                        isVisible = multiContentDisplayed,
                        content = {
                            val isSignedIn = appViewModel.playerState.value != null
                            val alpha = if (isSignedIn) 1f else 0.5f
                            Column(
                                modifier = Modifier.alpha(alpha),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The icon and text sizes here come from
                                // DimensionUtils.scaleFontSize, not from the remembered scale used
                                // elsewhere in this view.
                                Image(
                                    painter = painterResource(R.drawable.ic_multiplayer),
                                    contentDescription = null,
                                    modifier = Modifier.size(
                                        DimensionUtils.scaleFontSize(100).dp,
                                        DimensionUtils.scaleFontSize(100).dp
                                    )
                                )
                                Spacer(modifier = Modifier.height(DimensionUtils.scaleFontSize(8).dp))
                                Text(
                                    text = stringResource(id = R.string.MULTIPLAYER),
                                    color = Color.White,
                                    fontSize = DimensionUtils.scaleFontSize(18).sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        },
                        onClick = {
                            if (appViewModel.playerState.value != null) {
                                // This runs only when signed in, so a tap while signed out leaves
                                // the choice visible and plays no sound.
                                multiContentDisplayed = false
                                ReviewPrompter.getLazyInstance().incrementTapCount()
                                SoundManager.getInstanceLazy().playButton()
                                appViewModel.navigateTo(AppViewModel.Scene.Online)
                            }
                        }
                    )
                }

                // The dealer picture is pinned to the bottom at 45% of the height. FillHeight
                // scales it to that height, which can crop its sides on narrow screens.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Bottom
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.dealer),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(0.45f),
                        contentScale = ContentScale.FillHeight
                    )
                }
            }

            else -> {
                // A null or true bannerVisible also lands here and shows the update screen.
                ForceUpdateView(appViewModel)
            }
        }

        //trophy
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // The trophy is decorative: it sits bottom-left at 0.2 alpha, moved 16 times the scale
            // inward from the edges, and has no click.
            Image(
                painter = painterResource(R.drawable.ic_cup_yellow),
                contentDescription = null,
                modifier = Modifier
                    .size((100 * scale).dp, (100 * scale).dp)
                    .offset(x = (16 * scale).dp, y = -(16 * scale).dp),
                alpha = 0.2f
            )
        }

        //info
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.End
        ) {
            // The negative x offset pulls the icon left from the right edge, and the negative y
            // offset lifts it from the bottom.
            Image(
                painter = painterResource(R.drawable.ic_info),
                contentDescription = null,
                modifier = Modifier
                    .size((40 * scale).dp, (40 * scale).dp)
                    .offset(x = -(25 * scale).dp, y = -(16 * scale).dp)
                    .clickable {
                        // Setting the overlay to About makes the AboutView layer below visible.
                        appViewModel.showOverlay(AppViewModel.Scene.About)
                    }
            )
        }

        //tournament results
        if (appViewModel.overlayState.value == AppViewModel.Scene.TournamentResult) {
            // Only the first tournament result is shown. If playerData is null or the list is
            // empty, nothing is drawn even though the overlay state is set.
            val results = playerData?.tournamentResults?.firstOrNull()
            if (results != null) {
                TournamentResultContent(
                    appViewModel = appViewModel,
                    tournamentResult = results,
                )
            }
        }

        // overlayState holds one scene, so only one of these layers is targeted at a time. During
        // a fade, though, an outgoing and an incoming layer can overlap.
        androidx.compose.animation.AnimatedVisibility(
            visible = appViewModel.overlayState.value == AppViewModel.Scene.Link,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // viewModel() takes its type from LinkView's second parameter and gets it from the
            // current ViewModelStoreOwner.
            LinkView(appViewModel, viewModel())
        }

        androidx.compose.animation.AnimatedVisibility(
            visible = appViewModel.overlayState.value == AppViewModel.Scene.About,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // AboutView is given the shared view model and fades in and out with the About overlay
            // state.
            AboutView(appViewModel)
        }

        androidx.compose.animation.AnimatedVisibility(
            visible = appViewModel.overlayState.value == AppViewModel.Scene.ReleaseNotes,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // ReleaseNotesView is drawn last, so it covers every earlier layer while it is
            // visible.
            ReleaseNotesView(appViewModel)
        }
    }
}
