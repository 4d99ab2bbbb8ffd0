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
import com.example.belote.R
import jallalor.game.GameController
import jallalor.game.GameMode
import gamestate.GameStateView
import hint.HintButton
import message.GameMessageView
import app.ui.metrics.DimensionUtils
import model.GameDeal
import model.GamePlayer
import resume.ResumeButton
import ui.rewind.RewindView
import score.ScoreView
import app.ads.AdManager
import app.ads.LocalSettings
import app.ads.ScreenTracker
import app.ads.SoundManager
import game.GameStateDeal
import jallalor.ui.take.TakeView
import app.teamscore.TeamScoreView
import app.viewmodel.AppViewModel

@Composable
fun GameView(
    appViewModel: AppViewModel,
    gameViewModel: GameViewModel = viewModel(),
    boardViewModel: GameBoardViewModel = viewModel()
) {
    // Size shared by the quit, hint and rewind icons
    val scaledLinear35 = DimensionUtils.scaleLinear(35).dp

    // Track this screen
    LaunchedEffect(true) {
        // The constant key runs this once per entry into composition, not on each recomposition.
        ScreenTracker.trackScreen("game_view", "GameView")
    }
    
    // Set up cleanup on dispose
    DisposableEffect(true) {
        onDispose {
            // Runs once when GameView leaves composition. The constant key means the effect never
            // restarts. The shared controller's ruleSet is cleared so it does not outlive this
            // screen.
            val controller = GameController.getInstance()
            controller.ruleSet = null
            // Release ViewModel resources
            gameViewModel.release()
        }
    }
    
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
    ) {
        // Both sizes are plain dp Floats. Every player is aligned to the Box center, so their
        // offsets below are measured from the middle of the screen.
        val boxWidth = maxWidth.value
        val boxHeight = maxHeight.value

        // The team score is centered horizontally and then shifted left by a fifth of the width.
        // At 400dp wide that is 80dp.
        val logoWidth = DimensionUtils.scaleLinear(170).dp
        val logoHeight = DimensionUtils.scaleLinear(76).dp
        val scoreY = DimensionUtils.scaleLinear(15).dp

        // Top - Team scores
        TeamScoreView(gameViewModel, modifier = Modifier
            .size(logoWidth, logoHeight)
            .align(Alignment.TopCenter)
            .offset(
                x = -(boxWidth / 5).dp,
                y = scoreY
            ))

        // Get player information from the current game deal
        if (GameController.getInstance().deal.playerModels.size >= 4) {
            // Only reached with at least four player models, so a deal with fewer shows no player
            // views. Each model must be a GamePlayer or the cast throws.
            val player1 = GameController.getInstance().deal.playerModels[0] as GamePlayer
            val player2 = GameController.getInstance().deal.playerModels[1] as GamePlayer
            val player3 = GameController.getInstance().deal.playerModels[2] as GamePlayer
            val player4 = GameController.getInstance().deal.playerModels[3] as GamePlayer

            // Bottom left corner
            GamePlayerView(appViewModel, gameViewModel, player1, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.playerSize.width.dp, GameViewModel.playerSize.height.dp)
                .offset(x = (-(boxWidth / 2) + GameViewModel.playerSize.width / 2 + GameViewModel.playerPadding).dp)
                .offset(y = (boxHeight / 2 - GameViewModel.playerSize.height / 2 - GameViewModel.playerPadding).dp))
            // Left edge, above the middle
            GamePlayerView(appViewModel, gameViewModel, player2, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.playerSize.width.dp, GameViewModel.playerSize.height.dp)
                .offset(x = (-(boxWidth / 2) + GameViewModel.playerSize.width / 2 + GameViewModel.playerPadding).dp)
                .offset(y = -(0.65 * boxHeight - boxHeight / 2).toFloat().dp))
            // Upper right area
            GamePlayerView(appViewModel, gameViewModel, player3, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.playerSize.width.dp, GameViewModel.playerSize.height.dp)
                .offset(x = (boxWidth * 0.7 - boxWidth / 2).toFloat().dp)
                .offset(y = -(boxHeight * 0.78 - boxHeight / 2).toFloat().dp))
            // Right edge, vertically centered
            GamePlayerView(appViewModel, gameViewModel, player4, modifier = Modifier
                .align(Alignment.Center)
                .size(GameViewModel.playerSize.width.dp, GameViewModel.playerSize.height.dp)
                .offset(x = (boxWidth / 2 - GameViewModel.playerSize.width / 2 - GameViewModel.playerPadding * 1.5).toFloat().dp))
        }

        // Center - Game state view (always visible)
        GameStateView(appViewModel, boardViewModel, GameStateDeal())

        // The resume button and the game message never show together. A pending message stays
        // hidden while resume is visible.
        if (gameViewModel.isResumeVisible.value) {
            // The scaled value is truncated to an Int before it is passed on.
            ResumeButton(appViewModel, gameViewModel, -DimensionUtils.scaleLinear(5).toInt())
        } else {
            if (gameViewModel.gameMessage.value != null)
                GameMessageView(appViewModel, gameViewModel, -DimensionUtils.scaleLinear(5).toInt())
        }

        // Quit button - online games ask for confirmation first
        Image(
            painter = painterResource(R.drawable.close_button),
            contentDescription = null,
            modifier = Modifier
                .size(scaledLinear35, scaledLinear35)
                .offset(DimensionUtils.scaleLinear(25).dp, DimensionUtils.scaleLinear(15).dp)
                .clickable(onClick = {
                    SoundManager.getInstance().playButton()
                    val controller = GameController.getInstance()
                    if (controller.state.isOnline) {
                        // Online games only raise the confirmation dialog here. Offline games quit
                        // at once.
                        gameViewModel.players.value = true
                    } else
                        controller.quitGame(controller.deal.isReady)
                })
        )

        // Hint button - bottom end, only in online games
        if (GameController.getInstance().state.isOnline)
            // Shown only in online games, at the bottom end, inset from the corner.
            HintButton(gameViewModel, modifier = Modifier
                .size(scaledLinear35, scaledLinear35)
                .align(Alignment.BottomEnd)
                .offset(-DimensionUtils.scaleLinear(50).dp, -DimensionUtils.scaleLinear(90).dp))

        // Rewind button - top end, opens the rewind view
        AnimatedVisibility(
            visible = gameViewModel.hasPlayedCards.value,
            modifier = Modifier
                .size(scaledLinear35, scaledLinear35)
                .align(Alignment.TopEnd)
                .offset(-DimensionUtils.scaleLinear(70).dp, DimensionUtils.scaleLinear(15).dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Image(
                painter = painterResource(R.drawable.rewind_small),
                contentDescription = null,
                modifier = Modifier
                    .size(scaledLinear35, scaledLinear35)
                    .clickable(onClick = {
                        gameViewModel.isRewindVisible.value = true
                    })
            )
        }

        // Take view
        AnimatedVisibility(
            visible = gameViewModel.isBidVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Composed only while the bid view is visible. The current deal must then be a
            // GameDeal or the cast throws.
            TakeView(
                gameViewModel,
                (GameController.getInstance().deal as GameDeal).currentCard,
                gameViewModel.isAutoPlayEnabled.value,
                gameViewModel.isTimerVisible.value
            )
        }

        // Score view
        AnimatedVisibility(
            visible = gameViewModel.isScoreVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            ScoreView(appViewModel, gameViewModel)
        }

        // Overlays later in this Box draw above earlier ones, so the order of these blocks sets
        // their stacking.
        AnimatedVisibility(
            visible = gameViewModel.isWaitingVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            WaitingView()
        }

        AnimatedVisibility(
            visible = gameViewModel.isReconnectingVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            ReconnectingView()
        }

        // Rewind view
        AnimatedVisibility(
            visible = gameViewModel.isRewindVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            RewindView(gameViewModel)
        }

        // AFK view
        AnimatedVisibility(
            visible = gameViewModel.isPassVisible.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            AFKView(appViewModel, gameViewModel)
        }

        // Quit confirmation dialog
        if (gameViewModel.players.value) {
            // The dialog is composed last in this Box, so it draws above every overlay.
            AlertDialog(
                    onDismissRequest = { gameViewModel.players.value = false },
                    confirmButton = {
                        Button(
                                onClick = {
                                    gameViewModel.players.value = false
                                    val controller = GameController.getInstance()
                                    if (controller.state == GameMode.Multiplayer || controller.state == GameMode.Tournament) {
                                        // Multiplayer and Tournament share one pair of saved host
                                        // keys, and Friendly uses the private pair. Other modes
                                        // clear nothing.
                                        LocalSettings.getInstance().lastHost = null
                                        LocalSettings.getInstance().lastHostStartTime = null
                                    } else if (controller.state == GameMode.Friendly) {
                                        LocalSettings.getInstance().lastHostPrivate = null
                                        LocalSettings.getInstance().lastHostStartTimePrivate = null
                                    }
                                    
                                    // Check if we should show interstitial ad
                                    if (!AdManager.getInstance().isWithinCooldown() && 
                                        AdManager.getInstance().isInterstitialReady() &&
                                        controller.state.isOnline) {
                                        // The interstitial is shown only outside the cooldown,
                                        // when one is ready, and in online games. The quit runs
                                        // straight after in both branches.
                                        AdManager.getInstance().showInterstitial()
                                        controller.quitGame(controller.deal.isReady)
                                    }else
                                        controller.quitGame(controller.deal.isReady)
                                },
                                colors = ButtonDefaults.buttonColors(
                                        backgroundColor = appViewModel.statusBarColor.value.x()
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
                                onClick = { gameViewModel.players.value = false },
                                colors = ButtonDefaults.buttonColors(
                                        backgroundColor = appViewModel.statusBarColor.value.x()
                                )
                        ) {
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
