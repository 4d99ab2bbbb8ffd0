/*
 * Draws the in-game screen as layers stacked in one full-size box: team scores, four player seats,
 * the board, a message, the quit, hint and rewind buttons, and fading overlays for the take
 * banner, round score, final score, rewind and AFK. Visibility is driven by observable flags on
 * GameViewModel, and game data is read directly from the shared Game.instance and its deal.
 * Buttons write those same flags; for example, quit sets showDialog and rewind sets
 * historyVisible, and the next recomposition shows the matching overlay. Children declared later
 * in the box draw over earlier ones, so the overlays cover the board. Leaving the screen clears
 * extraSave and releases the game view model.
 */
package app.jallalor.board

import afk.ui.AFKView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.velteno.jallalor.R
import app.multiplayer.Game
import app.multiplayer.GameState
import board.GameBoardView
import app.ui.metrics.scaleLinear
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.GamePlayer
import app.gameboard.coroutines.GameBoardViewModel
import app.gameboard.coroutines.GamePlayerView
import app.gameboard.coroutines.GameViewModel
import app.ads.AdService
import app.ads.LocalSettings
import app.ads.ScreenTracker
import app.ads.SoundManager
import app.jallalor.stateMachine.GameStateDeal
import ui.take.TakeView
import ui.teamscore.TeamScoreView
import ui.rewind.RewindView
import app.nav.AppViewModel
import app.score.GameScoreView
import app.score.ScoreView
import game.chat.ChatButtonView as HintButton
import game.chat.ReactionPickerView

/**
 * Both view models default to viewModel(), so a caller that passes neither gets instances scoped
 * to the current ViewModelStoreOwner, not fresh ones on each recomposition.
 */
@Composable
fun GameView(
    appViewModel: AppViewModel,
    gameViewModel: GameViewModel = viewModel(),
    boardViewModel: GameBoardViewModel = viewModel()
) {
    // Size shared by the quit, hint and rewind icons
    val scaledLinear35 = 35.scaleLinear().dp

    // Track this screen
    LaunchedEffect(true) {
        // The constant key makes this run once each time the screen enters composition, not on
        // every recomposition.
        ScreenTracker.trackScreen("game_view", "GameView")
    }
    
    // Set up cleanup on dispose
    DisposableEffect(true) {
        onDispose {
            // Runs once when GameView leaves composition. The constant key means the effect never
            // restarts. The shared game's view model (extraSave) is cleared so it does not outlive this
            // screen.
            val controller = Game.instance
            controller.extraSave = null
            // Release ViewModel resources
            gameViewModel.release()
        }
    }
    
    // BoxWithConstraints exposes the available maxWidth and maxHeight, which every seat offset
    // below is computed from.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
    ) {
        // The Dp values are unwrapped to plain floats so they can be mixed with GameViewModel's
        // card metrics and turned back into dp with .dp; an 800 dp wide box gives boxWidth 800f.
        val boxWidth = maxWidth.value
        val boxHeight = maxHeight.value

        val logoWidth = 170.scaleLinear().dp
        val logoHeight = 76.scaleLinear().dp
        // All sizes go through scaleLinear before becoming dp. The team score block sits scoreY
        // below the top and boxWidth/5 left of centre, for example -160 dp on an 800 dp box.
        val scoreY = 15.scaleLinear().dp

        // Top - Team scores
        TeamScoreView(gameViewModel, modifier = Modifier
            .size(logoWidth, logoHeight)
            .align(Alignment.TopCenter)
            .offset(
                x = -(boxWidth / 5).dp,
                y = scoreY
            ))

        // Get player information from the current game deal
        if (Game.instance.deal.players.size >= 4) {
            // The guard needs at least four players, and only indices 0 to 3 are drawn. Each entry
            // is cast to GamePlayer, and the cast throws ClassCastException if an entry is some
            // other type.
            val player1 = Game.instance.deal.players[0] as GamePlayer
            val player2 = Game.instance.deal.players[1] as GamePlayer
            // Seats 2 and 3 are placed by fractions of the box. With a 400 dp high box, seat 2
            // moves up 0.15 × 400 = 60 dp. Seat 3 moves right 0.2 × width and up 0.28 × 400 = 112
            // dp.
            val player3 = Game.instance.deal.players[2] as GamePlayer
            // Every seat is centre-aligned, so offsets measure from the box middle, and chained
            // offset calls add up. Seats 1 and 4 keep a card-size gap from the side edges. With
            // width 800, spacing width 200 and card size 50, seat 1 gets x = -400 + 100 + 50 =
            // -250, so its left edge lands 50 dp from the box edge. Seat 4 gets x = 400 - 100 - 75
            // = 225, so its right edge lands 75 dp from the right edge. Seat 4 has no vertical
            // offset.
            val player4 = Game.instance.deal.players[3] as GamePlayer

            // Bottom left corner
            GamePlayerView(appViewModel, gameViewModel, player1, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.getCardSpacingRange().width.dp, GameViewModel.getCardSpacingRange().height.dp)
                .offset(x = (-(boxWidth / 2) + GameViewModel.getCardSpacingRange().width / 2 + GameViewModel.getCardSize()).dp)
                .offset(y = (boxHeight / 2 - GameViewModel.getCardSpacingRange().height / 2 - GameViewModel.getCardSize()).dp))
            // Left edge, above the middle
            GamePlayerView(appViewModel, gameViewModel, player2, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.getCardSpacingRange().width.dp, GameViewModel.getCardSpacingRange().height.dp)
                .offset(x = (-(boxWidth / 2) + GameViewModel.getCardSpacingRange().width / 2 + GameViewModel.getCardSize()).dp)
                .offset(y = -(0.65 * boxHeight - boxHeight / 2).toFloat().dp))
            // Upper right area
            GamePlayerView(appViewModel, gameViewModel, player3, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.getCardSpacingRange().width.dp, GameViewModel.getCardSpacingRange().height.dp)
                .offset(x = (boxWidth * 0.7 - boxWidth / 2).toFloat().dp)
                .offset(y = -(boxHeight * 0.78 - boxHeight / 2).toFloat().dp))
            // Right edge, vertically centered
            GamePlayerView(appViewModel, gameViewModel, player4, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.getCardSpacingRange().width.dp, GameViewModel.getCardSpacingRange().height.dp)
                .offset(x = (boxWidth / 2 - GameViewModel.getCardSpacingRange().width / 2 - GameViewModel.getCardSize() * 1.5).toFloat().dp))
        }

        // Center - Game state view (always visible)
        GameBoardView(appViewModel, boardViewModel, GameStateDeal())

        // The game message (a capot, waiting for the other players), while one is set.
        if (gameViewModel.message.value != null)
            // Reading message.value subscribes the screen, so the message view appears or
            // disappears whenever the value is set or cleared.
            GameMessageView(appViewModel, gameViewModel, -5.scaleLinear().toInt())

        // Quit button - online games ask for confirmation first
        Image(
            painter = painterResource(R.drawable.close_button),
            contentDescription = null,
            modifier = Modifier
                .size(scaledLinear35, scaledLinear35)
                .offset(25.scaleLinear().dp, 15.scaleLinear().dp)
                .clickable(onClick = {
                    SoundManager.instance.playButton()
                    val controller = Game.instance
                    if (controller.state.isOnline()) {
                        // Online games only raise the flag, and the confirmation dialog at the end
                        // of this box does the quitting. Offline games quit immediately with the
                        // deal's ready value.
                        gameViewModel.showDialog.value = true
                    } else
                        controller.quitGame(controller.deal.ready)
                })
        )

        // Hint button - bottom end, only in online games
        if (Game.instance.state.isOnline())
            // The negative offsets move the button up and left from the bottom-end corner, so it
            // stays clear of the bottom edge.
            HintButton(gameViewModel, modifier = Modifier
                .size(scaledLinear35, scaledLinear35)
                .align(Alignment.BottomEnd)
                .offset(-50.scaleLinear().dp, -90.scaleLinear().dp))

        // Reaction picker - above the hint button while it is open
        if (gameViewModel.reactionPickerVisible.value)
            // The picker keeps the button's -50 horizontal offset so the two line up. It sits 40
            // scaled units higher (-130 against -90), directly above the button.
            ReactionPickerView(gameViewModel, modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(-50.scaleLinear().dp, -130.scaleLinear().dp))

        // Rewind button - top end, opens the rewind view
        AnimatedVisibility(
            visible = gameViewModel.getHasTrick().value,
            modifier = Modifier
                .size(scaledLinear35, scaledLinear35)
                .align(Alignment.TopEnd)
                .offset(-70.scaleLinear().dp, 15.scaleLinear().dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The button is only shown while getHasTrick() is true. Tapping it sets
            // historyVisible, which fades in the RewindView overlay further down.
            Image(
                painter = painterResource(R.drawable.rewind_small),
                contentDescription = null,
                modifier = Modifier
                    .size(scaledLinear35, scaledLinear35)
                    .clickable(onClick = {
                        gameViewModel.historyVisible.value = true
                    })
            )
        }

        // Take view
        AnimatedVisibility(
            visible = gameViewModel.getBannerVisible().value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The deal is cast to MultiplayerGame without a check. The content lambda only
            // composes while the banner is visible or fading out, so the cast runs only then.
            TakeView(
                gameViewModel,
                (Game.instance.deal as MultiplayerGame).lastCard,
                (Game.instance.deal as MultiplayerGame).readyToDeal,
                gameViewModel.waitingForHuman.value
            )
        }

        // Score view
        AnimatedVisibility(
            visible = gameViewModel.roundOver.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The round score covers the board while roundOver is true. If gameOver is also true,
            // the final score view declared next draws over it.
            GameScoreView()
        }

        // End-of-game score view
        AnimatedVisibility(
            visible = gameViewModel.gameOver.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Declared after the round score, so the final score stays on top whenever both flags
            // are set.
            ScoreView()
        }

        // Rewind view
        AnimatedVisibility(
            visible = gameViewModel.historyVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Shown while historyVisible is true. In this function only the rewind button sets it,
            // and because it is declared after the score views, it draws over them.
            RewindView(gameViewModel)
        }

        // AFK view
        AnimatedVisibility(
            visible = gameViewModel.isPassVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The AFK overlay follows isPassVisible and is declared after the other overlays, so
            // it is drawn last and sits above all of them.
            AFKView(appViewModel, gameViewModel)
        }

        // Quit confirmation dialog
        if (gameViewModel.showDialog.value) {
            // Dismissing the dialog, by tapping outside, pressing back or using the dismiss
            // button, only clears showDialog. The confirm button also forgets the saved host for
            // the current mode and then quits.
            AlertDialog(
                    onDismissRequest = { gameViewModel.showDialog.value = false },
                    confirmButton = {
                        Button(
                                onClick = {
                                    gameViewModel.showDialog.value = false
                                    val controller = Game.instance
                                    if (controller.state == GameState.Multiplayer || controller.state == GameState.Tournament) {
                                        // Multiplayer and Tournament share the lastHost keys,
                                        // while Friendly uses the private keys. Any other state
                                        // leaves the saved settings unchanged.
                                        LocalSettings.getInstance().lastHost = null
                                        LocalSettings.getInstance().lastHostStartTime = null
                                    } else if (controller.state == GameState.Friendly) {
                                        LocalSettings.getInstance().lastHostPrivate = null
                                        LocalSettings.getInstance().lastHostStartTimePrivate = null
                                    }
                                    
                                    // Check if we should show interstitial ad
                                    if (!AdService.instance.isAdSuppressed && 
                                        AdService.instance.hasInterstitial &&
                                        controller.state.isOnline()) {
                                        // Both branches end in the same quitGame call. The
                                        // interstitial is only added when ads are not suppressed,
                                        // one is available and the game is online. In this
                                        // function the dialog is only opened from online games, so
                                        // the online check repeats that condition.
                                        AdService.instance.showInterstitial()
                                        controller.quitGame(controller.deal.ready)
                                    }else
                                        controller.quitGame(controller.deal.ready)
                                },
                                colors = ButtonDefaults.buttonColors(
                                        backgroundColor = appViewModel.background.value
                                )
                        ) {
                            Icon(
                                    painter = painterResource(id = R.drawable.close_button),
                                    contentDescription = "Close"
                            )
                        }
                    },
                    dismissButton = {
                        Button(
                                onClick = { gameViewModel.showDialog.value = false },
                                colors = ButtonDefaults.buttonColors(
                                        backgroundColor = appViewModel.background.value
                                )
                        ) {
                            // The dismiss button shows the same icon as the confirm button, but it
                            // only hides the dialog and leaves the game running.
                            Icon(
                                    painter = painterResource(id = R.drawable.close_button),
                                    contentDescription = "Close"
                            )
                        }
                    },
                    text = {
                        Text(stringResource(R.string.quit_game_question))
                    }
            )
        }
    }
}
